/*
 * Holds a mesh as three lists of vertices, edges and faces, plus a tree of child polyhedrons, and
 * keeps the links between them consistent. Meshes come from a flat coordinate and triangle-index
 * array, from ready-made lists, or from deep copies. Copies rebuild their links through
 * renew_network and can record old-to-new maps so that patch children can be re-attached to the
 * copied parent. Removal cascades from a face to its edges and then to their vertices. Callers run
 * set_parameters after building or copying to renumber the elements and recompute normals.
 */
package teddy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pattern.Piece;

import sweater.TmpCamera;

public class Polyhedron{

    public List vertices=new ArrayList();//all the vertices
    public List edges=new ArrayList();//all the edges
    public List faces=new ArrayList();//all the faces
    public Piece piece=null;// the piece that owns this polyhedron.
    public List child_polyhedrons=new ArrayList();
    public Polyhedron parent;
    double unit_length;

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
     * The index is the list size after the add, so the first vertex added gets 1, while
     * set_indices numbers from 0.
     */
    public void add(Vertex vertex){
	vertices.add(vertex);
	vertex.index=vertices.size();
    }
    
    public void add(Edge edge){
	edges.add(edge);
	edge.index=edges.size();
    }
    
    public void add(Face face){
	faces.add(face);
	face.index=faces.size();
    }

    /**
     * Appends references to p's own elements, not copies, and leaves their index fields unchanged.
     */
    public void addAll(Polyhedron p){
	faces.addAll(p.faces);
	edges.addAll(p.edges);
	vertices.addAll(p.vertices);
    }
    
    /**
     * Removes from the end backwards, which leaves all three lists empty.
     */
    public void removeAll(){
	for(int i=vertices.size()-1;i>=0;i--)vertices.remove(i);
	for(int i=edges.size()-1;i>=0;i--)edges.remove(i);
	for(int i=faces.size()-1;i>=0;i--)faces.remove(i);
    }
    
    /**
     * Only marks the vertex as disposed; its edges are left as they are.
     */
    public void remove(Vertex vertex){
	vertices.remove(vertex);
	vertex.disposed=true;
    }
    
    /**
     * Unlinks the edge from both endpoints and drops any endpoint that is left with no edges, so
     * removing a whole face chain can also remove vertices.
     */
    public void remove(Edge edge){
	edges.remove(edge);
	edge.disposed=true;

	edge.start.remove_edge(edge);
	if(edge.start.edges.size()==0){
	    remove(edge.start);
	}

	edge.end.remove_edge(edge);
	if(edge.end.edges.size()==0){
	    remove(edge.end);
	}
    }
    
    /**
     * Each edge forgets this face, and an edge that then has neither a left nor a right face is
     * removed, which in turn may remove its vertices.
     */
    public void remove(Face face){
	faces.remove(face);
	face.disposed=true;
	for(int i=0;i<face.edges.length;i++){
	    Edge edge=face.edges[i];
	    edge.remove_face(face);
	    if(edge.left_face==null && edge.right_face==null){
		remove(edge);
	    }
	}
    }




    
    public Polyhedron(){
    }

    /**
     * vs holds one x,y,z row per vertex, and each three entries of indices form one triangle;
     * leftover entries are ignored, because length/3 rounds down.
     */
    public Polyhedron(double[][] vs,int[] indices){
	this();
	for(int i=0;i<vs.length;i++){
	    vertices.add(new Vertex(vs[i][0],vs[i][1],vs[i][2]));
	}
	for(int i=0;i<indices.length/3;i++){
	    // Triangles that share a pair of vertices receive the same Edge object through get_edge,
	    // which is how neighbouring faces become linked.
	    Edge edge0=get_edge(indices[i*3+0],indices[i*3+1]);
	    Edge edge1=get_edge(indices[i*3+1],indices[i*3+2]);
	    Edge edge2=get_edge(indices[i*3+2],indices[i*3+0]);
	    faces.add(new Face(edge0,edge1,edge2));
	}
	// Vertices and edges were added without add(), so their indices are set here by set_indices,
	// along with the normals.
	set_parameters();
    }


    /**
     * Looks for an existing edge through v0's own edges, so the cost depends on that vertex's
     * edges rather than on the whole list.
     */
    public Edge get_edge(int n0,int n1){
	//clasify vertices.
	Vertex v0=(Vertex)vertices.get(n0);
	Vertex v1=(Vertex)vertices.get(n1);
	//check
	Edge edge=v0.get_common_edge(v1);
	if(edge!=null)return edge;
	
	edge=new Edge(v0,v1);
	edges.add(edge);
	return edge;
    }


    /**
     * Scans every edge and matches either direction; on a miss it creates the edge and adds it
     * with add().
     */
    public Edge get_edge(Vertex v0,Vertex v1){
	for(int i=0;i<edges.size();i++){
	    Edge edge=edges(i);
	    if(edge.contains(v0)&&edge.contains(v1)){
		return edge;
	    }
	}
	Edge new_edge=new Edge(v0,v1);
	add(new_edge);
	return new_edge;
    }

    public void set_indices(){
	for(int i=0;i<vertices.size();i++){
	    ((Vertex)vertices.get(i)).index=i;
	}
	for(int i=0;i<edges.size();i++){
	    ((Edge)edges.get(i)).index=i;
	}
	for(int i=0;i<faces.size();i++){
	    ((Face)faces.get(i)).index=i;
	}
    }

    /**
     * Merges input vertices whose coordinates are exactly equal, keeping the first one, and remaps
     * the indices; this polyhedron is not changed. For example, rows A, B, A with indices [0,1,2]
     * give rows A, B and indices [0,1,0].
     */
    public Object[] stitch(double[][] vertices,int[] indices){
	List new_vertices=new ArrayList();
	int[] old_to_new=new int[vertices.length];
	for(int i=0;i<vertices.length;i++){
	    double[] v=vertices[i];
	    int index=-1;
	    for(int j=0;j<new_vertices.size();j++){
		double[] u=(double[])new_vertices.get(j);
		if(v[0]==u[0]&&v[1]==u[1]&&v[2]==u[2]){
		    index=j;
		    break;
		}
	    }
	    if(index==-1){
		index=new_vertices.size();
		new_vertices.add(v);
	    }
	    old_to_new[i]=index;
	}
	// The result rows are the input row arrays themselves, not copies.
	vertices=new double[new_vertices.size()][3];
	for(int i=0;i<new_vertices.size();i++){
	    vertices[i]=(double[])new_vertices.get(i);
	}
	int[] new_indices=new int[indices.length];
	for(int i=0;i<indices.length;i++){
	    new_indices[i]=old_to_new[indices[i]];
	}
	indices=new_indices;
	// The result array holds the merged double[][] at 0 and the remapped int[] at 1.
	Object[] result={vertices,indices};
	return result;
    }

    public int get_seams_size(){
	int size=0;
	for(int i=0;i<edges.size();i++){
	    Edge edge=(Edge)edges.get(i);
	    if(edge.seam)size++;
	}
	return size;
    }

    /**
     * Matches by exact coordinate equality, not by object identity.
     */
    public boolean include_vertex(Vertex v){
	for(int i=0;i<vertices.size();i++){
	    Vertex vertex=(Vertex)vertices.get(i);
	    if(vertex.x==v.x&&vertex.y==v.y&&vertex.z==v.z){
		return true;
	    }
	}
	return false;
    }
    
    /**
     * Matches by identity only.
     */
    public boolean contains(Face face){
	for(int i=0;i<faces.size();i++){
	    if(faces(i)==face)return true;
	}
	return false;
    }
    public Vertex get_center_vertex(){
	Vertex center=new Vertex(0,0,0);
	for(int i=0;i<vertices.size();i++){
	    Vertex vertex=(Vertex)vertices.get(i);
	    center.add(vertex);
	}
	center.multiply(1.0/(double)vertices.size());
	return center;
    }

    /**
     * Ties keep the first vertex found, because the test is strict. With no vertices, a fresh
     * Vertex is returned instead.
     */
    private Vertex get_nearist_vertex(Vertex v){
	double min=Double.MAX_VALUE;
	Vertex nearist_vertex=new Vertex();
	for(int i=0;i<vertices.size();i++){
	    Vertex vertex=(Vertex)vertices.get(i);
	    double d=vertex.distance(vertex,v);
	    if(d < min){
		min=d;
		nearist_vertex=vertex;
	    }
	}
	return nearist_vertex;
    }
    


    //    return the index.
    public int get_center_index_of_vertex(){
        Vertex center=new Vertex(0,0,0);
        for(int i=0;i<vertices.size();i++){
            Vertex vertex=(Vertex)vertices.get(i);
            center.add(vertex);
        }
        center.multiply(1.0/(double)vertices.size());
        return get_nearist_index_of_vertex(center);
    }

    private int get_nearist_index_of_vertex(Vertex v){
        double min=Double.MAX_VALUE;
        int nearist_index=-1;
        for(int i=0;i<vertices.size();i++){
            Vertex vertex=(Vertex)vertices.get(i);
            double d=vertex.distance(vertex,v);
            if(d < min){
                min=d;
                nearist_index=i;
            }
        }
        return nearist_index;
    }




    


    public Vertex get_center(){
	Vertex center=new Vertex(0,0,0);
	for(int i=0;i<vertices.size();i++){
	    Vertex vertex=(Vertex)vertices.get(i);
	    center.add(vertex);
	}
	center.multiply(1.0/(double)vertices.size());
	return center;
    }

    public void move_all(Vector3 vec){
	for(int i=0;i<vertices.size();i++){
	    vertices(i).add(vec);
	}
    }
    
    /**
     * Picks the face whose center lies closest to the vertex mean. If there are no faces, a new
     * empty Face is returned.
     */
    public Face get_center_face(){
	Vertex center=new Vertex(0,0,0);
	Face returnFace=new Face();
	for(int i=0;i<vertices.size();i++){
	    Vertex vertex=(Vertex)vertices.get(i);
	    center.add(vertex);
	}
	center.multiply(1.0/(double)vertices.size());
	double min=Double.MAX_VALUE;
	for(int i=0;i<faces.size();i++){
	    Face face=(Face)faces.get(i);
	    Vertex face_center=face.get_center();
	    double d=center.distance(center,face_center);
	    if(d < min){
		min=d;
		returnFace=face;
	    }
	}
	return returnFace;
    }



    /**
     * Renumbers first; set_parameters_fast alone recomputes face normals and then vertex normals
     * without touching indices.
     */
    public void set_parameters(){
	set_indices();
	set_parameters_fast();
    }

    public void set_parameters_fast(){
	for(int i=0;i<faces.size();i++){
	    faces(i).set_normal();
	}
	for(int i=0;i<vertices.size();i++){
	    vertices(i).set_normal();
	}
    }
    
    
    /**
     * Writes problems to stderr and does not throw. An edge lacking a face skips its other checks.
     */
    void check_edges(){
	for(int i=0;i<edges.size();i++){
	    Edge edge=(Edge)edges.get(i);
	    if(edge.left_face==null||edge.right_face==null){
		System.err.println("edge does not have two polygons");
		continue;
	    }
	    if((!edge.left_face.contains(edge))||(!edge.right_face.contains(edge)) ){
		System.err.println("edge is not consistent 0");
	    }
	    if((!edge.start.edges.contains(edge))||(!edge.end.edges.contains(edge)) ){
		System.err.println("edge is not consistent 1");
	    }
	}
    }
    private void check_faces(){
	System.out.println("check_faces");
	for(int i=0;i<faces.size();i++){
	    Face face=(Face)faces.get(i);
	    if(face.edges.length!=3)System.err.println("check face");
	    for(int j=0;j<3;j++){
		Edge edge=face.edges[j];
		if(edge.left_face!=face && edge.right_face!=face){
		    System.err.println("face is not consistent");
		}
	    }
	}
    }
    /**
     * Checks that every edge has two faces and that each edge, face and vertex that refer to one
     * another do so in both directions.
     */
    public void check_consistent(){
	check_edges();
	check_faces();
    }


    /**
     * Derives the facing from the first vertex and its normal alone, so the list must not be
     * empty.
     */
    public void apply_texture_coord(TmpCamera camera){
	Vertex v=(Vertex)vertices.get(0);
	boolean front_facing=camera.front_facing(v,v.normal);
	apply_texture_coord(camera,front_facing);
    }
    

    public void apply_texture_coord(TmpCamera camera,boolean front_facing){
	for(int i=0;i<vertices.size();i++){
	    Vertex v=(Vertex)vertices.get(i);
	    Vertex2D texcoord=camera.local_coords_to_screen_coords(v);
	    if(front_facing){
		v.setTextureCoord(texcoord.x,-texcoord.y);
	    }else{
		// Back-facing meshes mirror x about 512, so x=100 becomes 412; y is negated in both cases.
		v.setTextureCoord(512-texcoord.x,-texcoord.y);
	    }
	}
    }




    
    public boolean reversed=false;

    
    //temporary lists, turned into the vertex, edge and face lists by postprocess_list_to_array.
    protected transient LinkedList
	tmp_polygons,
	_vertices,
	_edges,
	_polygons;
    
    //translate list to array.
    protected void postprocess_list_to_array(){
	// Fresh lists replace the old ones, so any reference to the previous lists held elsewhere
	// keeps its old contents.
	vertices=new ArrayList();
	edges=new ArrayList();
	faces=new ArrayList();
	for(int i=0;i<_vertices.size();i++){
	    vertices.add((Vertex)_vertices.get(i));
	}
	for(int i=0;i<_edges.size();i++){
	    edges.add((Edge)_edges.get(i));
	}
	for(int i=0;i<_polygons.size();i++){
	    faces.add((Face)_polygons.get(i));
	}
	set_parameters();
    }


    /**
     * piece, parent, unit_length, reversed and connections keep their default values in the clone,
     * and children are copied recursively.
     */
    public Polyhedron copy(){
	Polyhedron clone=new Polyhedron();

	clone.vertices=new ArrayList();
	for(int i=0;i<vertices.size();i++){
	    clone.vertices.add(((Vertex)vertices.get(i)).copy());
	}
	clone.edges=new ArrayList();
	for(int i=0;i<edges.size();i++){
	    clone.edges.add(((Edge)edges.get(i)).copy());
	}

	clone.faces=new ArrayList();
	for(int i=0;i<faces.size();i++){
	    clone.faces.add(((Face)faces.get(i)).copy());
	}

	// Every element is copied before any renew_network call, so those calls run only after all
	// copies exist.
	for(int i=0;i<vertices.size();i++){
	    ((Vertex)clone.vertices.get(i)).renew_network();
	}
	for(int i=0;i<edges.size();i++){
	    ((Edge)clone.edges.get(i)).renew_network();
	}
	for(int i=0;i<faces.size();i++){
	    ((Face)clone.faces.get(i)).renew_network();
	}

	for(int i=0;i<child_polyhedrons.size();i++){
	    Polyhedron child
		=((Polyhedron)child_polyhedrons.get(i)).copy();
	    clone.child_polyhedrons.add(child);
	}

	clone.set_parameters();
	return clone;
    }




    /**
     * The three maps are filled with old-to-new pairs, and the same maps are passed down to the
     * children, so they collect entries for the whole tree.
     */
    public Polyhedron copy(
	HashMap vertices_old_and_new,
	HashMap edges_old_and_new,
	HashMap faces_old_and_new
	){
	Polyhedron clone=new Polyhedron();

	clone.vertices=new ArrayList();
	for(int i=0;i<vertices.size();i++){
	    Vertex old_vertex=vertices(i);
	    Vertex new_vertex=old_vertex.copy();
	    // Fresh child lists mean the copy starts with no patch children; copy_for_patch appends to
	    // these lists.
	    new_vertex.child_vertices=new ArrayList();
	    clone.vertices.add(new_vertex);
	    vertices_old_and_new.put(old_vertex,new_vertex);
	}
	clone.edges=new ArrayList();
	for(int i=0;i<edges.size();i++){
	    Edge old_edge=edges(i);
	    Edge new_edge=old_edge.copy();
	    new_edge.child_edges=new ArrayList();
	    clone.edges.add(new_edge);
	    edges_old_and_new.put(old_edge,new_edge);
	}
	clone.faces=new ArrayList();
	for(int i=0;i<faces.size();i++){
	    Face old_face=faces(i);
	    Face new_face=old_face.copy();
	    clone.faces.add(new_face);
	    faces_old_and_new.put(old_face,new_face);
	}

	for(int i=0;i<vertices.size();i++){
	    ((Vertex)clone.vertices.get(i)).renew_network();
	}
	for(int i=0;i<edges.size();i++){
	    ((Edge)clone.edges.get(i)).renew_network();
	}
	for(int i=0;i<faces.size();i++){
	    ((Face)clone.faces.get(i)).renew_network();
	}

	clone.set_parameters();

	for(int i=0;i<child_polyhedrons.size();i++){
	    Polyhedron child=(Polyhedron)child_polyhedrons.get(i);
	    clone.child_polyhedrons.add(child.copy(
	        vertices_old_and_new,
	        edges_old_and_new,
	        faces_old_and_new
	    ));
	}

	return clone;
    }

    /**
     * Each vertex must be a PatchVertex. The maps must already hold every patch vertex's position
     * and every edge's parent_edge, as copy with maps records them, or the child_edges access
     * fails.
     */
    public Polyhedron copy_for_patch(
	HashMap vertices_old_and_new,
	HashMap edges_old_and_new,
	HashMap faces_old_and_new
	){
	Polyhedron clone=new Polyhedron();

	clone.vertices=new ArrayList();
	for(int i=0;i<vertices.size();i++){
	    PatchVertex patchVertex=(PatchVertex)vertices.get(i);
	    Vertex new_vertex=(Vertex)vertices_old_and_new.get(patchVertex.position);
	    PatchVertex new_patchVertex=new PatchVertex(new_vertex,clone);
	    new_patchVertex.position=new_vertex;
	    // The new patch vertex keeps the old vertex's edges list object until renew_network runs.
	    new_patchVertex.edges=patchVertex.edges;
	    new_patchVertex.u=patchVertex.u;
	    new_patchVertex.v=patchVertex.v;
	    new_patchVertex.normal=patchVertex.normal;
	    new_patchVertex.patch=clone;
	    
	    new_vertex.child_vertices.add(new_patchVertex);
	    // The old patch vertex is linked forward to its copy.
	    patchVertex.child=new_patchVertex;
	    clone.vertices.add(new_patchVertex);
	}
	clone.edges=new ArrayList();
	for(int i=0;i<edges.size();i++){
	    Edge new_patch_edge=edges(i).copy();
	    new_patch_edge.parent_edge=(Edge)edges_old_and_new.get(new_patch_edge.parent_edge);
	    new_patch_edge.parent_edge.child_edges.add(new_patch_edge);
	    clone.edges.add(new_patch_edge);
	}
	clone.faces=new ArrayList();
	for(int i=0;i<faces.size();i++){
	    Face new_patch_face=faces(i).copy();
	    // An unmapped parent face becomes null here without an immediate error.
	    new_patch_face.parent_face=(Face)faces_old_and_new.get(new_patch_face.parent_face);
	    new_patch_face.patch=clone;
	    clone.faces.add(new_patch_face);
	}
	for(int i=0;i<vertices.size();i++){
	    ((Vertex)clone.vertices.get(i)).renew_network();
	}
	for(int i=0;i<edges.size();i++){
	    ((Edge)clone.edges.get(i)).renew_network();
	}
	for(int i=0;i<faces.size();i++){
	    ((Face)clone.faces.get(i)).renew_network();
	}
	clone.set_parameters();
	return clone;
    }


    /**
     * Copies references only; indices and normals stay unset until set_parameters is called.
     */
    Polyhedron(
	List _vertices,
	List _edges,
	List _polygons
	){
	this();
	for(int i=0;i<_vertices.size();i++){
	    vertices.add((Vertex)_vertices.get(i));
	}
	for(int i=0;i<_edges.size();i++){
	    edges.add((Edge)_edges.get(i));
	}
	for(int i=0;i<_polygons.size();i++){
	    faces.add((Face)_polygons.get(i));
	}
    }








    //indicates which vertices should be connected
    public List connections=new ArrayList();
    /**
     * Each entry is a two-vertex array, and the first vertex is moved onto the second. Entries are
     * applied in list order, so a vertex that appears in a later pair as pair[0] is moved again.
     */
    public void enforce_connections(){
	for(int i=0;i<connections.size();i++){
	    Vertex[] pair=(Vertex[])connections.get(i);
	    pair[0].set_position(pair[1]);
	}
    }
    
}
