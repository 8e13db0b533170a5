/*
 * Ties a surface path on a model to a SurfaceLine built from it when constructed. copy rebuilds
 * the path on another polyhedron by looking up each vertex, edge, face and parent vertex through
 * its index.
 */
package sweater;

import teddy.Edge;
import teddy.Face;
import teddy.Polyhedron;
import teddy.SurfacePath;
import teddy.Vertex;

public class ControlCurve { 
	Model model;
	SurfacePath surfacePath;
	SurfaceLine surfaceLine;
	
	ControlCurve(Model model, SurfacePath surfacePath) { 
		this.model = model;
		this.surfacePath = surfacePath;
		this.surfaceLine = new SurfaceLine(model, surfacePath);
	}

	public teddy.Plane createPlane(SurfacePath surfacePath) {
		// At least three path points are needed, and the plane runs through the first three.
		if (surfacePath.size()<=2) return null;

		Vertex v0=null, v1=null, v2=null;

		v0 = surfacePath.getVertex(0);
		v1 = surfacePath.getVertex(1);
		v2 = surfacePath.getVertex(2);
		if (v0==null || v1==null || v2==null) return null;

		return new teddy.Plane(v0, v1, v2);
	}
	
	public ControlCurve copy(Model model, Polyhedron h) {
		SurfacePath surfacePath = new SurfacePath();
		
		for (int i=0; i<this.surfacePath.size(); i++) {
			Vertex v = this.surfacePath.getVertex(i);
			
			// Lookup is by index, so h must number its vertices, edges and faces the same way as
			// the source polyhedron.
			v = h.vertices( v.index );

			if (this.surfacePath.onEdge(i)) {
				Edge edge = this.surfacePath.getEdge(i);
				edge = h.edges( edge.index );
				surfacePath.add(v, edge);
			} else if (this.surfacePath.onFace(i)) {
				Face face = this.surfacePath.getFace(i);
				face = h.faces( face.index );
				surfacePath.add(v, face);
			} else if (this.surfacePath.onVertex(i)) {
				Vertex base = this.surfacePath.getParentVertex(i);
				base = h.vertices( base.index );
				surfacePath.add(v, base);
			}
		}

		surfacePath.loop = this.surfacePath.loop;
		return new ControlCurve(model, surfacePath );
	}

}
