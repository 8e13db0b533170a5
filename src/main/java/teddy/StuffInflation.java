/*
 * Fills a polyhedron with points and pushes them apart. init makes three points for each vertex
 * that is not fixed, then links each point to all others closer than Stuff.SHORTEST_DISTANCE by
 * checking every pair. StuffInflate does one pass that moves each point away from its linked
 * neighbours. Neighbour lists are built once in init.
 */
package teddy;

import java.util.ArrayList;
import java.util.List;

import sweater.Model;

public class StuffInflation
{
	private static final int COUNT = 2;
	
	public static List init( Polyhedron polyhedron )
	{
		List stuffs = new ArrayList();
		for (int i = 0; i < polyhedron.vertices.size(); i++) {
			Vertex v = polyhedron.vertices(i);
			if (v.fixed) continue;

			for( int j=0; j<=COUNT; j++ )
			{
				// j = 0, 1, 2 scales z by 1/2, 1/3 and 1/4, putting the three points at different
				// depths under the vertex.
				Vertex stuff_vertex = new Vertex( v.x, v.y, v.z/(COUNT+j) );
				Stuff stuff = new Stuff( stuff_vertex );
				// All three points share the source vertex's face list.
				stuff.setAdjacentFaces( v.get_faces() );
				stuffs.add( stuff );
			}
		}	
		
		initialize_adjacent_stuffs( stuffs );
		
		return stuffs;
	}
	
	public static void initialize_adjacent_stuffs( List stuffs )
	{
		for (int i=0; i<stuffs.size(); i++ )
		{
			List adjacent_stuffs = new ArrayList();
			Stuff target_stuff = (Stuff)(stuffs.get(i));
			
			for (int j=0; j<stuffs.size(); j++ )
			{
				if (i!=j)
				{
					Stuff stuff = (Stuff)(stuffs.get(j));
					if (target_stuff.distance( stuff ) < Stuff.SHORTEST_DISTANCE)
						adjacent_stuffs.add( stuff );
				}
			}
			target_stuff.setAdjacentStuffs( adjacent_stuffs );
		}
	}
	
	/**
	 * Returns the shortest edge length, or Double.MAX_VALUE when there are no edges.
	 */
	public static double get_radius( Polyhedron polyhedron )
	{
		double min_length = Double.MAX_VALUE;
		for (int i = 0; i<polyhedron.edges.size(); i++)
		{
			Edge edge = polyhedron.edges(i);
			if( edge.length() < min_length )
			  min_length = edge.length();
		}
		return min_length;
	}
	
	public static void update()
	{
	}
	
	public static void StuffInflate( Model model )
	{
		System.out.println( "stuff inflate" );
		
		List stuffs = model.getStuffs();
		if ( stuffs == null )
			return;
		
		// Positions change in place while the loop runs, so later points react to the moved
		// positions of earlier ones.
		for (int i=0; i<stuffs.size(); i++ )
		{
			Stuff stuff = (Stuff)(stuffs.get(i));
			List adjacent_stuffs = stuff.getAdjacentStuffs();
			for (int j=0; j<adjacent_stuffs.size(); j++ )
			{
				Stuff adjacent_stuff = (Stuff)(adjacent_stuffs.get(j));
				stuff.avoid_stuff( adjacent_stuff );
			}
		}
		
	}
}
