/*
 * Builds a separate mesh from a Polyhedron. Its vertices are copied into PatchVertex objects that
 * point back to this patch, and its edges are rebuilt between the copies by vertex index, while
 * the face objects themselves are shared with the source. The source's boundary edges are
 * collected into around_edges.
 */
package teddy;

import java.util.ArrayList;
import java.util.List;

public class Patch extends Polyhedron{
    public List around_edges=new ArrayList();

    public Patch(){
	vertices = new ArrayList();
	edges = new ArrayList();
	faces = new ArrayList();
    }
    public Patch(Polyhedron cloth){
	vertices = new ArrayList();
	edges = new ArrayList();
	faces = new ArrayList();
	for(int i=0;i<cloth.vertices.size();i++){
	    PatchVertex v = new PatchVertex(cloth.vertices(i),this);
	    vertices.add(v);
	}
	for(int i=0;i<cloth.edges.size();i++){
	    Edge edge = cloth.edges(i);
	    // Relies on each source vertex's index equalling its position in cloth.vertices.
	    Vertex start = (Vertex)vertices.get(edge.start.index);
	    Vertex end   = (Vertex)vertices.get(edge.end.index);
	    Edge new_edge = new Edge(start,end);
	    edges.add(new_edge);
	    // The rebuilt edge shares the source edge's child_edges reference.
	    new_edge.child_edges = edge.child_edges;
	}
	System.out.println("in Patch "+"cloth.faces.size()"+cloth.faces.size());
	for(int i=0;i<cloth.faces.size();i++){
	    Face face = cloth.faces(i);
	    faces.add(face);
	}
	set_around_edges(cloth);
	set_indices();
    }
    public void set_texture_coords(){
	double l=2.0;
	for(int i=0;i<vertices.size();i++){
	    Vertex v;
	    v = (Vertex)vertices.get(i);
	    // Planar projection scaled by l: x=0.25 gives u=0.5.
	    v.u = v.x*l;
	    v.v = v.y*l;
	}
    }

    public  void set_around_edges(Polyhedron polyhedron){
        // The list is replaced on each call, so repeated calls do not accumulate edges.
        around_edges = new ArrayList();
	System.out.println("set_around_edges");
	System.out.println("polyhedron.edges.size()"+polyhedron.edges.size());
	System.out.println("polyhedron.faces.size()"+polyhedron.faces.size());
	System.out.println("polyhedron.vertices.size()"+polyhedron.vertices.size());

	// boundary edges have a missing face on one side
	for(int i=0;i<polyhedron.edges.size();i++){
	    Edge edge = polyhedron.edges(i);
	    if(edge.right_face==null || edge.left_face==null)
		around_edges.add(edge);
	}
    }
}
