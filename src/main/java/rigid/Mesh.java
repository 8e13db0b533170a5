/*
 * Holds a triangle mesh as vertex, edge and face lists and builds it either from a closed stroke
 * through Delaunay triangulation followed by Skin.refine, or from given index triangles followed
 * by Skin.grind. Each element's index field is expected to equal its position in its list;
 * set_indices restores that, and duplication and index exports rely on it. Editing operations
 * split a face at its center, flip an edge between two faces, or remove elements with cascading
 * cleanup, and most renumber afterwards. create_mesh exports a mesh as plain coordinate and index
 * arrays.
 */
package rigid;

import java.util.ArrayList;

import teddy.Edge2D;
import teddy.Face2D;
import teddy.Polyhedron2D;
import teddy.Vertex2D;

public class Mesh{
	public ArrayList vertices = new ArrayList();
	public ArrayList edges = new ArrayList();
	public ArrayList faces = new ArrayList();

	public double unit_length;
	public ArrayList original_stroke;

	Mesh(){
	}

	public Mesh(ArrayList stroke, double unit_length){
		this.unit_length = unit_length;
		construct_mesh(stroke);
	}

	public Mesh(ArrayList stroke, ArrayList triangles, double unit_length){
		this.unit_length = unit_length;
		construct_mesh(stroke, triangles);
	}

	/**
	 * The polyhedron's vertices, edges and faces are added to the new lists as the same objects,
	 * so both structures share them and the lists hold the 2D types rather than Vertex, Edge and
	 * Face.
	 */
	public static Mesh construct_mesh_from_polyhedron2D(Polyhedron2D p){
		Mesh mesh = new Mesh();

		mesh.vertices = new ArrayList();
		for(int i=0; i<p.vertices.size(); i++){
			Vertex2D v = p.vertices(i);
			mesh.vertices.add(v);
		}
		mesh.edges = new ArrayList();
		for(int i=0; i<p.edges.size(); i++){
			Edge2D edge = p.edges(i);
			mesh.edges.add(edge);
		}
		mesh.faces = new ArrayList();
		for(int i=0; i<p.faces.size(); i++){
			Face2D face = p.faces(i);
			mesh.faces.add(face);
		}

		return mesh;
	}

	/**
	 * Returns a three-element list: vertex coordinates as {x, y}, edges as {start, end} indices,
	 * and faces as vertex indices in the order 0, 2, 1, which reverses each face's vertex order.
	 */
	public static ArrayList create_mesh(ArrayList stroke, double unit_length){
		Mesh mesh = new Mesh(stroke, unit_length);

		ArrayList verts = new ArrayList();
		ArrayList edges = new ArrayList();
		ArrayList faces = new ArrayList();

		for(int i=0; i<mesh.vertices.size(); i++){
			Vertex v = mesh.vertices(i);
			double _v[] = {v.x, v.y};
			verts.add(_v);
		}
		for(int i=0; i<mesh.edges.size(); i++){
			Edge edge = mesh.edges(i);
			int _edge[] = {edge.start.index, edge.end.index};
			edges.add(_edge);
		}
		for(int i=0; i<mesh.faces.size(); i++){
			Face face = mesh.faces(i);
			int _face[] = {face.get_vertex(0).index, face.get_vertex(2).index, face.get_vertex(1).index};
			faces.add(_face);
		}
		ArrayList result = new ArrayList();
		result.add(verts);
		result.add(edges);
		result.add(faces);
		return result;
	}


	public Mesh get_duplicated(){
		Mesh new_mesh = new Mesh();

		// Indices are refreshed first because the rewiring below looks up each copy by the
		// position of its counterpart in this mesh.
		set_indices();
		for(int i=0; i<vertices.size(); i++){
			Vertex v = vertices(i);
			new_mesh.vertices.add(v.get_duplicated());
		}
		for(int i=0; i<edges.size(); i++){
			Edge edge = edges(i);
			new_mesh.edges.add(edge.get_duplicated());
		}
		for(int i=0; i<faces.size(); i++){
			Face face = faces(i);
			new_mesh.faces.add(face.get_duplicated());
		}

		// The duplicated elements still point at this mesh's objects, so each vertex, edge and
		// face link is redirected to the copy with the same index.
		for(int i=0; i<vertices.size(); i++){
			Vertex v = vertices(i);
			Vertex new_v = new_mesh.vertices(i);
			new_v.edges = new ArrayList();
			for(int j=0; j<v.edges.size(); j++){
				Edge edge = (Edge)v.edges.get(j);
				new_v.edges.add(new_mesh.edges.get(edge.index));
			}
		}

		for(int i=0; i<edges.size(); i++){
			Edge edge = edges(i);
			Edge new_edge = new_mesh.edges(i);
			new_edge.start = new_mesh.vertices(edge.start.index);
			new_edge.end = new_mesh.vertices(edge.end.index);
			if(edge.left_face != null){
				new_edge.left_face = new_mesh.faces(edge.left_face.index);
			}
			if(edge.right_face != null){
				new_edge.right_face = new_mesh.faces(edge.right_face.index);
			}
		}

		for(int i=0; i<faces.size(); i++){
			Face face = faces(i);
			Face new_face = new_mesh.faces(i);
			new_face.edges[0] = new_mesh.edges(face.edges[0].index);
			new_face.edges[1] = new_mesh.edges(face.edges[1].index);
			new_face.edges[2] = new_mesh.edges(face.edges[2].index);
		}

		return new_mesh;
	}

	public void construct_mesh(ArrayList stroke){
		original_stroke = stroke;

		// The triangulation returns edges as pairs of stroke vertex indices and faces as triples
		// of edge indices, which is why vertices are built in stroke order before edges and edges
		// before faces.
		ArrayList[] result = Delaunay.triangulate(stroke);
		ArrayList _edges = result[0];
		ArrayList _faces = result[1];

		for(int i=0; i<stroke.size(); i++){
			Vertex2D v = (Vertex2D)stroke.get(i);
			Vertex vertex = new Vertex(v.x, v.y);
			// Stroke vertices are marked fixed, presumably so later refinement keeps the outline
			// in place.
			vertex.fixed = true;
			vertices.add(vertex);
		}
		for(int i=0; i<_edges.size(); i++){
			int _edge[] = (int[])_edges.get(i);
			edges.add(new Edge((Vertex)vertices.get(_edge[0]), (Vertex)vertices.get(_edge[1])));
		}
		for(int i=0; i<_faces.size(); i++){
			int _face[] = (int[])_faces.get(i);
			faces.add(new Face((Edge)edges.get(_face[0]), (Edge)edges.get(_face[1]), (Edge)edges.get(_face[2])));
		}

		Skin.refine(this);
	}

	public void construct_mesh(ArrayList stroke, ArrayList triangles){
		original_stroke = stroke;

		for(int i=0; i<stroke.size(); i++){
			Vertex2D v = (Vertex2D)stroke.get(i);
			Vertex vertex = new Vertex(v.x, v.y);
			vertex.fixed = true;
			vertices.add(vertex);
		}
		// Each triangle gives three vertex indices into the stroke; get_edge reuses an edge two
		// triangles share instead of creating a duplicate.
		for(int i=0; i<triangles.size(); i++){
			int triangle[] = (int[])triangles.get(i);
			Vertex v0 = (Vertex)vertices.get(triangle[0]);
			Vertex v1 = (Vertex)vertices.get(triangle[1]);
			Vertex v2 = (Vertex)vertices.get(triangle[2]);
			faces.add(new Face(get_edge(v0, v1), get_edge(v1, v2), get_edge(v2, v0)));
		}

		Skin.grind(this);
	}

	/**
	 * Returns the existing edge joining the two vertices, or creates a new one and adds it to the
	 * edge list, so each vertex pair gets at most one edge.
	 */
	Edge get_edge(Vertex v0, Vertex v1){
		Edge edge = v0.get_common_edge(v1);
		if(edge == null){
			edge = new Edge(v0, v1);
			edges.add(edge);
		}
		return edge;
	}

	/**
	 * Linear scan for the vertex nearest to p; returns null when the mesh has no vertices.
	 */
	public Vertex2D pick_vertex(Vertex2D p){
		Vertex2D closest = null;
		double min = Double.MAX_VALUE;
		for(int i=0; i<vertices.size(); i++){
			Vertex2D v = (Vertex2D)vertices.get(i);
			double d = Vertex2D.distance(v, p);
			if(d < min){
				min = d;
				closest = v;
			}
		}
		return closest;
	}


	public Vertex vertices(int i){
		return (Vertex)vertices.get(i);
	}
	public Edge edges(int i){
		return (Edge)edges.get(i);
	}
	public Face faces(int i){
		return (Face)faces.get(i);
	}
	/**
	 * These add methods give the new element an index equal to its position, which stays correct
	 * only until something earlier in the list is removed.
	 */
	public void add(Vertex vertex){
		vertices.add(vertex);
		vertex.index = vertices.size()-1;
	}
	public void add(Edge edge){
		edges.add(edge);
		edge.index = edges.size()-1;
	}
	public void add(Face face){
		faces.add(face);
		face.index = faces.size()-1;
	}

	public void remove(Vertex vertex){
		vertices.remove(vertex);
	}

	/**
	 * The removal cascades: a vertex left with no edges after the unlink is removed as well; no
	 * indices are renumbered.
	 */
	public void remove(Edge edge){
		edges.remove(edge);
		edge.disposed = true;
		edge.start.remove_edge(edge);
		if(edge.start.edges.size() == 0){
			this.remove(edge.start);
		}
		edge.end.remove_edge(edge);
		if(edge.end.edges.size() == 0){
			this.remove(edge.end);
		}
	}

	/**
	 * Likewise, an edge left with no face on either side is removed, which in turn may remove its
	 * vertices.
	 */
	public void remove(Face face){
		faces.remove(face);
		face.disposed = true;
		for(int i=0; i<face.edges.length; i++){
			Edge edge = face.edges[i];
			edge.remove_face(face);
			if(edge.left_face == null && edge.right_face == null){
				this.remove(edge);
			}
		}
	}

	public void set_parameters(){
		set_indices();
	}

	public void set_indices(){
		for(int i=0; i<vertices.size(); i++){
			((Vertex2D)vertices.get(i)).index = i;
		}
		for(int i=0; i<edges.size(); i++){
			if(edges.get(i) instanceof Edge) ((Edge)edges.get(i)).index = i; else ((Edge2D)edges.get(i)).index = i;
		}
		for(int i=0; i<faces.size(); i++){
			if(faces.get(i) instanceof Face) ((Face)faces.get(i)).index = i; else ((Face2D)faces.get(i)).index = i;
		}
	}

	public void check_edges(){
		for(int i=0; i<edges.size(); i++){
			Edge edge = (Edge)edges.get(i);
			if(edge.left_face == null || edge.right_face == null){
				System.out.println("edge does not have two polygons");
			}
		}
	}


	/**
	 * Only the first face containing v is split, and the new vertex goes at that face's center,
	 * not at v; nothing happens when no face contains v.
	 */
	public void insert_vertex(Vertex2D v){
		for(int i=0; i<faces.size(); i++){
			Face face = (Face)faces.get(i);
			if(face.contains(v)){
				insert_vertex(face);
				return;
			}
		}
	}

	/**
	 * Splits the face into three around its center. v01, v12 and v20 are the corners shared by
	 * consecutive edges, so each original edge forms a new triangle with the two spokes to its end
	 * corners, for example edge0 running from v20 to v01 with edge20 and edge01.
	 */
	public void insert_vertex(Face face){
		Vertex center = new Vertex(face.get_center());
		vertices.add(center);

		Edge edge0 = face.edges[0];
		Edge edge1 = face.edges[1];
		Edge edge2 = face.edges[2];

		Vertex v01 = edge0.get_common_vertex(edge1);
		Vertex v12 = edge1.get_common_vertex(edge2);
		Vertex v20 = edge2.get_common_vertex(edge0);

		Edge edge01 = new Edge(center, v01);
		Edge edge12 = new Edge(center, v12);
		Edge edge20 = new Edge(center, v20);

		edges.add(edge01);
		edges.add(edge12);
		edges.add(edge20);

		Face face0 = new Face(edge20, edge0, edge01);
		Face face1 = new Face(edge01, edge1, edge12);
		Face face2 = new Face(edge12, edge2, edge20);

		faces.remove(face);

		faces.add(face0);
		faces.add(face1);
		faces.add(face2);

		set_parameters();
	}


	/**
	 * Flips the edge nearest to v, measured as distance from v to the edge's segment.
	 */
	public void swap_edge(Vertex2D v){
		double min = Double.MAX_VALUE;
		Edge closest = null;
		for(int i=0; i<edges.size(); i++){
			Edge edge = (Edge)edges.get(i);
			double d = new Edge2D(edge.start, edge.end).distance(v);
			if(d < min){
				min = d;
				closest = edge;
			}
		}
		swap_edge(closest);
	}

	/**
	 * Picks whichever is closer to v, the nearest edge or the nearest face center, then flips that
	 * edge or splits that face; with edge distance 3 and center distance 2 the face is split, and
	 * on a tie the edge wins because the comparison is strict.
	 */
	public void swap_or_split(Vertex2D v){
		double min = Double.MAX_VALUE;
		Object closest = null;
		for(int i=0; i<edges.size(); i++){
			Edge edge = (Edge)edges.get(i);
			double d = new Edge2D(edge.start, edge.end).distance(v);
			if(d < min){
				min = d;
				closest = edge;
			}
		}
		for(int i=0; i<faces.size(); i++){
			Face face = (Face)faces.get(i);
			double d = Vertex.distance(face.get_center(), v);
			if(d < min){
				min = d;
				closest = face;
			}
		}
		if(closest instanceof Edge){
			swap_edge((Edge)closest);
		}
		else{
			insert_vertex((Face)closest);
		}
	}

	/**
	 * Replaces the diagonal of the quadrilateral formed by the edge's two faces with the diagonal
	 * joining the two vertices opposite it, then rebuilds the two triangles around the edge's
	 * start and end vertices from the old outer edges.
	 */
	public void swap_edge(Edge edge){
		faces.remove(edge.left_face);
		faces.remove(edge.right_face);
		remove(edge);

		// The old faces are still read after being taken out of the list, to find the opposite
		// vertices.
		Vertex left_v = edge.left_face.get_opposite_vertex(edge);
		Vertex right_v = edge.right_face.get_opposite_vertex(edge);

		Edge new_edge = new Edge(left_v, right_v);
		edges.add(new_edge);

		Face start_face = new Face(new_edge, left_v.get_common_edge(edge.start), right_v.get_common_edge(edge.start));
		Face end_face = new Face(new_edge, right_v.get_common_edge(edge.end), left_v.get_common_edge(edge.end));

		faces.add(start_face);
		faces.add(end_face);

		set_parameters();
	}



	/**
	 * Every face containing v gets the new weight, not only the first one.
	 */
	public void set_weight(Vertex2D v){
		for(int i=0; i<faces.size(); i++){
			Face face = (Face)faces.get(i);
			if(face.contains(v)){
				face.weight = WeightPaint.NEW_WEIGHT;
				System.out.println("set weight " + face.index);
			}
		}
	}
}
