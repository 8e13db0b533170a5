/*
 * Splits a mesh polyhedron into patches bounded by seam edges and flattens a patch into 2D.
 * Segmentation floods faces across non-seam edges from each unclaimed seed face, marking
 * face.patch, then copies the gathered faces into a fresh Polyhedron. The copy's vertices and
 * edges link back to their parents through child lists, and the copy is cut open along seams.
 * update_patches keeps existing patches in step after the parent mesh changes, and boundary
 * tracing yields a patch outline as pattern coordinates. apply lays out a patch's u,v by a planar
 * projection followed by a least-squares system built through Lscm calls.
 */
package sweater;

import VisualNumerics.math.DoubleMatrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pattern.DrawPanel;

import teddy.Edge;
import teddy.Face;
import teddy.PatchVertex;
import teddy.Polyhedron;
import teddy.Vector2;
import teddy.Vector3;
import teddy.Vertex;
import teddy.Vertex2D;

/**
 * All methods are static and share the static fields seedface_corresponding_polyhedron and
 * around_edges between calls.
 */
public class PatchGenerater{
	/**
	 * Marks a vertex as a stitch point when more than two of its edges are seams, e.g. where three
	 * seam lines meet; a seam line passing straight through a vertex gives two seam edges and no
	 * mark. The flag is only ever set here, never cleared, so marks from an earlier seam layout
	 * remain.
	 */
	public static void set_stitchPoint(Polyhedron h){
		for(int i=0;i<h.vertices.size();i++){
			Vertex v=(Vertex)h.vertices.get(i);
			int count=0;
			for(int j=0;j<v.edges.size();j++){
				Edge edge=(Edge)v.edges.get(j);
				if(edge.seam)count++;
			}
			if(count>2){
				v.stitchPoint=true;
			}
		}
	}
	/**
	 * Each loop takes the first unclaimed face, floods its patch and copies it, until
	 * find_next_seedface finds no face with a null patch; make_patch sets face.patch on every
	 * flooded face, so the loop ends once all faces of the model polyhedron and its direct
	 * children are claimed.
	 */
	public static List make_patches(Model model){
		List patches=new ArrayList();
		// Must run first: find_next_seedface treats any face with a null patch as unclaimed, so
		// stale patch marks from an earlier run would hide faces.
		initialize_for_make_patches(model);
		DrawPanel.connectores.clear();
		Face seedFace=find_next_seedface(model);
		while(seedFace!=null){
			List faces=new ArrayList();
			Polyhedron patch=new Polyhedron();
			make_patch(seedFace,patch,faces);
			// find_next_seedface stored this entry for this very seed face, so h is the polyhedron
			// (model or child) that owns the faces; its edge and vertex counts size the visited
			// arrays in create_polyhedron_from_faces.
			Polyhedron h=(Polyhedron)seedface_corresponding_polyhedron.get(seedFace);
			create_polyhedron_from_faces(patch,faces,h);
			patches.add(patch);
			seedFace=find_next_seedface(model);
		}
		return patches;
	}
	/**
	 * Resets the model polyhedron and each direct child, the same two levels find_next_seedface
	 * searches.
	 */
	private static void initialize_for_make_patches(Model model){
		Polyhedron h=model.getPolyhedron();
		initialize_for_make_patches_sub(h);
		for(int i=0;i<h.child_polyhedrons.size();i++){
			Polyhedron child=(Polyhedron)h.child_polyhedrons.get(i);
			initialize_for_make_patches_sub(child);
		}
	}
	/**
	 * Clears each face's owner and each edge's seam bookkeeping and child list, so get_patch_edge
	 * no longer finds child edges from earlier patches.
	 */
	private static void initialize_for_make_patches_sub(Polyhedron h){
		for(int i=0;i<h.faces.size();i++){
			Face face=(Face)h.faces.get(i);
			face.patch=null;
		}
		for(int i=0;i<h.edges.size();i++){
			Edge edge=(Edge)h.edges.get(i);
			edge.include_seam=null;
			edge.parent_edge=null;
			edge.child_edges=new ArrayList();
		}
	}
	
	/**
	 * Brings existing patches in line with a changed parent mesh: faces whose parent was disposed
	 * are dropped, each patch grows into unowned parent faces reachable across non-seam edges,
	 * empty patches are removed, and remaining unowned faces seed new patches.
	 */
	public static void update_patches(Model model){
		Debug.vertices_max=new ArrayList();
		Debug.vertices_min=new ArrayList();
		for(int i=0;i<model.patches.size();i++){
			Polyhedron patch=(Polyhedron)model.patches.get(i);
			List obsolute_faces=new ArrayList();
			for(int j=0;j<patch.faces.size();j++){
				Face face=(Face)patch.faces.get(j);
				// Dropped faces are kept in obsolute_faces because their vertices' uvs later seed
				// the uvs of new vertices.
				if(face.parent_face.disposed){
					obsolute_faces.add(face);
				}
			}
			for(int j=0;j<obsolute_faces.size();j++){
				Face obsolute_face=(Face)obsolute_faces.get(j);
				patch.remove(obsolute_face);
			}
			// Indexed by parent face index, so each parent face index must lie below
			// model.polyhedron's face count.
			boolean[] face_included=new boolean[model.polyhedron.faces.size()];
			for(int j=0;j<patch.faces.size();j++){
				Face face=(Face)patch.faces.get(j);
				face_included[face.parent_face.index]=true;
			}
			
			List new_faces=new ArrayList();
			// Fills Debug.vertices_max with centers of faces this patch owns but has not copied,
			// and Debug.vertices_min with centers of unowned faces.
			for(int j=0;j<model.polyhedron.faces.size();j++){
				Face face=(Face)model.polyhedron.faces.get(j);
				if(face.patch==patch && face_included[face.index]==false){
					new_faces.add(face);
					Debug.vertices_max.add(face.get_center());
				}
				else if(face.patch==null){
					Debug.vertices_min.add(face.get_center());
				}
			}
			
			// Floods from the parent of every kept patch face across non-seam edges, claiming only
			// parent faces with no owner; faces owned by another patch are never taken.
			new_faces=collect_adjacent_faces(patch);
			
			for(int j=0;j<new_faces.size();j++){
				Face parent_face=(Face)new_faces.get(j);
				// Each edge is reused from the parent edge's children when one already borders
				// this patch, otherwise created, so adjacent new faces share edges and vertices.
				Edge edge0=get_patch_edge(parent_face.edges[0],patch);
				Edge edge1=get_patch_edge(parent_face.edges[1],patch);
				Edge edge2=get_patch_edge(parent_face.edges[2],patch);
				Face face=new Face(edge0,edge1,edge2,patch);
				face.parent_face=parent_face;
				patch.faces.add(face);
			}
			// With no removed face, the faces the patch kept (those before the new ones) give the uvs.
			assign_uvs_to_new_vertices(patch,obsolute_faces.size()>0?obsolute_faces:patch.faces.subList(0,patch.faces.size()-new_faces.size()));
		}
		
		// Patches that lost all their faces are dropped here, before new patches are seeded.
		List updated_patches=new ArrayList();
		for(int i=0;i<model.patches.size();i++){
			Polyhedron patch=(Polyhedron)model.patches.get(i);
			if(patch.faces.size()!=0){
				updated_patches.add(patch);
			}else{
				System.out.println("remove empty patch (Segmentation.update_patches)");
			}
		}
		model.patches=updated_patches;
		
		seedface_corresponding_polyhedron=new HashMap();
		// Parent faces still unowned after the growth step, those no existing patch could reach
		// across non-seam edges, become new patches built as in make_patches.
		Face seedFace=find_next_seedface(model);
		while(true){
			System.out.println("seedFace"+seedFace);
			if(seedFace==null){
				break;
			}
			List faces=new ArrayList();
			Polyhedron patch=new Polyhedron();
			make_patch(seedFace,patch,faces);
			
			Polyhedron h=(Polyhedron)seedface_corresponding_polyhedron.get(seedFace);
			create_polyhedron_from_faces(patch,faces,h);
			model.patches.add(patch);
			seedFace=find_next_seedface(model);
		}
		for(int i=0;i<model.patches.size();i++){
			((Polyhedron)model.patches.get(i)).set_parameters();
		}
	}
	
	/**
	 * Counts edges lacking a face on one or both sides, i.e. edges on an open border; a closed
	 * mesh gives zero.
	 */
	static int count_boundary_edges(Polyhedron h){
		int count=0;
		for(int i=0;i<h.edges.size();i++){
			if(((Edge)h.edges.get(i)).left_face==null || ((Edge)h.edges.get(i)).right_face==null){
				count++;
			}
		}
		return count;
	}
	
	
	/**
	 * A child edge counts as this patch's copy when either of its faces belongs to patch, and is
	 * revived if disposed. Otherwise a new edge between the patch's copies of the endpoints is
	 * added, takes the parent's seam flag and is linked both ways with its parent, so the next
	 * lookup reuses it.
	 */
	static Edge get_patch_edge(Edge parent_edge,Polyhedron patch){
		for(int i=0;i<parent_edge.child_edges.size();i++){
			Edge edge=(Edge)parent_edge.child_edges.get(i);
			if(edge.left_face!=null && edge.left_face.patch==patch){
				if(edge.disposed)recover_edge_if_disposed(patch,edge);
				return edge;
			}else if(edge.right_face!=null && edge.right_face.patch==patch){
				if(edge.disposed)recover_edge_if_disposed(patch,edge);
				return edge;
			}
		}
		Vertex start=get_patch_vertex(parent_edge.start,patch);
		Vertex end=get_patch_vertex(parent_edge.end,patch);
		Edge new_edge=new Edge(start,end);
		
		patch.add(new_edge);
		new_edge.seam=parent_edge.seam;
		new_edge.parent_edge=parent_edge;
		parent_edge.child_edges.add(new_edge);
		
		return new_edge;
	}
	
	/**
	 * Re-adds a disposed edge to patch together with any disposed endpoint; an edge that is not
	 * disposed is left alone, so a second call changes nothing.
	 */
	static void recover_edge_if_disposed(Polyhedron patch,Edge edge){
		if(edge.disposed==false)return;
		patch.add(edge);
		edge.disposed=false;
		recover_vertex_if_disposed(patch,edge.start);
		recover_vertex_if_disposed(patch,edge.end);
	}
	static void recover_vertex_if_disposed(Polyhedron patch,Vertex v){
		if(v.disposed==false)return;
		v.disposed=false;
		patch.add(v);
	}
	
	/**
	 * Returns the child of parent_vertex already made for patch, reviving it if needed, or creates
	 * one positioned at the parent and inheriting its stitch flag. No u,v is set here;
	 * assign_uvs_to_new_vertices later fills vertices whose u and v are both zero.
	 */
	static Vertex get_patch_vertex(Vertex parent_vertex,Polyhedron patch){
		for(int i=0;i<parent_vertex.child_vertices.size();i++){
			PatchVertex v=(PatchVertex)parent_vertex.child_vertices.get(i);
			if(v.patch==patch){
				recover_vertex_if_disposed(patch,v);
				return v;
			}
		}
		
		PatchVertex new_v=new PatchVertex(parent_vertex,patch);
		patch.add(new_v);
		
		parent_vertex.child_vertices.add(new_v);
		new_v.position=parent_vertex;
		if(parent_vertex.stitchPoint){
			new_v.stitchPoint=true;
		}
		return new_v;
	}
	
	/**
	 * Growth happens in the parent mesh: the flood starts from the parent of each current patch
	 * face, and new_faces lists the claimed parent faces in discovery order.
	 */
	static List collect_adjacent_faces(Polyhedron patch){
		List new_faces=new ArrayList();
		for(int i=0;i<patch.faces.size();i++){
			Face face=(Face)patch.faces.get(i);
			propagate(face.parent_face,patch,new_faces);
		}
		return new_faces;
	}
	
	/**
	 * Depth-first flood across non-seam edges; a neighbour is taken only when it exists and has no
	 * patch, and it is marked before recursing, so each face is added once even around cycles.
	 */
	static void propagate(Face face,Polyhedron patch,List new_faces){
		for(int j=0;j<3;j++){
			Edge edge=face.edges[j];
			if(edge.seam==false){
				Face face2=edge.get_opposite_face(face);
				if(face2!=null && face2.patch==null){
					face2.patch=patch;
					new_faces.add(face2);
					propagate(face2,patch,new_faces);
				}
			}
		}
	}
	
	/**
	 * Every vertex whose u and v are both exactly zero is interpolated from the given faces,
	 * including one whose stored uv really is the origin.
	 */
	static void assign_uvs_to_new_vertices(Polyhedron patch,List obsolute_faces){
		for(int i=0;i<patch.vertices.size();i++){
			Vertex v=(Vertex)patch.vertices.get(i);
			if(v.u==0 && v.v==0){
				assign_uv_to_new_vertex(v,obsolute_faces);
			}
		}
	}
	// Interpolates the uv of v from the closest of the given faces by a least-squares fit in its plane.
	static void assign_uv_to_new_vertex(Vertex v,List obsolute_faces){
		// Picks the face whose center is nearest v; the list must not be empty, or face stays null
		// and face.get_vertex fails.
		Face face=null;
		double min=Double.MAX_VALUE;
		for(int i=0;i<obsolute_faces.size();i++){
			Face f=(Face)obsolute_faces.get(i);
			double d=Vertex.distance(f.get_center(),v);
			if(d<min){
				min=d;
				face=f;
			}
		}
		// Sets up A·x ≈ B with A's columns the edge vectors v0→v1 and v0→v2 and B the vector v0→v;
		// the normal equations AᵀA·x = AᵀB give v's coordinates in that edge basis after
		// projection onto the face plane.
		double A[][]=new double[3][2];
		double B[]=new double[3];
		Vertex v0=face.get_vertex(0);
		Vertex v1=face.get_vertex(1);
		Vertex v2=face.get_vertex(2);
		Vector3 vec01=new Vector3(v0,v1);
		Vector3 vec02=new Vector3(v0,v2);
		Vector3 vec=new Vector3(v0,v);
		
		A[0][0]=vec01.x;
		A[1][0]=vec01.y;
		A[2][0]=vec01.z;
		A[0][1]=vec02.x;
		A[1][1]=vec02.y;
		A[2][1]=vec02.z;
		B[0]=vec.x;
		B[1]=vec.y;
		B[2]=vec.z;
		double AT[][]=DoubleMatrix.transpose(A);
		double ATA[][]=DoubleMatrix.multiply(AT,A);
		double ATB[]=DoubleMatrix.multiply(AT,B);
		try{
			double coord[]=DoubleMatrix.solve(ATA,ATB);
			// The coordinates blend the corner uvs. Example: v0=(0,0,0) uv(0,0), v1=(1,0,0)
			// uv(1,0), v2=(0,1,0) uv(0,1), v=(0.5,0.5,2): AᵀA is the identity, AᵀB=(0.5,0.5), so v
			// gets uv (0.5,0.5) and the height 2 off the plane is dropped.
			v.u=v0.u+(v1.u-v0.u)*coord[0]+(v2.u-v0.u)*coord[1];
			v.v=v0.v+(v1.v-v0.v)*coord[0]+(v2.v-v0.v)*coord[1];
		}catch(Exception e){
			System.out.println(""+e);
		}
	}
	
	/**
	 * Copies the faces into patch with fresh vertices and edges, then cuts the copy open along
	 * seams. The patch fields are assigned only at the end, so any exception leaves the patch
	 * unchanged; the exception goes on to the caller.
	 */
	public static void create_polyhedron_from_faces(Polyhedron patch,List faces,Polyhedron h){
		try{
			h.set_parameters();
			// Collects each distinct edge of the faces once, in face order, keyed by parent edge
			// index.
			boolean[] visited=new boolean[h.edges.size()];
			List edges=new ArrayList();
			for(int i=0;i<faces.size();i++){
				Face face=(Face)faces.get(i);
				for(int j=0;j<3;j++){
					Edge edge=face.edges[j];
					if(!visited[edge.index]){
						visited[edge.index]=true;
						edges.add(edge);
					}
				}
			}
			// An end vertex whose index lies outside h's vertex count throws UncuttableException,
			// which the catch reports and rethrows.
			visited=new boolean[h.vertices.size()];
			List vertices=new ArrayList();
			for(int i=0;i<edges.size();i++){
				Edge edge=(Edge)edges.get(i);
				if(!visited[edge.start.index]){
					visited[edge.start.index]=true;
					vertices.add(edge.start);
				}
				if(edge.end.index<h.vertices.size()){
					if(!visited[edge.end.index]){
						visited[edge.end.index]=true;
						vertices.add(edge.end);
					}
				}else{
					throw new UncuttableException();
				}
			}
			// hash maps each parent vertex and each parent edge to its copy; each vertex copy
			// takes its parent's u,v and stitch flag and joins the parent's child list.
			HashMap hash=new HashMap();
			List new_vertices=new ArrayList();
			for(int i=0;i<vertices.size();i++){
				Vertex v=(Vertex)vertices.get(i);
				PatchVertex new_v=new PatchVertex(v,patch);
				new_v.position=v;
				v.child_vertices.add(new_v);
				if(v.stitchPoint)new_v.stitchPoint=true;
				new_v.u=v.u;
				new_v.v=v.v;
				hash.put(v,new_v);
				new_vertices.add(new_v);
			}
			List new_edges=new ArrayList();
			for(int i=0;i<edges.size();i++){
				Edge edge=(Edge)edges.get(i);
				Edge new_edge=new Edge((Vertex)hash.get(edge.start),(Vertex)hash.get(edge.end));
				new_edge.seam=edge.seam;
				new_edge.parent_edge=edge;
				edge.child_edges.add(new_edge);
				hash.put(edge,new_edge);
				new_edges.add(new_edge);
			}
			List new_faces=new ArrayList();
			for(int i=0;i<faces.size();i++){
				Face face=(Face)faces.get(i);
				// Each copy edge gets the new face on the same side, left or right, that the
				// parent edge held the parent face, so orientation carries over.
				Face new_face=new Face((Edge)hash.get(face.edges[0]),(Edge)hash.get(face.edges[1]),(Edge)hash.get(face.edges[2]),patch);
				new_face.parent_face=face;
				for(int j=0;j<3;j++){
					if(face.edges[j].left_face==face){
						new_face.edges[j].left_face=new_face;
					}else{
						new_face.edges[j].right_face=new_face;
					}
				}
				new_faces.add(new_face);
			}
			
			List seam_vertices=new ArrayList();
			
			// Seam edges with faces on both sides are split so each side gets its own edge.
			List new_new_edges=new ArrayList();
			for(int i=0;i<new_edges.size();i++){
				Edge edge=(Edge)new_edges.get(i);
				// Only an edge whose parent is a seam and which has faces on both sides in this
				// patch is split; a seam edge with one side empty is already on the border.
				if(!edge.parent_edge.seam || edge.left_face==null || edge.right_face==null){
					continue;
				}else{
					// The twin takes over the left face and that face's edge reference, while the
					// original keeps only the right face, so each becomes a border edge with one
					// face; both are listed as children of the same parent edge.
					Edge new_edge=new Edge(edge.start,edge.end);
					new_edge.parent_edge=edge.parent_edge;
					edge.parent_edge.child_edges.add(new_edge);
					
					new_edge.left_face=edge.left_face;
					edge.left_face=null;
					new_edge.left_face.replace_edge(edge,new_edge);
					
					if(!seam_vertices.contains(edge.start)){
						seam_vertices.add(edge.start);
					}
					if(!seam_vertices.contains(edge.end)){
						seam_vertices.add(edge.end);
					}
					new_new_edges.add(new_edge);
				}
			}
			Util.append(new_edges,new_new_edges);
			
			// Vertices touching more than two seam edges are split into one copy per fan between seams.
			for(int i=0;i<seam_vertices.size();i++){
				PatchVertex v=(PatchVertex)seam_vertices.get(i);
				List seams=new ArrayList();
				for(int j=0;j<v.edges.size();j++){
					Edge edge=(Edge)v.edges.get(j);
					if(edge.parent_edge.seam)seams.add(edge);
				}
				// Each walk starts at an unused seam edge at v, steps face by face around v
				// through get_next_edge and stops at the next seam edge, so each fan of faces
				// between two seams gets its own copy of v.
				if(seams.size()>2){
					while(seams.size()>0){
						Edge edge=(Edge)seams.get(0);
						seams.remove(edge);
						List visited_edges=new ArrayList();
						visited_edges.add(edge);
						// The walk starts on the one face the seam edge still has after splitting.
						Face face=edge.left_face!=null?edge.left_face:edge.right_face;
						while(true){
							if(face==null)System.out.println("face == null");
							if(v==null)System.out.println("v == null");
							if(edge==null)System.out.println("edge == null");
							// Returns null if face has no previous edge; the following dereference
							// then throws, and the outer catch ends the whole copy and passes it on.
							edge=get_next_edge(v,face,edge);
							visited_edges.add(edge);
							// Reaching a seam edge closes the fan; removing it from seams keeps it
							// from starting another walk.
							if(edge.parent_edge.seam){
								seams.remove(edge);
								// The copy shares v's position and stitch flag, and every edge
								// visited in this fan is rewired from v to it.
								PatchVertex new_v=new PatchVertex(v,patch);
								new_v.position=v.position;
								if(v.stitchPoint)new_v.stitchPoint=true;
								for(int j=0;j<visited_edges.size();j++){
									edge=(Edge)visited_edges.get(j);
									replace_vertex(edge,v,new_v);
								}
								new_vertices.add(new_v);
								
								break;
							}else{
								face=edge.get_opposite_face(face);
							}
						}
					}
					// v leaves the vertex list once its fans have their own copies.
					new_vertices.remove(v);
				}
			}
			patch.vertices=new_vertices;
			patch.edges=new_edges;
			patch.faces=new_faces;
			patch.set_parameters();
		}catch(Exception e){
			System.err.println("PatchGenerater can not create polyhedron from faces"+e);
			throw e;
		}
	}
	
	/**
	 * Returns the edge of face, other than edge, that meets v: the previous edge if it contains v,
	 * otherwise the next one. Example: in a face with edges (a,b), (b,c), (c,a) and v=a, starting
	 * from (a,b) yields (c,a) whichever neighbour holds it. Null when face has no previous edge.
	 */
	public static Edge get_next_edge(Vertex v,Face face,Edge edge){
		Edge prev_edge=face.get_prev_edge(edge);
		if(prev_edge==null){
			System.out.println("prev_edge == null");
			return null;
		}
		if(prev_edge.contains(v)){
			return prev_edge;
		}else{
			return face.get_next_edge(edge);
		}
	}
	/**
	 * Moves edge's start to new_v when it is v, and its end otherwise; the edge is appended to
	 * new_v.edges while v.edges is left as it was.
	 */
	public static void replace_vertex(Edge edge,Vertex v,Vertex new_v){
		if(edge.start==v){
			edge.start=new_v;
		}else{
			edge.end=new_v;
		}
		new_v.edges.add(edge);
	}
	
	
	/**
	 * Maps each seed face handed out to the polyhedron it came from; make_patches only adds
	 * entries, while update_patches replaces the map.
	 */
	static HashMap seedface_corresponding_polyhedron=new HashMap();
	/**
	 * Searches the model polyhedron first, then its direct children in order, returning the first
	 * face with no patch; null means every face on those two levels is claimed.
	 */
	public static Face find_next_seedface(Model model){
		Polyhedron h=model.getPolyhedron();
		Face face=find_next_seedface_sub(h);
		if(face==null){
			for(int i=0;i<h.child_polyhedrons.size();i++){
				Polyhedron child=(Polyhedron)h.child_polyhedrons.get(i);
				face=find_next_seedface_sub(child);
				if(face!=null){
					return face;
				}
			}
		}
		return face;
	}
	private static Face find_next_seedface_sub(Polyhedron h){
		for(int i=0;i<h.faces.size();i++){
			Face f=(Face)h.faces.get(i);
			if(f.patch==null){
				seedface_corresponding_polyhedron.put(f,h);
				return f;
			}
		}
		return null;
	}
	
	/**
	 * Seam edges met while flooding the current patch; an edge seen from two faces of the patch
	 * appears twice.
	 */
	public static List around_edges=new ArrayList();
	/**
	 * The list is restarted only when total_faces is empty, i.e. at the top call for each patch.
	 * Each face is marked with patch before recursing so none is visited twice; total_faces gets
	 * faces in depth-first order, and a missing neighbour across a non-seam edge is reported and
	 * skipped.
	 */
	public static void make_patch(Face seedface,Polyhedron patch,List total_faces){
		if(total_faces.isEmpty())around_edges=new ArrayList();
		
		seedface.patch=patch;
		
		total_faces.add(seedface);
		
		for(int i=0;i<seedface.edges.length;i++){
			Edge edge=seedface.edges[i];
			if(edge.seam==false){
				Face newface=edge.get_opposite_face(seedface);
				if(newface==null){
					System.out.println("null in make_patch");
					continue;
				}
				if(newface.patch==null){
					make_patch(newface,patch,total_faces);
				}
			}else{
				around_edges.add(edge);
			}
		}
	}
	/**
	 * Does nothing for a null model; otherwise replaces model.patches with a fresh segmentation.
	 */
	public static void segmentation(Model model){
		if(model==null){
			return;
		}
		model.patches=make_patches(model);
	}
	/**
	 * Converts each vertex to its pattern coordinate and copies the vertex's stitch flag onto it,
	 * keeping order, so a boundary loop stays a loop.
	 */
	public static List convert_Vertex2DList_from_VertexList(List points){
		List points2D=new ArrayList();
		for(int i=0;i<points.size();i++){
			Vertex v=(Vertex)points.get(i);
			Vertex2D texturecoord=v.getPatternCoord();
			texturecoord.setStitchPoint(v.stitchPoint);
			points2D.add(texturecoord);
		}
		
		return points2D;
	}
	
	public static List trace_boundary2D(Polyhedron h){
		List points=trace_boundary(h);
		return convert_Vertex2DList_from_VertexList(points);
	}
	/**
	 * Starts at the first border edge's start vertex and keeps moving along another border edge at
	 * the current vertex until it returns to the start edge. The patch needs a border edge, each
	 * vertex met needs a second one, and where more than two meet the first listed wins. Example:
	 * a lone triangle with edges (a,b), (b,c), (c,a) yields a, c, b.
	 */
	public static List trace_boundary(Polyhedron polyhedron){
		// A fresh visited array means only the first border edge is used as the start.
		boolean[] visited=new boolean[polyhedron.edges.size()];
		Edge start_edge=find_seed_edge(polyhedron,visited);
		
		List points=new ArrayList();
		Vertex prev_v=start_edge.start;
		Edge prev_edge=start_edge;
		while(true){
			points.add(prev_v);
			Edge next_edge=find_next_edge(prev_edge,prev_v);
			if(next_edge==start_edge)break;
			prev_v=next_edge.get_opposite_vertex(prev_v);
			prev_edge=next_edge;				
		}
		return points;
	}
	/**
	 * Takes the first edge at prev_v, other than prev_edge, that has a face missing on either
	 * side; null if there is none.
	 */
	public static Edge find_next_edge(Edge prev_edge,Vertex prev_v){
		for(int i=0;i<prev_v.edges.size();i++){
			Edge edge=(Edge)prev_v.edges.get(i);
			if(edge!=prev_edge){
				if(edge.left_face==null || edge.right_face==null){
					return edge;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the first unvisited border edge and marks it, so repeated calls with one array hand
	 * out different edges; null when none is left.
	 */
	public static Edge find_seed_edge(Polyhedron h,boolean[] visited){
		for(int i=0;i<h.edges.size();i++){
			Edge edge=(Edge)h.edges.get(i);
			if(edge.left_face==null || edge.right_face==null){
				if(!visited[edge.index]){
					visited[edge.index]=true;
					return edge;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Computes u,v for every vertex: project gives a starting layout and pins two vertices, then
	 * the Lscm calls run in the order their states need, namely context, parameters, system with
	 * variables, matrix rows, solve, copy-out and delete.
	 */
	public static void apply(Polyhedron polyhedron){
		project(polyhedron);
		int nb_vertices=polyhedron.vertices.size();
		Lscm.nlNewContext();
		// Uses the SUPERLU extension solver when it initializes; otherwise falls back to NL_CG
		// with the NL_PRECOND_JACOBI preconditioner.
		if(Lscm.nlInitExtension("SUPERLU")){
			Lscm.nlSolverParameteri(NL_SOLVER,NL_PERM_SUPERLU_EXT);
			System.out.println("Using SuperLU, cool !");
		}else{
			Lscm.nlSolverParameteri(NL_SOLVER,NL_CG);
			Lscm.nlSolverParameteri(NL_PRECONDITIONER,NL_PRECOND_JACOBI);
			System.out.println("Using Jacobi pre-conditioned conjugate gradient");
		}
		// Two unknowns per vertex, u at 2·index and v at 2·index+1, solved in the least-squares
		// sense with an iteration cap of five per vertex, e.g. 500 for 100 vertices.
		Lscm.nlSolverParameteri(NL_NB_VARIABLES,2*nb_vertices);
		Lscm.nlSolverParameteri(NL_LEAST_SQUARES,NL_TRUE);
		Lscm.nlSolverParameteri(NL_MAX_ITERATIONS,nb_vertices*5);
		Lscm.nlSolverParameterd(NL_THRESHOLD,1.0e-10);
		Lscm.nlBegin(NL_SYSTEM);
		// Must precede the matrix rows: mesh_to_solver renumbers vertex.index to the list position
		// the rows use, and reads u,v before project_triangle overwrites them face by face.
		mesh_to_solver(polyhedron);
		Lscm.nlBegin(NL_MATRIX);
		setup_lscm(polyhedron);
		Lscm.nlEnd(NL_MATRIX);
		Lscm.nlEnd(NL_SYSTEM);
		System.out.println("Solving...");
		Lscm.nlSolve();
		solver_to_mesh(polyhedron);
		Lscm.nlDeleteCurrentContext();
	}
	static void setup_lscm(Polyhedron p){
		
		for(int i=0;i<p.faces.size();i++){
			Face face=(Face)p.faces.get(i);
			setup_lscm(face);
		}
	}
	static void setup_lscm(Face face){
		setup_conformal_map_relations(face);
	}
	/**
	 * Lays the triangle flat in its own frame: x along p0→p1, z the unit normal, y = z × x.
	 * Example: p0=(0,0,0), p1=(2,0,0), p2=(0,1,0) give (0,0), (2,0), (0,1). The results overwrite
	 * u,v on vertices shared with neighbouring faces.
	 */
	static void project_triangle(Face face){
		Vertex p0=face.get_vertex(0);
		Vertex p1=face.get_vertex(1);
		Vertex p2=face.get_vertex(2);
		
		Vector3 x=Vertex.subtract(p1,p0);
		x.normalize();
		Vector3 p02=Vertex.subtract(p2,p0);
		Vector3 z=Vertex.cross_product(x, p02);
		
		z.normalize();
		Vector3 y=Vertex.cross_product(z,x);
		
		Vertex originalPoint=p0;
		Vector3 v1=Vertex.subtract(p1, originalPoint);
		Vector3 v2=Vertex.subtract(p2,originalPoint);
		
		p0.u=0f;
		p0.v=0f;
		p1.u=v1.length();
		p1.v=0f;
		p2.u=Vertex.dot_product(v2,x);
		p2.v=Vertex.dot_product(v2,y);
	}
	/**
	 * Adds two rows per face. With the project_triangle example, a=2, b=0, c=0, d=1, the rows are
	 * −2u0 −v0 +v1 +2u2 and u0 −2v0 −u1 +2v2, both zero at the flat layout u0=v0=0, u1=2, v1=0,
	 * u2=0, v2=1.
	 */
	static void setup_conformal_map_relations(Face face){
		project_triangle(face);
		Vertex v0=face.get_vertex(0);
		Vertex v1=face.get_vertex(1);
		Vertex v2=face.get_vertex(2);
		Vector2 z01=new Vector2(v1.u-v0.u,v1.v-v0.v);
		Vector2 z02=new Vector2(v2.u-v0.u,v2.v-v0.v);
		double a=z01.x;
		double b=z01.y;
		double c=z02.x;
		double d=z02.y;
		// project_triangle sets both p0.v and p1.v to 0, so b comes out 0 and the coefficients
		// below assume it; a face with nonzero b adds no rows.
		if(b!=0){
			System.out.println("error : b!=0 ");
			return;
		}
		int id0=v0.index;
		int id1=v1.index;
		int id2=v2.index;
		int u0_id=2*id0;
		int v0_id=2*id0+1;
		int u1_id=2*id1;
		int v1_id=2*id1+1;
		int u2_id=2*id2;
		int v2_id=2*id2+1;
		Lscm.nlBegin(NL_ROW);
		Lscm.nlCoefficient(u0_id,-a+c);
		Lscm.nlCoefficient(v0_id,b-d);
		Lscm.nlCoefficient(u1_id,-c);
		Lscm.nlCoefficient(v1_id,d);
		Lscm.nlCoefficient(u2_id,a);
		Lscm.nlEnd(NL_ROW);
		Lscm.nlBegin(NL_ROW);
		Lscm.nlCoefficient(u0_id,-b+d);
		Lscm.nlCoefficient(v0_id,-a+c);
		Lscm.nlCoefficient(u1_id,-d);
		Lscm.nlCoefficient(v1_id,-c);
		Lscm.nlCoefficient(v2_id,a);
		Lscm.nlEnd(NL_ROW);
	}
	
	/**
	 * Copies the solved values back with the same 2·index layout, so vertex.index must still hold
	 * the numbering mesh_to_solver gave.
	 */
	static void solver_to_mesh(Polyhedron p){
		
		for(int i=0;i<p.vertices.size();i++){
			Vertex it=p.vertices(i);
			it.u=Lscm.nlGetVariable(2*it.index);
			it.v=Lscm.nlGetVariable(2*it.index+1);
		}
	}
	/**
	 * Numbers vertices by list position and loads current u,v as starting values; both variables
	 * of a fixed vertex are locked, so the two vertices pinned by project keep their projected
	 * u,v.
	 */
	static void mesh_to_solver(Polyhedron p){
		for(int i=0;i<p.vertices.size();i++){
			Vertex it=p.vertices(i);
			it.index=i;
			Lscm.nlSetVariable(2*it.index,it.u);
			Lscm.nlSetVariable(2*it.index+1,it.v);
			if(it.fixed){
				System.out.println("fixed");
				Lscm.nlLockVariable(2*it.index);
				Lscm.nlLockVariable(2*it.index+1);
			}
		}
	}

	static double f_min(double m, double n){
		if(m<n){
			return m;
		}else{
			return n;
		}
	}
	static double f_max(double m,double n){
		if(m>n){
			return m;
		}else{
			return n;
		}
	}
	/**
	 * V3 is the axis with the smallest bounding-box extent, with ties going to x and then y; V1
	 * and V2 are the other two axes. Example: extents dx=5, dy=1, dz=3 give V3 = y, u from x and v
	 * from z. u is negated when the center face's normal does not point along V3, and only the
	 * vertices with smallest and largest u end up fixed.
	 */
	static void project(Polyhedron p){
		double xmin=Double.MAX_VALUE, ymin=Double.MAX_VALUE, zmin=Double.MAX_VALUE;
		double xmax=-Double.MAX_VALUE, ymax=-Double.MAX_VALUE, zmax=-Double.MAX_VALUE;
		for(int i=0;i<p.vertices.size();i++){
			Vertex v=p.vertices(i);
			xmin=f_min(v.x,xmin);
			ymin=f_min(v.y,ymin);
			zmin=f_min(v.z,zmin);
			xmax=f_max(v.x,xmax);
			ymax=f_max(v.y,ymax);
			zmax=f_max(v.z,zmax);
		}
		double dx=xmax-xmin;
		double dy=ymax-ymin;
		double dz=zmax-zmin;
		Vector3 V1=new Vector3();
		Vector3 V2=new Vector3();
		Vector3 V3=new Vector3();
		//上記V1, V2を平面射影のベクトルとする。
		//V3は重心の法線ベクトルでその投影面となる。
		if(dx<=dy && dx<=dz){
			V1=new Vector3(0.0,1.0,0.0);
			V2=new Vector3(0.0,0.0,1.0);
			V3=new Vector3(1.0,0.0,0.0);
		}
		else if (dy<=dx && dy<=dz) {
			V1=new Vector3(1.0,0.0,0.0);
			V2=new Vector3(0.0,0.0,1.0);
			V3=new Vector3(0.0,1.0,0.0);
		}
		else if (dz<=dx && dz<=dy){
			V1=new Vector3(1.0,0.0,0.0);
			V2=new Vector3(0.0,1.0,0.0);
			V3=new Vector3(0.0,0.0,1.0);
		}
		Vertex vxmin=new Vertex();
		double umin=Double.MAX_VALUE;
		Vertex vxmax=new Vertex();
		double umax=-Double.MAX_VALUE;
		for(int i=0;i<p.vertices.size();i++) {
			Vertex vertex=p.vertices(i);
			vertex.fixed=false;
			Face centerFace=p.get_center_face();
			double w=Vertex.dot_product(centerFace.normal,V3);			
				if(w>0.0){
					vertex.u=Vertex.dot_product(vertex, V1);
				}else{
					vertex.u=-Vertex.dot_product(vertex, V1);
				}
			vertex.v=Vertex.dot_product(vertex, V2);
			if(vertex.u<umin){
				umin=vertex.u;
				vxmin=vertex;
			}
			if(vertex.u>umax){
				umax=vertex.u;
				vxmax=vertex;
			}
		}
		vxmin.fixed=true;
		vxmax.fixed=true;
	}
	
	final int NL_RIGHT_HAND_SIDE=0x0500;
	final int NL_ROW_SCALING=0x0501;
	
	/**
	 * Tags for Lscm.nlBegin and nlEnd: apply opens NL_SYSTEM then NL_MATRIX, and each equation of
	 * setup_conformal_map_relations sits in its own NL_ROW.
	 */
	static final int NL_SYSTEM=0;
	static final int NL_MATRIX=1;
	static final int NL_ROW=2;
	public static final int NL_STATE_INITIAL=0;
	public static final int NL_STATE_SYSTEM=1;
	public static final int NL_STATE_MATRIX=2;	
	public static final int NL_STATE_ROW=3;
	public static final int NL_STATE_MATRIX_CONSTRUCTED=4;
	public static final int NL_STATE_SYSTEM_CONSTRUCTED=5;
	public static final int NL_STATE_SOLVED=6;
	
	static final int NL_FALSE=0;
	static final int NL_TRUE=1;
	
	static final int NL_FUNC_SOLVER=0x0600;
	final int NL_FUNC_MATRIX=0x0601;
	final int NL_FUNC_PRECONDITIONER=0x0602;
	
	/* nlSolverParameter* Parameters */
	static final int NL_SOLVER=0x100;
	/**
	 * Parameter names for nlSolverParameteri and nlSolverParameterd; apply sets the solver,
	 * variable count, least-squares flag, iteration cap, threshold and, for the fallback, the
	 * preconditioner.
	 */
	static final int NL_NB_VARIABLES=0x101;
	static final int NL_LEAST_SQUARES=0x102;
	static final int NL_MAX_ITERATIONS=0x103;
	static final int NL_THRESHOLD=0x104;
	static final int NL_OMEGA=0x105;
	static final int NL_SYMMETRIC=0x106;
	static final int NL_USED_ITERATIONS=0x107;
	static final int NL_ERROR=0x108;
	static final int NL_INNER_ITERATIONS=0x109;
	static final int NL_ELAPSED_TIME=0x10a;
	static final int NL_PRECONDITIONER=0x10b;	
	/* nlSolverParameteri() argument */
	static final int NL_CG=0x200;
	static final int NL_BICGSTAB=0x201;
	static final int NL_GMRES=0x202;
	//----------Extensions---------------
	static final int NL_SUPERLU_EXT=0x210;
	/**
	 * Solver apply selects when the SUPERLU extension initializes.
	 */
	static final int NL_PERM_SUPERLU_EXT=0x211;
	static final int NL_SYMMETRIC_SUPERLU_EXT=0x212;
	//-----------------------------------
	static final int NL_SOLVER_USER=0x213;
	
	/**
	 * Preconditioner codes; apply passes NL_PRECOND_JACOBI together with the NL_CG fallback.
	 */
	public static final int NL_PRECOND_NONE=0;
	static final int NL_PRECOND_JACOBI=0x300;
	static final int NL_PRECOND_SSOR=0x301;

	static final int NL_PRECOND_USER=0x303;
	
	static final int NL_NORMALIZE_ROWS=0x400;

}
