/*
 * Paints face weights along a stroke. start_painting marks the face under the first point,
 * painting marks both faces of each mesh edge crossed by the segment from the last point, and
 * finish_painting resets every face to 1 if the stroke hit nothing.
 */
package rigid;

import teddy.Edge2D;
import teddy.Vertex2D;

public class WeightPaint
{
	static double NEW_WEIGHT = 10000;

	Mesh mesh;
	Vertex2D prev_v;
	boolean nothing_happend;

	public WeightPaint(Mesh mesh)
	{
		this.mesh = mesh;
	}

	/**
	 * Only the first face containing v is marked.
	 */
	public void start_painting(Vertex2D v)
	{
		prev_v = v;
		nothing_happend = true;

		for(int i=0;i<mesh.faces.size();i++){
			Face face = (Face)mesh.faces.get(i);
			if(face.contains(v)){
				face.weight = NEW_WEIGHT;
				nothing_happend = false;
				break;
			}
		}
	}

	public void painting(Vertex2D v)
	{
		Edge2D paint_edge = new Edge2D(prev_v,v);
		prev_v = v;

		for(int i=0;i<mesh.edges.size();i++){
			Edge edge = (Edge)mesh.edges.get(i);
			if(paint_edge.cross(new Edge2D(new Vertex2D(edge.start),new Vertex2D(edge.end)))){ // copies: an Edge2D registers itself with its ends

				if(edge.left_face != null)
					edge.left_face.weight = NEW_WEIGHT;
				if(edge.right_face != null)
					edge.right_face.weight = NEW_WEIGHT;

				nothing_happend = false;
			}
		}
	}

	public void finish_painting()
	{
		if(nothing_happend){

			for(int i=0;i<mesh.faces.size();i++){
				Face face = (Face)mesh.faces.get(i);
				face.weight = 1;
			}
		}
	}
}
