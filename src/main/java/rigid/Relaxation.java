/*
 * Pulls a deformed triangle mesh back toward the shapes its faces had when the relaxation was
 * created. The constructor records each face's vertices and rest shape; get_target_positions fits
 * each rest triangle to the current vertices by rotation and translation and averages the
 * resulting positions per vertex, and relax moves the given vertices there. Two other targets,
 * driven by edge length and by a vertex's position relative to its opposite edge, read data that
 * init must compute first. Face and edge data are stored by list position, so the mesh's faces,
 * edges and indices must not change after they are recorded.
 */
package rigid;

import java.util.ArrayList;
import java.util.List;

import teddy.Vector2;

public class Relaxation{
	Mesh mesh;
	double angle1[];
	double angle2[];
	Vector2 coords[][];
	Vertex face_vertex[][];
	public Relaxation(Mesh mesh){
		this.mesh = mesh;
		init_placements();
	}

	/**
	 * Targets are looked up by each vertex's index, so index must match the vertex's position in
	 * the mesh's vertex list.
	 */
	public void relax(List vertices){
		Vector2 target[] = get_target_positions();

		for(int i=0; i<vertices.size(); i++){
			Vertex v = (Vertex)vertices.get(i);
			v.warp(target[v.index]);
		}

	}

	public Vector2[] get_target_positions(){
		Vector2 target[] = new Vector2[mesh.vertices.size()];
		for(int i=0; i<mesh.vertices.size(); i++){
			target[i] = new Vector2();
		}
		int weight[] = new int[mesh.vertices.size()];

		for(int i=0; i<mesh.faces.size(); i++){
			Face face = (Face)mesh.faces.get(i);

			Vertex v0 = face_vertex[i][0];
			Vertex v1 = face_vertex[i][1];
			Vertex v2 = face_vertex[i][2];

			// The current centroid provides the translation; the rotation comes from the frame
			// built below.
			Vector2 center = Vector2.multiply(Vector2.add(v0, v1, v2), 1.0 / 3);

			Vector2 vec0 = new Vector2(center, v0);
			// Rotating vec1 and vec2 by their rest angles to vec0 brings all three spokes toward
			// one common direction, so their normalized sum gives the face's current orientation,
			// averaged over its three corners.
			Vector2 vec1 = new Vector2(center, v1); vec1 = Vector2.rotate(vec1, angle1[i]);
			Vector2 vec2 = new Vector2(center, v2); vec2 = Vector2.rotate(vec2, angle2[i]);

			Vector2 vec_x = Vector2.add(vec0, vec1, vec2); vec_x = Vector2.normalize(vec_x);
			Vector2 vec_y = Vector2.rotate90(vec_x);

			// Each vertex is placed at its stored rest coordinates in the fitted frame, giving the
			// rest triangle rotated and moved onto the current face.
			Vector2 v0_target = Vector2.add(center, Vector2.multiply(vec_x, coords[i][0].x), Vector2.multiply(vec_y, coords[i][0].y));
			Vector2 v1_target = Vector2.add(center, Vector2.multiply(vec_x, coords[i][1].x), Vector2.multiply(vec_y, coords[i][1].y));
			Vector2 v2_target = Vector2.add(center, Vector2.multiply(vec_x, coords[i][2].x), Vector2.multiply(vec_y, coords[i][2].y));

			target[v0.index].add(v0_target);
			target[v1.index].add(v1_target);
			target[v2.index].add(v2_target);
			weight[v0.index]++;
			weight[v1.index]++;
			weight[v2.index]++;
		}

		// Averages the contributions from all faces around each vertex; a vertex in three faces
		// has its three proposals summed and multiplied by 1/3.
		for(int i=0; i<mesh.vertices.size(); i++){
			target[i] = Vector2.multiply(target[i], 1.0 / weight[i]);
		}
		return target;
	}


	/**
	 * Captured once at construction from the current positions, which become the rest shape;
	 * arrays are indexed by face position, so the face list must not change afterwards.
	 */
	public void init_placements(){
		angle1 = new double[mesh.faces.size()];
		angle2 = new double[mesh.faces.size()];
		coords = new Vector2[mesh.faces.size()][3];
		face_vertex = new Vertex[mesh.faces.size()][3];

		for(int i=0; i<mesh.faces.size(); i++){
			Face face = (Face)mesh.faces.get(i);
			Vector2 center = face.get_center();

			Vertex v0 = face.get_vertex(0);
			Vertex v1 = face.get_vertex(1);
			Vertex v2 = face.get_vertex(2);

			face_vertex[i][0] = v0;
			face_vertex[i][1] = v1;
			face_vertex[i][2] = v2;

			Vector2 vec0 = new Vector2(center, v0);
			Vector2 vec1 = new Vector2(center, v1);
			angle1[i] = Vector2.get_angle_360(vec1, vec0);
			Vector2 vec2 = new Vector2(center, v2);
			angle2[i] = Vector2.get_angle_360(vec2, vec0);

			// The local frame's x axis points from the center to v0, so coords[i][0] is (|vec0|,
			// 0) and the other two corners are stored relative to that direction.
			Vector2 vec_x = new Vector2(vec0); vec_x = Vector2.normalize(vec_x);
			Vector2 vec_y = Vector2.rotate90(vec_x);

			coords[i][0] = new Vector2(Vector2.dot_product(vec_x, vec0), Vector2.dot_product(vec_y, vec0));
			coords[i][1] = new Vector2(Vector2.dot_product(vec_x, vec1), Vector2.dot_product(vec_y, vec1));
			coords[i][2] = new Vector2(Vector2.dot_product(vec_x, vec2), Vector2.dot_product(vec_y, vec2));
		}
	}


	/**
	 * Moves v along each incident edge by that edge's excess over its length recorded by init,
	 * scaled by 0.2. For example an edge recorded at 1 now 1.5 long has excess 0.5, pulling v 0.1
	 * toward the other end; an edge that shrank pushes v away.
	 */
	public Vector2 _get_target_position(Vertex v){
		Vector2 sum = new Vector2();
		for(int i=0; i<v.edges.size(); i++){
			Edge edge = (Edge)v.edges.get(i);
			Vertex u = edge.get_opposite_vertex(v);
			Vector2 vec = new Vector2(v, u);
			vec = Vector2.normalize(vec);
			double excess = edge.length() - get_original_length(edge);
			vec = Vector2.multiply(vec, excess);
			sum = Vector2.add(sum, vec);
		}
		sum = Vector2.multiply(sum, 0.2);
		return Vector2.add(v, sum);
	}


	/**
	 * Rebuilds v's position from each surrounding face's opposite edge using the coordinates
	 * stored by init, then moves v a fifth of the way toward the summed offsets.
	 */
	public Vector2 __get_target_position(Vertex v){
		ArrayList faces = v.get_faces();
		Vector2 sum = new Vector2();
		double total_w = 0;
		for(int i=0; i<faces.size(); i++){
			Face face = (Face)faces.get(i);
			Edge edge = face.get_opposite_edge(v);
			Vector2 vec_x = new Vector2(edge.start, edge.end);
			Vector2 vec_y = Vector2.rotate90(vec_x);
			double ratio = edge.length() / get_original_length(edge);
			Vector2 w = new Vector2(get_w(face, v));
			// vec_y scales with the edge, so dividing by the stretch ratio keeps v's height above
			// the edge at its recorded length: a stored 0.5 over an edge of length 1 stretched to
			// 2 becomes 0.25 × 2 = 0.5.
			w.y /= ratio;
			Vector2 target = Vector2.add(edge.start, Vector2.multiply(vec_x, w.x), Vector2.multiply(vec_y, w.y));
			Vector2 vec = new Vector2(v, target);
			sum = Vector2.add(sum, vec);
		}
		sum = Vector2.multiply(sum, 0.2);

		return Vector2.add(v, sum);
	}


	double original_edge_length[];
	Vector2 ws[][];

	/**
	 * Must run before either edge-based target is used, and while edge and face indices match list
	 * positions.
	 */
	public void init(){
		ws = new Vector2[mesh.faces.size()][3];

		original_edge_length = new double[mesh.edges.size()];
		for(int i=0; i<mesh.edges.size(); i++){
			Edge edge = (Edge)mesh.edges.get(i);
			original_edge_length[i] = edge.length();
		}

		for(int i=0; i<mesh.faces.size(); i++){
			Face face = (Face)mesh.faces.get(i);
			for(int j=0; j<3; j++){
				Vertex v = face.get_vertex(j);
				Edge edge = face.get_opposite_edge(v);
				Vector2 vec = new Vector2(edge.start, v);
				Vector2 vec_x = new Vector2(edge.start, edge.end);
				Vector2 vec_y = Vector2.rotate90(vec_x);
				double length = vec_x.length();
				// wx is the fraction of v's offset along the edge and wy the perpendicular part,
				// both divided by the squared length. For an edge from (0,0) to (2,0) and v at
				// (1,1), wx = 2/4 = 0.5 and wy is 0.5 in magnitude, with the sign set by rotate90,
				// which reconstruction uses again.
				double wx = Vector2.dot_product(vec_x, vec) / (length * length);
				double wy = Vector2.dot_product(vec_y, vec) / (length * length);
				ws[i][j] = new Vector2(wx, wy);
			}
		}
	}

	double get_original_length(Edge edge){
		return original_edge_length[edge.index];
	}

	Vector2 get_w(Face face, Vertex v){
		int i = face.get_vertex_index(v);
		return ws[face.index][i];
	}
}
