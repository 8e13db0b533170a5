/*
 * Keeps a planar triangle mesh as three lists of Vertex2D, Edge2D and Face2D, with room for
 * patches and a Piece. A mesh is built either from a coordinate table plus flat triangle index
 * triples, where get_edge makes neighbouring triangles share one Edge2D, or by handing over ready
 * lists. Removing a face cascades: an edge left with no face is removed, and a vertex left with no
 * edge is removed. Element indices are renumbered from 0 by set_parameters, which the builders and
 * copy call last.
 */
package teddy;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pattern.Piece;

public class Polyhedron2D {
	public List vertices = new ArrayList();
	public List edges = new ArrayList();
	public List faces = new ArrayList();
	public List patches = new ArrayList();
	public Piece piece = null;

	double unit_length;

	/**
	 * Transient, so Java serialization leaves these lists out.
	 */
	protected transient LinkedList tmp_polygons;

	/**
	 * _vertices, _edges and _polygons are staging lists that postprocess_list_to_array moves into
	 * the public lists.
	 */
	protected transient LinkedList _vertices;

	protected transient LinkedList _edges;

	protected transient LinkedList _polygons;

	public Vertex2D vertices(int i) {
		return (Vertex2D) vertices.get(i);
	}

	public Edge2D edges(int i) {
		return (Edge2D) edges.get(i);
	}

	public Face2D faces(int i) {
		return (Face2D) faces.get(i);
	}

	public void add(Vertex2D v) {
		vertices.add(v);
		// The index becomes the list size after the add, so the first vertex gets 1, not 0;
		// set_indices later renumbers from 0.
		v.index = vertices.size();
	}

	public void add(Edge2D e) {
		edges.add(e);
		e.index = edges.size();
	}

	public void add(Face2D f) {
		faces.add(f);
		f.index = faces.size();
	}

	public void remove(Vertex2D v) {
		vertices.remove(v);
	}

	/**
	 * Marks the edge disposed and unhooks it from both endpoints, removing an endpoint that has no
	 * edges left.
	 */
	public void remove(Edge2D s) {
		edges.remove(s);
		s.disposed = true;
		s.start.remove_edge(s);
		if (s.start.edges.size() == 0)
			remove(s.start);
		s.end.remove_edge(s);
		if (s.end.edges.size() == 0)
			remove(s.end);
	}

	/**
	 * Each edge loses this face, and an edge that now has neither a left nor a right face is
	 * removed as well, which may in turn remove its vertices.
	 */
	public void remove(Face2D f) {
		faces.remove(f);
		f.disposed = true;
		for (int i = 0; i < f.edges.length; i++) {
			Edge2D e = f.edges[i];
			e.remove_face(f);
			if (e.left_face == null && e.right_face == null)
				remove(e);
		}
	}

	public Polyhedron2D() {

	}

	/**
	 * Rows of v give x at [0] and y at [1]; indices holds triples, so {0,1,2, 2,1,3} makes two
	 * triangles that share the one edge between vertices 1 and 2. If the length is not a multiple
	 * of 3, the leftover indices are ignored by the integer division.
	 */
	public Polyhedron2D(double[][] v, int[] indices) {
		this();
		for (int i = 0; i < v.length; i++)
			vertices.add(new Vertex2D(v[i][0], v[i][1]));
		for (int i = 0; i < indices.length / 3; i++) {
			Edge2D e0 = get_edge(indices[i * 3 + 0], indices[i * 3 + 1]);
			Edge2D e1 = get_edge(indices[i * 3 + 1], indices[i * 3 + 2]);
			Edge2D e2 = get_edge(indices[i * 3 + 2], indices[i * 3 + 0]);
			faces.add(new Face2D(e0, e1, e2));
		}
		set_parameters();
	}

	/**
	 * Finds an existing edge through the vertices' own adjacency; a new edge is appended directly,
	 * so its index is not set here.
	 */
	public Edge2D get_edge(int v0, int v1) {
		Vertex2D vertex0 = (Vertex2D) vertices.get(v0);
		Vertex2D vertex1 = (Vertex2D) vertices.get(v1);
		Edge2D prev_edge = vertex0.get_common_edge(vertex1);
		if (null != prev_edge) {
			return prev_edge;
		} else {
			prev_edge = new Edge2D(vertex0, vertex1);
			edges.add(prev_edge);
			return prev_edge;
		}
	}

	/**
	 * Scans every edge, so the cost grows with the edge count; a new edge goes through add and
	 * gets an index.
	 */
	public Edge2D get_edge(Vertex2D v0, Vertex2D v1) {
		Edge2D e;
		for (int i = 0; i < edges.size(); i++) {
			e = edges(i);
			if (e.contains(v0) && e.contains(v1)) {
				return e;
			}
		}
		Edge2D new_edge = new Edge2D(v0, v1);
		add(new_edge);
		return new_edge;
	}

	public void set_indices() {
		for (int i = 0; i < vertices.size(); i++)
			((Vertex2D) vertices.get(i)).index = i;
		for (int i = 0; i < edges.size(); i++)
			((Edge2D) edges.get(i)).index = i;
		for (int i = 0; i < faces.size(); i++)
			((Face2D) faces.get(i)).index = i;
	}

	/**
	 * Merges rows of v whose three coordinates are exactly equal and remaps indices to the merged
	 * rows, leaving the mesh itself untouched. Example: v = {a, b, a} with indices {0, 1, 2}
	 * returns {a, b} and {0, 1, 0}. The result is {new v, new indices}.
	 */
	public Object[] stitch(double[][] v, int[] indices) {
		List new_vertices = new ArrayList();
		int num_vertices = v.length;
		int[] old_to_new = new int[num_vertices];
		for (int i = 0; i < num_vertices; i++) {
			double[] w = v[i];
			int index = -1;
			for (int j = 0; j < new_vertices.size(); j++) {
				double[] u = (double[]) new_vertices.get(j);
				if (w[0] == u[0] && w[1] == u[1] && w[2] == u[2]) {
					index = j;
					break;
				}
			}
			if (index == -1) {
				index = new_vertices.size();
				new_vertices.add(w);
			}
			old_to_new[i] = index;
		}
		v = new double[new_vertices.size()][3];
		for (int i = 0; i < new_vertices.size(); i++)
			v[i] = (double[]) new_vertices.get(i);

		int[] new_indices = new int[indices.length];
		for (int i = 0; i < indices.length; i++)
			new_indices[i] = old_to_new[indices[i]];
		indices = new_indices;

		Object[] result = new Object[2];
		result[0] = v;
		result[1] = indices;
		return result;
	}

	public int get_seams_size() {
		int size = 0;
		for (int i = 0; i < edges.size(); i++) {
			Edge2D e = (Edge2D) edges.get(i);
			if (e.seam) {
				size++;
			}
		}
		return size;
	}

	/**
	 * Matches by equal coordinates, not by identity.
	 */
	public boolean include_vertex(Vertex2D v) {
		Vertex2D w;
		for (int i = 0; i < vertices.size(); i++) {
			w = (Vertex2D) vertices.get(i);
			if (w.x == v.x && w.y == v.y) {
				return true;
			}
		}
		return false;
	}

	public boolean contains(Face2D f) {
		for (int i = 0; i < faces.size(); i++) {
			if (faces(i) == f) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With no vertices, the sum stays 0 and is scaled by 1/0, so the coordinates come out NaN.
	 */
	public Vertex2D get_center_vertex() {
		Vertex2D center = new Vertex2D(0, 0);
		Vertex2D vertex;
		for (int i = 0; i < vertices.size(); i++) {
			vertex = (Vertex2D) vertices.get(i);
			center.add(vertex);
		}
		center.multiply(1.0 / (double) vertices.size());
		return center;
	}

	/**
	 * Picks the face whose centre lies nearest the mean of all vertices; with no faces, it returns
	 * a new empty Face2D that is not in the mesh.
	 */
	public Face2D get_center_face() {
		Vertex2D center = new Vertex2D(0, 0);
		Vertex2D vertex;
		double min = Double.MAX_VALUE;
		double d;
		Face2D return_face = new Face2D();
		for (int i = 0; i < vertices.size(); i++) {
			vertex = (Vertex2D) vertices.get(i);
			center.add(vertex);
		}
		center.multiply(1.0 / (double) vertices.size());
		for (int i = 0; i < faces.size(); i++) {
			Face2D f = (Face2D) faces.get(i);
			Vertex2D f_center = f.get_center();
			d = Vertex2D.distance(center, f_center);
			if (d < min) {
				min = d;
				return_face = f;
			}
		}
		return return_face;
	}

	public void set_parameters() {
		set_indices();
	}

	/**
	 * Prints one line for each edge that lacks a face on either side.
	 */
	public void check_edges() {
		for (int i = 0; i < edges.size(); i++) {
			Edge2D e = (Edge2D) edges.get(i);
			if (e.left_face == null || e.right_face == null)
				System.out.println("edge does not have two polygons");
		}
	}

	protected void postprocess_list_to_array() {
		vertices = new ArrayList();
		edges = new ArrayList();
		faces = new ArrayList();
		for (int i = 0; i < _vertices.size(); i++)
			vertices.add((Vertex2D) _vertices.get(i));
		for (int i = 0; i < _edges.size(); i++)
			edges.add((Edge2D) _edges.get(i));
		for (int i = 0; i < _polygons.size(); i++)
			faces.add((Face2D) _polygons.get(i));
		set_parameters();
	}

	/**
	 * renew_network is called on the copies only after all three lists are filled with copies.
	 */
	public Polyhedron2D copy() {
		Polyhedron2D h2 = new Polyhedron2D();
		h2.vertices = new ArrayList();
		for (int i = 0; i < vertices.size(); i++) {
			h2.vertices.add(((Vertex2D) vertices.get(i)).copy());
		}
		h2.edges = new ArrayList();
		for (int i = 0; i < edges.size(); i++) {
			h2.edges.add(((Edge2D) edges.get(i)).copy());
		}
		h2.faces = new ArrayList();
		for (int i = 0; i < faces.size(); i++) {
			h2.faces.add(((Face2D) faces.get(i)).copy());
		}
		for (int i = 0; i < vertices.size(); i++) {
			((Vertex2D) h2.vertices.get(i)).renew_network();
		}
		for (int i = 0; i < edges.size(); i++) {
			((Edge2D) h2.edges.get(i)).renew_network();
		}
		for (int i = 0; i < faces.size(); i++) {
			((Face2D) h2.faces.get(i)).renew_network();
		}
		h2.set_parameters();
		return h2;
	}

	/**
	 * Unlike the public constructors, this one does not call set_parameters, so indices stay as
	 * they were.
	 */
	Polyhedron2D(List _vertices, List _edges, List _polygons) {
		this();
		for (int i = 0; i < _vertices.size(); i++)
			vertices.add((Vertex2D) _vertices.get(i));
		for (int i = 0; i < _edges.size(); i++)
			edges.add((Edge2D) _edges.get(i));
		for (int i = 0; i < _polygons.size(); i++)
			faces.add((Face2D) _polygons.get(i));
	}

}
