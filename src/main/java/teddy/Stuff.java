/*
 * Holds a point that carries a radius, a shortest distance, and lists of neighbouring points and
 * faces. avoid_stuff moves its vertex out to the static SHORTEST_DISTANCE from a neighbour and
 * shifts adjacent faces that no longer contain it.
 */
package teddy;

import java.util.ArrayList;
import java.util.List;

public class Stuff {
	private static final double RADIUS = 0.08;
	static final double SHORTEST_DISTANCE = 0.16;

	public Vertex vertex;
	
	public double radius;
	public double shortest_distance;
	
	private List adjacent_stuffs = new ArrayList();
	private List adjacent_faces = new ArrayList();
	
	public Stuff( Vertex _vertex )
	{
		vertex = _vertex;
		radius = Stuff.RADIUS;
		shortest_distance = Stuff.SHORTEST_DISTANCE;
	}

	public Stuff( Vertex _vertex, double _radius )
	{
		vertex = _vertex;
		radius = _radius;
		// Twice the radius, so the default radius of 0.08 matches the default shortest distance of
		// 0.16.
		shortest_distance = radius*2;
	}

	public void avoid_stuff( Stuff target_stuff )
	{
		// Compares against the static SHORTEST_DISTANCE, not this object's shortest_distance
		// field.
		if ( distance( target_stuff ) < SHORTEST_DISTANCE )
		{
			Vector3 vec = Vector3.subtract( vertex, target_stuff.vertex );
			if ( vec.x==0 && vec.y==0 && vec.z==0)
			  vec = new Vector3( 1, 1, 1 );
			vec.normalize();
			vec.multiply( SHORTEST_DISTANCE );
			
			Vertex new_position = new Vertex( target_stuff.vertex.x + vec.x,
			 target_stuff.vertex.y + vec.y, target_stuff.vertex.z + vec.z );
			// Moves the shared Vertex object in place, so every holder of it sees the new
			// position.
			vertex.set_position( new_position );
			
			for (int i=0; i<adjacent_faces.size(); i++)
			{
				Face face = (Face)adjacent_faces.get(i);
				if( !face.inSide( vertex ) )
					face.move( vec );
			}
		}
	}

	public double distance( Stuff stuff )
	{
		return Vertex.distance( vertex, stuff.vertex );
	}
	
	public void setAdjacentStuffs( List _adjacent_stuffs )
	{
		// Keeps the given list itself, so later changes to that list show up here.
		adjacent_stuffs = _adjacent_stuffs;
	}

	public List getAdjacentStuffs()
	{
		return adjacent_stuffs;
	}

	public void setAdjacentFaces( List _adjacent_faces )
	{
		adjacent_faces = _adjacent_faces;
	}

	public List getAdjacentFaces()
	{
		return adjacent_faces;
	}

}
