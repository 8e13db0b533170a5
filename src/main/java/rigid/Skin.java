/*
 * Remeshes a triangle Mesh toward the edge length unit_length. refine_mesh_connectivity swaps,
 * splits or collapses the edges its valence tests accept, grind only splits long edges, and drift
 * moves free vertices toward a length-weighted centre of their edges. The tests and edit helpers
 * read unit_length from the static working_mesh and add or remove elements through it, so grind or
 * refine_mesh_connectivity must set it first. Edits append new edges to the caller's list so the
 * same pass revisits them.
 */
package rigid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sweater.Util;
import teddy.Vector2;


public class Skin
{
	/**
	 * Shared by every test and edit helper; being static, it holds one mesh at a time.
	 */
	static Mesh working_mesh;

	/**
	 * The last connectivity pass catches edges that the first round of smoothing pushed out of
	 * length range.
	 */
	public static void refine(Mesh mesh)
	{
		for(int i=0;i<3;i++)
			refine_mesh_connectivity(mesh);
		for(int i=0;i<5;i++)
			drift(mesh);
		refine_mesh_connectivity(mesh);
		for(int i=0;i<5;i++)
			drift(mesh);
	}

	public static void grind(Mesh mesh)
	{
		working_mesh = mesh;

		List edges = new ArrayList();
		for(int i=0;i<mesh.edges.size();i++)
			if(mesh.edges(i).length() > working_mesh.unit_length*1.5)
				edges.add(mesh.edges(i));

		// The loop rereads the list size and split_edge appends to the list, so halves that are
		// still too long split again: with unit_length 1, a 3.2 edge gives two of 1.6, then four
		// of 0.8.
		for(int i=0;i<edges.size();i++){
			Edge edge = (Edge)edges.get(i);
			if(!edge.disposed && split_valence_test(edge))
				split_edge(edge,edges);
		}
		working_mesh.set_parameters();
	}

	/**
	 * Moves vertices in place in list order, so later vertices see neighbours already moved in
	 * this sweep.
	 */
	public static void drift(Mesh mesh)
	{
		for(int i=0;i<mesh.vertices.size();i++){
			Vertex v = (Vertex)mesh.vertices.get(i);
			if(!v.fixed)
				drift(mesh,v);
		}
		mesh.set_parameters();
	}

	public static void drift(Mesh mesh,Vertex v)
	{
		Vector2 dv = get_vector_to_isosurface(v);
		Vector2 cv = get_vector_to_centroid(v);

		// Only x is checked for NaN. A vertex with no edges gives a total length of 0, and 1/0
		// turns the zero centre into NaN, so that vertex stays put.
		if(Double.isNaN(dv.x)) System.out.println("dv = Nan");
		if(Double.isNaN(cv.x)) System.out.println("cv = Nan");

		Vector2 vec = Vector2.add(dv,cv);
		if(!Double.isNaN(vec.x))
			v.add(vec);
	}

	/**
	 * The centre is the sum of midpoint × length over the sum of lengths, and 0.3 of the offset to
	 * it is returned. Edges of length 1 and 3 with midpoints (0,0) and (4,0) give centre (3,0), so
	 * a vertex at (1,0) gets (0.6,0).
	 */
	static Vector2 get_vector_to_centroid(Vertex v)
	{
		Vertex center = new Vertex();
		List edges = v.get_surrounding_edges();
		double length = 0;
		for(int i=0;i<edges.size();i++){
			Edge edge = (Edge)edges.get(i);
			double l = edge.length();
			center.add(Vector2.multiply(edge.mid_vertex(),l));
			length += l;
		}
		center.multiply(1/length);
		Vector2 vector = new Vector2(v,center);

		double weight = 0.3;
		return Vector2.multiply(vector,weight);
	}

	static Vector2 get_vector_to_isosurface(Vertex v)
	{
		return new Vector2();
	}

	/**
	 * At most one edit is applied per edge, tried as swap, then split, then collapse; edges
	 * appended by edits are tested later in the same pass. The cap of 4 × the starting edge count
	 * (400 for 100 edges) bounds the growing list, and the result is the number of edits.
	 */
	public static int refine_mesh_connectivity(Mesh new_mesh)
	{
		working_mesh = new_mesh;

		List edges = new ArrayList();
		for(int i=0;i<working_mesh.edges.size();i++)
			if(working_mesh.edges(i)!=null)
				edges.add(working_mesh.edges(i));

		int count = 0;
		List dirty_edges = new ArrayList();

		int max_count = edges.size()*4;

		for(int i=0;i<edges.size();i++){

			Edge edge = (Edge)edges.get(i);

			if(!edge.disposed){

				if(swap_valence_test(edge)){
					swap_edge(edge,edges);
					count++;
				}else if(split_valence_test(edge)){
					split_edge(edge,edges);
					count++;
				}else if(collapse_valence_test(edge)){
					collapse_edge(edge,edges);
					count++;
				}
			}

			if(count >= max_count) break;
		}

		return count;
	}

	/**
	 * Boundary edges never split. Under 1.25 × unit_length an edge never splits and over 1.5 × it
	 * always does; in between it splits only when both opposite vertices have fewer than 6 edges,
	 * as the split adds one to each. With unit 1 and length 1.3, valences 5 and 5 split, while 5
	 * and 6 do not.
	 */
	public static boolean split_valence_test(Edge edge)
	{
			if(edge.left_face == null || edge.right_face == null)
				return false;

		double target_length = working_mesh.unit_length;

		if(edge.length() < target_length * 1.25) return false;

		if(edge.length() > target_length * 1.5) return true;

		int v0_edges = 0;
		int v1_edges = 0;
		if(edge.left_face  != null) v0_edges = edge.left_face.get_opposite_vertex(edge).edges.size();
		if(edge.right_face != null) v1_edges = edge.right_face.get_opposite_vertex(edge).edges.size();


		if((v0_edges < 6 && v1_edges < 6))
			return true;

		return false;
	}

	public static boolean collapse_valence_test(Edge edge)
	{
		if(edge.start.fixed || edge.end.fixed) return false;

		double target_length = working_mesh.unit_length;

		if(edge.length() > target_length * 0.75) return false;

		Vertex v0 = null;
		Vertex v1 = null;
		if(edge.left_face  != null) v0 = edge.left_face.get_opposite_vertex(edge);
		if(edge.right_face != null) v1 = edge.right_face.get_opposite_vertex(edge);

		List around_start = new ArrayList();
		for(Iterator e=edge.start.get_surrounding_vertices().iterator();e.hasNext();){
			Vertex p = (Vertex)e.next();
			if(p!=v0 && p!=v1 && p!=edge.end) around_start.add(p);
		}
		List around_end = new ArrayList();
		for(Iterator e=edge.end.get_surrounding_vertices().iterator();e.hasNext();){
			Vertex p = (Vertex)e.next();
			if(p!=v0 && p!=v1 && p!=edge.start) around_end.add(p);
		}
		// Neighbours of start and end, other than v0, v1 and the ends themselves, must be neither
		// shared nor joined. Otherwise the merge would duplicate an edge or leave a triangle with
		// no face.
		for(int i=0;i<around_start.size();i++){
			Vertex p = (Vertex)around_start.get(i);
			for(int j=0;j<around_end.size();j++){
				Vertex q = (Vertex)around_end.get(j);
				if(p==q || p.get_common_edge(q)!=null) return false;
			}
		}

		if(edge.length() < target_length * 0.5) return true;

		// Between 0.5 and 0.75 × unit_length, the edge collapses only if that lowers the summed
		// distance from valence 6: v0 and v1 each lose an edge, and the merged vertex keeps start
		// + end − 4. With v0 = v1 = 7 and start = end = 5, the sum is 4 before and 0 after.
		int v0_edges = 0;
		int v1_edges = 0;
		if(v0 != null) v0_edges = v0.edges.size();
		if(v1 != null) v1_edges = v1.edges.size();
		int before = Math.abs(v0_edges - 6) + Math.abs(v1_edges - 6) + Math.abs(edge.start.edges.size() - 6) + Math.abs(edge.end.edges.size() - 6);
		int after = Math.abs(v0_edges - 7) + Math.abs(v1_edges - 7) + Math.abs(edge.start.edges.size() + edge.end.edges.size() - 4 - 6);
		if(after < before) return true;

		return false;
	}

	private static boolean swap_valence_test(Edge edge)
	{
						if(edge.left_face == null || edge.right_face == null)
							return false;

		Vertex v0 = edge.left_face.get_opposite_vertex(edge);
		Vertex v1 = edge.right_face.get_opposite_vertex(edge);

		if(v0.get_common_edge(v1) != null) return false;

		// All four corners at start and end must be below 90°, which keeps the quad convex there,
		// so the new diagonal v0–v1 lies inside it.
		if(get_angle(v0,edge.start,edge.end) >= Math.PI/2) return false;
		if(get_angle(v0,edge.end,edge.start) >= Math.PI/2) return false;
		if(get_angle(v1,edge.start,edge.end) >= Math.PI/2) return false;
		if(get_angle(v1,edge.end,edge.start) >= Math.PI/2) return false;

		// c0 is the smallest old corner at start and end, and c1 the smallest new corner at v0 and
		// v1; a gain of over 25% swaps, and a drop below 80% refuses.
		double c0 = min(get_angle(v0,edge.start,edge.end),get_angle(v0,edge.end,edge.start),get_angle(v1,edge.start,edge.end),get_angle(v1,edge.end,edge.start));
		double c1 = min(get_angle(v0,v1,edge.end),get_angle(v0,v1,edge.start),get_angle(v1,v0,edge.end),get_angle(v1,v0,edge.start));
		if(c1 > c0*1.25) return true;
		if(c1 < c0*0.8)  return false;

		// Otherwise valence decides: a swap adds an edge at v0 and v1 and takes one from start and
		// end, so v0 = v1 = 5 with start = end = 7 gives 4 before and 0 after.
		int before = Math.abs(v0.edges.size()-6) + Math.abs(v1.edges.size()-6) + Math.abs(edge.start.edges.size()-6) + Math.abs(edge.end.edges.size()-6);
		int after = Math.abs(v0.edges.size()-5) + Math.abs(v1.edges.size()-5) + Math.abs(edge.start.edges.size()-7) + Math.abs(edge.end.edges.size()-7);
		if(after < before) return true;

		return false;
	}

	private static double min(double a,double b,double c,double d)
	{
		return Math.min(Math.min(a,b),Math.min(c,d));
	}
	private static double get_angle(Vertex v0,Vertex v1,Vertex v2)
	{
		Vector2 vec0 = new Vector2(v1,v0);
		Vector2 vec1 = new Vector2(v1,v2);
		return Vector2.get_angle_PI(vec0,vec1);
	}

	private static void split_edge(Edge edge,List dirty_edges)
	{
		Vertex mid_vertex = edge.mid_vertex();

		Edge edge0 = new Edge(edge.start,mid_vertex);
		Edge edge1 = new Edge(mid_vertex,edge.end);
		working_mesh.add(mid_vertex);
		working_mesh.add(edge0);
		working_mesh.add(edge1);

		dirty_edges.add(edge0);
		dirty_edges.add(edge1);

		// split_edge_sub pairs its edge1 argument with the face's next edge and edge0 with the one
		// after, so the right face receives the halves in swapped order.
		if(edge.left_face  != null) split_edge_sub(edge.left_face, edge,edge0,edge1,mid_vertex,dirty_edges);
		if(edge.right_face != null) split_edge_sub(edge.right_face,edge,edge1,edge0,mid_vertex,dirty_edges);
	}

	/**
	 * get_vertex(n+2) is taken as the corner opposite the split edge. mid_edge joins it to
	 * mid_vertex, and each new face takes one remaining original edge, mid_edge and a half.
	 */
	private static void split_edge_sub(Face old_face,Edge edge,Edge edge0,Edge edge1,Vertex mid_vertex,List dirty_edges)
	{
		int n = old_face.get_edge_index(edge);
		Edge mid_edge = new Edge(old_face.get_vertex(n+2),mid_vertex);
		Face new_face0 = new Face(old_face.edges(n+1),mid_edge,edge1);
		Face new_face1 = new Face(old_face.edges(n+2),edge0,mid_edge);
		working_mesh.add(mid_edge);
		working_mesh.add(new_face0);
		working_mesh.add(new_face1);
		working_mesh.remove(old_face);

		dirty_edges.add(mid_edge);
	}

	/**
	 * With one end fixed, the other end merges onto it so the fixed vertex keeps its place;
	 * otherwise both ends meet at the midpoint.
	 */
	private static void collapse_edge(Edge short_edge,List dirty_edges)
	{
		if(short_edge.start.fixed)
			remove_a_short_edge(short_edge,short_edge.end,short_edge.start,dirty_edges);
		else if(short_edge.end.fixed)
			remove_a_short_edge(short_edge,short_edge.start,short_edge.end,dirty_edges);
		else
			collapse_edge_center(short_edge,dirty_edges);
	}

	/**
	 * Remaps every other edge of start and end to an edge from the midpoint vertex to the same far
	 * end, then rebuilds the surrounding faces from the remapped edges. The two faces flanking the
	 * short edge shrink to lines, so they are only removed.
	 */
	private static void collapse_edge_center(Edge short_edge,List dirty_edges)
	{
		Face left_face = short_edge.left_face;
		Face right_face = short_edge.right_face;
		List start_faces = Util.duplicate(short_edge.start.get_faces());
		List end_faces = Util.duplicate(short_edge.end.get_faces());
		Vertex new_vertex = short_edge.mid_vertex();

		new_vertex.fixed = short_edge.start.fixed;

		working_mesh.add(new_vertex);

		List edge_replace_list = new ArrayList();

		for(Iterator e=short_edge.start.edges.iterator();e.hasNext();){
			Edge edge = (Edge)e.next();
			if(edge == short_edge) continue;

			Vertex the_other_vertex = edge.get_opposite_vertex(short_edge.start);

			register_replacement(edge_replace_list,edge,new_vertex,the_other_vertex,dirty_edges);
		}
		for(Iterator e=short_edge.end.edges.iterator();e.hasNext();){
			Edge edge = (Edge)e.next();
			if(edge == short_edge) continue;

			Vertex the_other_vertex = edge.get_opposite_vertex(short_edge.end);

			register_replacement(edge_replace_list,edge,new_vertex,the_other_vertex,dirty_edges);
		}

		for(Iterator e=start_faces.iterator();e.hasNext();){
			Face face = (Face)e.next();
			if(face == left_face || face == right_face) continue;

			working_mesh.add(replaced_face(face,edge_replace_list));
			working_mesh.remove(face);
		}
		for(Iterator e=end_faces.iterator();e.hasNext();){
			Face face = (Face)e.next();
			if(face == left_face || face == right_face) continue;

			working_mesh.add(replaced_face(face,edge_replace_list));
			working_mesh.remove(face);
		}

		if(left_face  != null) working_mesh.remove(left_face);
		if(right_face != null) working_mesh.remove(right_face);
	}

	/**
	 * start_v0 is the left face's edge missing end, i.e. start–v0, and likewise for the others, so
	 * new_face0 is start, v1, v0 and new_face1 is end, v0, v1.
	 */
	private static void swap_edge(Edge edge,List dirty_edges)
	{
		Vertex v0 = edge.left_face.get_opposite_vertex(edge);
		Vertex v1 = edge.right_face.get_opposite_vertex(edge);

		Edge start_v0 = edge.left_face.get_opposite_edge(edge.end);
		Edge end_v0 = edge.left_face.get_opposite_edge(edge.start);

		Edge start_v1 = edge.right_face.get_opposite_edge(edge.end);
		Edge end_v1 = edge.right_face.get_opposite_edge(edge.start);

		Face left_face = edge.left_face;
		Face right_face = edge.right_face;

		Edge new_edge = new Edge(v0,v1);
		Face new_face0 = new Face(start_v1,new_edge,start_v0);
		Face new_face1 = new Face(end_v0,new_edge,end_v1);
		working_mesh.add(new_edge);
		working_mesh.add(new_face0);
		working_mesh.add(new_face1);
		working_mesh.remove(left_face);
		working_mesh.remove(right_face);

		dirty_edges.add(new_edge);
	}

	/**
	 * base_vertex keeps its place. init_replacement seeds the list with its own edges, so an edge
	 * from deleted_vertex to a vertex already joined to base_vertex maps onto the existing edge.
	 */
	public static void remove_a_short_edge(Edge short_edge,Vertex deleted_vertex,Vertex base_vertex,List dirty_edges)
	{
		Face left_face = short_edge.left_face;
		Face right_face = short_edge.right_face;
		List deleted_faces = Util.duplicate(deleted_vertex.get_faces());
		Vertex new_vertex = base_vertex;

		List edge_replace_list = new ArrayList();

		init_replacement(edge_replace_list,base_vertex);

		for(Iterator e=deleted_vertex.edges.iterator();e.hasNext();){

			Edge edge = (Edge)e.next();
			if(edge == short_edge) continue;

			Vertex the_other_vertex = edge.get_opposite_vertex(deleted_vertex);

			register_replacement(edge_replace_list,edge,new_vertex,the_other_vertex,dirty_edges);
		}

		for(Iterator e=deleted_faces.iterator();e.hasNext();){

			Face face = (Face)e.next();
			if(face == left_face || face == right_face) continue;

			working_mesh.add(replaced_face(face,edge_replace_list));
			working_mesh.remove(face);
		}

		working_mesh.remove(left_face);
		working_mesh.remove(right_face);
	}

	private static Face replaced_face_special(Face face,List edge_replace_list,Edge short_edge)
	{
		List edges = new ArrayList();
		for(int i=0;i<face.edges.length;i++){
			Edge edge = face.edges[i];
			if(edge == short_edge) continue;
			edges.add(get_corresponding_edge(edge,edge_replace_list));
		}
		return new Face(edges);
	}

	private static Face replaced_face(Face face,List edge_replace_list)
	{
		List edges = new ArrayList();
		for(int i=0;i<face.edges.length;i++){
			Edge edge = face.edges(i);
			edges.add(get_corresponding_edge(edge,edge_replace_list));
		}
		return new Face(edges);
	}

	/**
	 * Search is by identity and the first matching pair wins; unregistered edges come back
	 * unchanged.
	 */
	private static Edge get_corresponding_edge(Edge edge,List edge_replace_list)
	{
		for(Iterator e=edge_replace_list.iterator();e.hasNext();){
			Object[] objects = (Object[])e.next();
			Edge registered_edge = (Edge)objects[0];
			if(edge == registered_edge) return (Edge)objects[1];
		}
		return edge;
	}

	private static void init_replacement(List edge_replace_list,Vertex base_vertex)
	{
		for(Iterator e=base_vertex.edges.iterator();e.hasNext();){
			Edge edge = (Edge)e.next();
			Object[] new_objects = new Object[2];
			new_objects[0] = edge;
			new_objects[1] = edge;
			edge_replace_list.add(new_objects);
		}
	}

	/**
	 * Pairs are {old edge, replacement}. A replacement that already joins start and end is reused,
	 * so edges meeting the same far vertex merge, and returning right after the add keeps the
	 * iterator off the changed list. Otherwise a new edge goes to the mesh and to dirty_edges.
	 */
	private static void register_replacement(List edge_replace_list,Edge edge,Vertex start,Vertex end,List dirty_edges)
	{
		for(Iterator e=edge_replace_list.iterator();e.hasNext();){
			Object[] objects = (Object[])e.next();

			Edge new_edge = (Edge)objects[1];
			if(new_edge.contains(start) && new_edge.contains(end)){
				Object[] new_objects = new Object[2];
				new_objects[0] = edge;
				new_objects[1] = new_edge;
				edge_replace_list.add(new_objects);
				return;
			}
		}
		Edge new_edge = new Edge(start,end);
		working_mesh.add(new_edge);
		Object[] objects = new Object[2];
		objects[0] = edge;
		objects[1] = new_edge;
		edge_replace_list.add(objects);

		dirty_edges.add(new_edge);
	}
}
