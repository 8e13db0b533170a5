package teddy;

import java.util.List;

import sweater.Model;

/**
 * Keeps static functions to perform simple inflations of 3D models.
 * Functions to increase target_length/area of polyhedron.
 */

public class Inflate
{
    public static boolean pressure = true;

    /**
       Initializes target length and area of the polyhedron.
     */
    public static void init(Polyhedron cloth)
    {
	int i;
	// set (initial) target length of each edge
	for (i=0; i<cloth.edges.size(); i++) {
	    Edge edge = (Edge)cloth.edges.get(i);
	    edge.target_length = edge.length();
	}
	// set (initial) area of each face
	for (i=0; i<cloth.faces.size(); i++) {
	    Face face = cloth.faces(i);
	    face.original_area = face.get_area();
	}
    }

    /**
     * Does the same as init: present edge lengths and face areas become the rest state.
     */
    public static void set_target_length(Polyhedron h)
    {
	int i;
	// set original length of each edge
	for (i=0; i<h.edges.size(); i++) {
	    Edge edge = (Edge)h.edges.get(i);
	    edge.target_length = edge.length();
	}
	// set original area of each face
	for (i=0; i<h.faces.size(); i++) {
	    Face face = h.faces(i);
	    face.original_area = face.get_area();
	}
    }


    /**
       Update target length of polyhedron according to the information
       of connectivity.
    */
    public static void update_target_length(Model model)
    {
	// Child polyhedrons are reached by the recursive overload, but only the model's patches get
	// new texture coordinates.
	Polyhedron h = model.getPolyhedron();
	update_target_length(h);
	update_uv(model.patches);
    }

    private static void update_target_length(Polyhedron h)
    {
        if (h == null)
            System.err.println("update_original_length: polyhedron == null");
	int i;
	for (i=0; i<h.edges.size(); i++) {
	    Edge edge = (Edge)h.edges.get(i);
	    Edge2D edge2D = edge.common_edge2D;
	    // Edges without a common_edge2D keep their previous target length.
	    if (edge2D != null) {
		edge.target_length = edge2D.length_from_pattern_to_3D();
	    }
	}
	for (i=0; i<h.faces.size(); i++) {
	    Face f = h.faces(i);
	    // Zero means no area was recorded yet, so an area is filled in only once and later calls
	    // keep it.
	    if (f.original_area == 0)
		f.original_area = f.get_area();
	}
        // recursively update children
        for (i=0; i<h.child_polyhedrons.size(); i++) 
            update_target_length((Polyhedron)h.child_polyhedrons.get(i));
    }

    /**
     * base_shape is not read. Every edge of the top polyhedron must have a common_edge2D here, and
     * child polyhedrons are not visited.
     */
    public static void update_target_length(Model model, int base_shape)
    {
	if (model == null)
            System.err.println("update_target_length: model is null");

	Polyhedron h = model.getPolyhedron();
	int i;
	for (i=0; i<h.edges.size(); i++) {
	    Edge edge = (Edge)h.edges.get(i);
	    Edge2D edge2D = edge.common_edge2D;
	    edge.target_length = edge2D.length_from_pattern_to_3D();
	}
	for (i=0; i<h.faces.size(); i++) {
	    Face f = h.faces(i);
	    if (f.original_area == 0)
		f.original_area = f.get_area();
	}
    }

    // set texture coordinates of patch vertices from their pattern coordinates
    static void update_uv(List patches) {
       for(int i=0; i<patches.size(); i++) {
	    Polyhedron patch = (Polyhedron)patches.get(i);
	    for(int j=0; j<patch.vertices.size(); j++) {
		    Vertex v = patch.vertices(j);
		    Vertex2D pattern_v = v.getPatternCoord();
		    // Pattern coordinates are scaled by 1/150, so a pattern point at (300, 75) gets
		    // texture coordinate (2.0, 0.5).
		    v.setTextureCoord(pattern_v.x/150, pattern_v.y/150);
		}
	}
    }

    public static void inflate(Polyhedron cloth)
    {
	// ensure connections
	cloth.enforce_connections();
	// compute area of each face
	double[] areas = new double[cloth.faces.size()];  // area of each face indexed by face index
	int i;
	int j;
	// areas is read by face.index below, so each face's index must equal its position in
	// cloth.faces.
	for (i=0; i<cloth.faces.size(); i++) {
	    Face face = (Face)cloth.faces.get(i);
	    areas[i] = face.area();
	}
	// include displacement in vertex normal
	Vector3[] target_vertices = new Vector3[cloth.vertices.size()];
	for (i=0; i<cloth.vertices.size(); i++) {
	    Vertex v = (Vertex)cloth.vertices.get(i);
	    Vector3 vec = new Vector3();
	    List faces = v.get_faces();
	    double total_area = 0;
	    for (j=0; j<faces.size(); j++) {
		Face face = (Face)faces.get(j);
		vec.add(Vector3.multiply(face.normal,areas[face.index]));
		total_area += areas[face.index];
	    }
	    vec.multiply(1.0/total_area * 0.002);
	    target_vertices[i] = vec;
	}
	// Every vertex, fixed or not, is pushed 0.01 along its own normal before the passes below.
	for (i=0; i<cloth.vertices.size(); i++) {
	    Vertex v = (Vertex)cloth.vertices.get(i);
	    v.set_position(
		Vertex.translate(v,Vector3.multiply(v.normal,0.01))
		);
	}
	// ensure connections
	cloth.enforce_connections();
	// maximize volume enclosed by surface
	for (int ii=0; ii<10; ii++) {
	    target_vertices = new Vector3[cloth.vertices.size()];
	    for (i=0; i<cloth.vertices.size(); i++) {
		Vertex v = (Vertex)cloth.vertices.get(i);
		Vector3 vec = new Vector3();
		double total_area = 0;
		for (j=0; j<v.edges.size(); j++) {
		    Edge edge = (Edge)v.edges.get(j);
		    Vertex u = edge.get_opposite_vertex(v);
		    Vector3 uv = new Vector3(u,v);              // u -> v
		    Vertex ideal_v;
		    // A stretched edge pulls v back toward u until the edge is at its target length. An
		    // edge at or under its target adds zero displacement. Example: length 1.5 with target
		    // 1.0 gives a step of 0.5 toward u.
		    if (uv.length()<edge.target_length) {  // compress
			ideal_v = v;
		    }
		    else {
			Vector3 uv2 = Vector3.multiply(
			    Vector3.normalize(uv),edge.target_length);
			ideal_v = Vertex.translate(u, uv2); 
		    }
		    Vector3 dvec = new Vector3(v,ideal_v);      // v -> ideal_v
		    // An edge missing a face on either side contributes nothing, not even weight.
		    if (edge.left_face == null || edge.right_face == null)
			continue;
		    // Weights use the face areas measured before the push, and these are not recomputed
		    // between passes.
		    double area = areas[edge.left_face.index] + 
			areas[edge.right_face.index];
		    dvec.multiply(area);
		    total_area += area;
		    vec.add(dvec);
		}
		vec.multiply(1.0/total_area);
		target_vertices[i] = vec;
	    }
	    // All targets are computed before any vertex moves, so each pass reads positions only from
	    // the previous pass.
	    for (i=0; i<cloth.vertices.size(); i++) {
		Vertex v = (Vertex)cloth.vertices.get(i);
		v.set_position(Vertex.translate(v,target_vertices[i])); 
	    }
	    // ensure connections
	    cloth.enforce_connections();
	}
	// set new parameters
	cloth.set_parameters();
	for (i=0; i<cloth.child_polyhedrons.size(); i++)
	    inflate((Polyhedron)cloth.child_polyhedrons.get(i));
    }
}
