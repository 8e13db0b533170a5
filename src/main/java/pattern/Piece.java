/*
 * Models one garment pattern piece: a closed outer loop of Seam objects, optional hole loops, and
 * an optional 2D triangle mesh whose vertices hold the flattened coordinates. A piece is built in
 * one of three ways: by walking the boundary edges of a 3D polyhedron into seams, by cutting a
 * drawn point loop into seams, or by reading it back from text. Every constructor calls
 * update_network, which, only when a mesh is present, orients the outer loop and links each seam's
 * end vertex to its previous and next seams. The editing methods rebuild the seam lists and rely
 * on those vertex links: cut, merge, replace, flip, mirror and symmetrize. The painting methods
 * fill the outline, blank out the holes, draw seams and pins, and remember the filled polygon for
 * hit testing. The static constraints list and the two rendering flags are shared by all pieces.
 */
package pattern;

import edu.cmu.cs.stage3.alice.scenegraph.TextureMap;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import sweater.PatchGenerater;
import sweater.Sweater;

import teddy.Edge;
import teddy.Edge2D;
import teddy.Face;
import teddy.Face2D;
import teddy.MeshBeautify;
import teddy.Polyhedron;
import teddy.Polyhedron2D;
import teddy.Vector2;
import teddy.Vertex;
import teddy.Vertex2D;

public class Piece {
    private static final Color CLOTH_COLOR = new Color(255, 176, 216);
    /**
     * Default fill colour, assigned to color below.
     */
    static final Color REVERSE_COLOR = new Color(182, 246, 108);
    private static final int LINE_WIDTH = 1;
    /**
     * When true, paint overlays the mesh's vertices, edges and weighted faces.
     */
    public static boolean polyhedronRendering = false;
    /**
     * When true, the mesh constructor gives every border face a heavier weight through
     * set_weight_around.
     */
    public static boolean aroundWeight = false;

    /**
     * Outer boundary in loop order; after update_network each seam's end vertex is the same object
     * as the next seam's start.
     */
    public List seams = new ArrayList();
    /**
     * One seam list per hole; paint, delete and update_network consult it only while doughnut is
     * true.
     */
    public  List inner_seams = new ArrayList();
    public List marks = new ArrayList();
    public boolean reversed = false;
    public  boolean doughnut = false;
    
    /**
     * Outer stroke points with each seam's last point dropped, because that point repeats the next
     * seam's first.
     */
    private List outsideVertices = new ArrayList();
    /**
     * Static, so make_constraints on any piece replaces the list for every piece.
     */
    public static List constraints = new ArrayList();

    /**
     * Fill colour used by paint_inside.
     */
    public Color color = REVERSE_COLOR;
    
    /**
     * Vertex2D positions drawn as pins by paint_decorations.
     */
    private List decorations = new ArrayList();
    
    /**
     * Stays -1 until assigned; copy carries it over.
     */
    public int id = -1;

    /**
     * Null for pieces built from points, flipped, or read from a file; update_network, beautify
     * and set_weight_around need it set.
     */
    private Polyhedron2D polyhedron2D;
    Rigid rigid;
    public Pull pull;

    /**
     * Multiplier from mesh u,v coordinates to panel pixels in set_vertex_with_scale.
     */
    public static final double scale = 150.0;

    /**
     * Centre of the integer bounding box of the outer seam points.
     */
    public Vertex2D get_center() {
	Rectangle r = get_bbox();
	return new Vertex2D(r.getCenterX(),r.getCenterY());
    }

    /**
     * Builds the 2D mesh first, because that step gives every 3D vertex the pattern coordinate the
     * walk reads. Each seed edge from PatchGenerater starts a walk along a boundary, which follows
     * find_next_edge until it meets an edge already marked visited. Each step closes a two-point
     * Seam over the edge just walked, so every boundary edge becomes its own seam. The longest
     * loop becomes the outline and the rest become holes. Returns null if a walk dead-ends or no
     * loop was found.
     */
    public static Piece create_piece_from_polyhedron(Polyhedron p) {
	Polyhedron2D polyhedron2D = create_polyhedron2D_from_polyhedron(p);

	// One flag per 3D edge, indexed by edge.index; it is shared by all walks, so no boundary is
	// traced twice.
	boolean[] visited = new boolean[p.edges.size()];
	for(int i=0;i<p.edges.size();i++) {
	    Edge edge = (Edge)p.edges.get(i);
	}
	// One list of seams per closed boundary loop.
	List boundaries = new ArrayList();
	Edge start_edge = PatchGenerater.find_seed_edge(p, visited);
	while(start_edge != null) {
	    List seams = new ArrayList();
	    List seam_points = new ArrayList();

	    Vertex prev_v = start_edge.start;
	    Edge prev_edge = start_edge;
	    Edge next_edge; 
	    while(true) {
		Vertex2D v = prev_v.getPatternCoord();
		// Fixed vertices become constraints in make_constraints, so boundary points stay put
		// during beautify.
		v.fixed = true;
		seam_points.add(v);
		// Two points mean one edge has been walked; the seam's end point starts the next seam so
		// that neighbours share it.
		if(seam_points.size() == 2) {
		    Seam seam = new Seam(seam_points);
		    // Storing the seam on its edge lets the seam of the paired edge, built later, find it
		    // and create the connector.
		    prev_edge.include_seam = seam;

		    Edge e = prev_edge.get_common_edge();
		    // Only the second seam of a pair sees a non-null include_seam, so each pair gets a
		    // single Connector.
		    if(e != null && e.include_seam != null) {
			new Connector(seam, e.include_seam);
		    }

		    seams.add(seam);
		    seam_points = new ArrayList();
		    v = prev_v.getPatternCoord();
		    seam_points.add(v);
		}

		next_edge = PatchGenerater.find_next_edge(prev_edge, prev_v);
		// A dead end aborts the whole piece at the check after the loop.
		if(next_edge == null) {
		    System.out.println("next_edge is null");
		    break;
		}
		// Reaching a visited edge means the loop is closed.
		if(visited[next_edge.index]) {
		    break;
		} else {
		    visited[next_edge.index] = true;
		}
		prev_v = next_edge.get_opposite_vertex(prev_v);
		prev_edge = next_edge;
	    }
	    if(next_edge==null){
		System.out.println("next_edge == null at Piece.java");
		return null;
	    }
	    prev_v = next_edge.get_opposite_vertex(prev_v);//repetition
	    
	    // Closes the last seam with the leftover start point and the vertex just reached.
	    Vertex2D v = prev_v.getPatternCoord();
	    seam_points.add(v);
	    Seam seam = new Seam(seam_points);
	    prev_edge = next_edge;
	    prev_edge.include_seam = seam;

	    Edge e = prev_edge.get_common_edge();
	    if(e != null && e.include_seam != null) {
		seam.setConnector(new Connector(seam, e.include_seam));
	    }

	    seams.add(seam);
	    boundaries.add(seams);

	    // The outer loop ends when find_seed_edge returns null.
	    start_edge = PatchGenerater.find_seed_edge(p, visited);
	}


	// 最大境界を求める
	double max_boundary_length = -1.0;
	// Starting from an empty list makes the size check below return null when no loop was traced.
	List outter_boundary = new ArrayList();
	for(int i=0;i<boundaries.size();i++) {
	    List boundary = (List)boundaries.get(i);
	    double length = 0.0;
	    for(int j=0;j<boundary.size();j++) {
		Seam seam_of_boundary = (Seam) boundary.get(j);
		length += seam_of_boundary.get_length();
	    }
	    // A strict comparison keeps the first loop on a tie in length.
	    if(max_boundary_length < length) {
		max_boundary_length = length;
		outter_boundary = boundary;
	    }
	}
	    // 最大境界以外を内部境界に
	boundaries.remove(outter_boundary);


	// An empty list here also means no boundary was found at all.
	if(outter_boundary.size() == 0) {
	    System.err.println("outter_boundary.size()==0 in create_piece_from_polyhedron");
	    return null;
	}
	return new Piece(outter_boundary, boundaries, polyhedron2D);
    }

    /**
     * Copies the 3D mesh into 2D in three passes whose order matters. Vertices come first, because
     * edges read each end's pattern coordinate. Edges come next, because faces read common_edge2D
     * from their three edges. Each 3D vertex and 2D vertex point at each other. Each 2D edge is
     * registered on both the 3D edge and its parent_edge.
     */
    private static Polyhedron2D create_polyhedron2D_from_polyhedron(Polyhedron p) {
	Polyhedron2D polyhedron2D = new Polyhedron2D();

	// vertices
	for(int i=0;i<p.vertices.size();i++) {
	    Vertex vertex = p.vertices(i);
	    // Maps the vertex's u,v texture coordinates into panel pixels.
	    Vertex2D vertex2D = set_vertex_with_scale(vertex.u, vertex.v);
	    vertex.setPatternCoord(vertex2D);
	    vertex2D.setVertex(vertex);
	    polyhedron2D.add(vertex2D);
	}

	// edges
	for(int i=0;i<p.edges.size();i++) {
	    Edge edge = p.edges(i);
	    Edge2D edge2D = new Edge2D(edge.start.getPatternCoord(), edge.end.getPatternCoord());
	    edge2D.common_edge = edge.parent_edge;
	    edge.parent_edge.common_edge2D = edge2D;
	    edge.common_edge2D = edge2D;
	    polyhedron2D.add(edge2D);
	}

	// faces
	for(int i=0;i<p.faces.size();i++) {
	    Face face = p.faces(i);
	    Edge edge0 = face.edges(0);
	    Edge edge1 = face.edges(1);
	    Edge edge2 = face.edges(2);
	    Face2D face2D = new Face2D(edge0.common_edge2D, edge1.common_edge2D, edge2.common_edge2D);
	    polyhedron2D.add(face2D);
	}

	return polyhedron2D;
    }

    /**
     * Deep-copies the outer and hole seams with Seam.copy and the mesh with Polyhedron2D.copy. The
     * constructor then relinks the copy and derives doughnut from the cloned holes, and this
     * method sets it again from the source. Marks, decorations, color and the reversed flag keep
     * their defaults rather than being copied.
     */
    public Piece copy() {
	List clone_seams = new ArrayList(seams.size());
	for(int i=0;i<seams.size();i++) {
	    Seam seam = (Seam)seams.get(i);
	    clone_seams.add(seam.copy());
	}
	List clone_inner_seams = new ArrayList(inner_seams.size());
	for(int i=0;i<inner_seams.size();i++) {
	    List boundary = (List)inner_seams.get(i);
	    List clone_boundary = new ArrayList(boundary.size());
	    for(int j=0;j<boundary.size();j++) {
		clone_boundary.add(((Seam)boundary.get(j)).copy());
	    }
	    clone_inner_seams.add(clone_boundary);
	}
	Polyhedron2D clone_polyhedron2D = polyhedron2D.copy();
	Piece clone = new Piece(clone_seams, clone_inner_seams, clone_polyhedron2D);
	clone.id = id;
	clone.doughnut = doughnut;
	return clone;
    }

    /**
     * Scales by 150 and offsets x by 150. It flips y against the current panel height and lifts it
     * by 200. Example: u=1, v=1 on an 800-pixel-high panel gives (300, 450).
     */
    static Vertex2D set_vertex_with_scale(double u, double v) {
	DrawPanel panel = DrawPanel.getInstance();
	return new Vertex2D(u*scale + scale, panel.getHeight() - v*scale - 200.0);
    }

    /**
     * Treats points as a closed loop and starts right after the last stitch point, or at index 0
     * if there is none. It cuts a seam at every stitch point, or once a chunk exceeds 10 points.
     * Each new chunk starts with the cut point, so adjacent seams share it. Example: 5 points with
     * a stitch at index 2 gives a start of 3 and the order 3,4,0,1,2, with one seam cut at 2.
     */
    public static Piece create_piece_from_points(List points) {
	final int threshold = 10;
	List newPoints = new ArrayList();
	List seams = new ArrayList();

	int start_index = 0;
	for(int i=0;i<points.size();i++) {
	    Vertex2D p = (Vertex2D)points.get(i);
	    if(p.getStitchPoint()) {
		start_index = i + 1;
	    }
	}
	// Indices run modulo the size, so with a stitch point the walk ends exactly on the last stitch
	// point and the final chunk is closed.
	for(int i=start_index;i<points.size()+start_index;i++) {
	    Vertex2D p = (Vertex2D)points.get(i%points.size());
	    newPoints.add(p);
	    if(p.getStitchPoint() || newPoints.size() > threshold) {
		seams.add(new Seam(newPoints));
		newPoints = new ArrayList();
		newPoints.add(p);
	    }
	}
	return new Piece(seams);
    }

    /**
     * Joins each neighbouring seam pair on this piece whose partner seams across their connectors
     * are also neighbours. One connector then spans the joined length on both pieces. If the
     * partners run the same way, both sides merge forward; if they run opposite, the partner side
     * is merged in reverse order. The merged seam takes seam0's slot, so i-- re-examines that slot
     * against its new next seam. Merging stops once fewer than 3 seams remain.
     */
    public void merge_seams() {
	// Refreshes end-vertex links, since seam0.end.next_seam below relies on them.
	update_network();
	Seam merged_seam = null;
	if(seams.size() < 3) return;
	for(int i=0;i<seams.size();i++) {
	    if(seams.size() < 3) return;
	    Seam seam0 = (Seam)seams.get(i);
	    Connector seam0Connector = seam0.getConnector();
	    if(seam0Connector == null) {
		System.out.println("seam0Connector = null");
	    } else {
		Seam op_seam0 = seam0Connector.get_opposite_seam(seam0);
		Seam seam1 = seam0.end.next_seam;
		Connector seam1Connector = seam1.getConnector();
		if(seam1Connector == null) {
		    System.out.println("seam1Connector = null");
		} else if(seam0Connector != seam1Connector) {
		    Seam op_seam1 = seam1Connector.get_opposite_seam(seam1);
		    if(op_seam0.end.next_seam == op_seam1) {
			// merge_seam0 + merge_seam1
			merged_seam = merge_two_seam(seam0, seam1, seam0.getPiece());
			Seam op_merged_seam = merge_two_seam(op_seam0, op_seam1, op_seam0.getPiece());
			merged_seam.setConnector(new Connector(merged_seam, op_merged_seam));
			// Both old connectors are removed once the merged pair has its own connector.
			seam0Connector.delete();
			seam1Connector.delete();
			i--;
		    }
		    else if( op_seam0.start.prev_seam == op_seam1 ) {
			merged_seam = merge_two_seam(seam0, seam1, seam0.getPiece());
			Seam op_merged_seam = merge_two_seam_reverse(op_seam0, op_seam1, op_seam0.getPiece());
			merged_seam.setConnector(new Connector(merged_seam, op_merged_seam));
			seam0Connector.delete();
			seam1Connector.delete();
			i--;
		    }
		}
	    }
	}
    }

    /**
     * Appends seam1's points after seam0's, skipping seam1's first point, which repeats seam0's
     * last. Example: [a,b,c] plus [c,d] gives [a,b,c,d]. The merged seam replaces seam0 in the
     * outer list and, for a doughnut, in every hole list. seam1 is dropped from those lists, and
     * then the piece is relinked.
     */
    private Seam merge_two_seam(Seam seam0, Seam seam1, Piece piece) {
	List stroke0 = seam0.getStroke();
	List stroke1 = seam1.getStroke();
	if(stroke0 == null || stroke1 == null) {
	    return null;
	}
	for(int i=1;i<stroke1.size();i++) {
	    Vertex2D v = (Vertex2D)stroke1.get(i);
	    stroke0.add(v);
	}
	Seam merged_seam = new Seam(stroke0);
	merged_seam.setPiece(piece);
	merged_seam.start = seam0.start;
	merged_seam.end = seam1.end;

	seam0.start.next_seam = merged_seam;
	seam1.end.prev_seam = merged_seam;

	if(piece.doughnut) {
	    List inner_new_seams = new ArrayList();
	    for(int i=0;i<piece.inner_seams.size();i++) {
		List boundary = (List)piece.inner_seams.get(i);
		List new_boundary = new ArrayList();
		for(int j=0;j<boundary.size();j++) {
		    Seam inner_seam = (Seam)boundary.get(j);
		    if(inner_seam == seam0) {
			new_boundary.add(merged_seam);
		    } else if(inner_seam == seam1) {
			// do nothing
		    } else {
			new_boundary.add(inner_seam);
		    }
		}
		inner_new_seams.add(new_boundary);
	    }
	    piece.inner_seams = inner_new_seams;
	}

	List new_seams = new ArrayList();
	for(int i=0;i<piece.seams.size();i++) {
	    Seam seam = (Seam)piece.seams.get(i);
	    if(seam == seam0) {
		new_seams.add(merged_seam);
	    } else if(seam == seam1) {
		// do nothing
	    } else {
		new_seams.add(seam);
	    }
	}
	piece.seams = new_seams;

	piece.update_network();
	return merged_seam;
    }

    /**
     * Mirror of merge_two_seam for partners stored in the order seam1 then seam0. It appends
     * seam0's points after seam1's, and the merged seam takes seam1's slot. Example: seam1 [x,y]
     * and seam0 [y,z] give [x,y,z].
     */
    private Seam merge_two_seam_reverse(Seam seam0, Seam seam1, Piece piece) {
	List stroke0 = seam0.getStroke();
	List stroke1 = seam1.getStroke();
	if(stroke0 == null || stroke1 == null) {
	    return null;
	}
	for(int i=1;i<stroke0.size();i++) {
	    Vertex2D v = (Vertex2D)stroke0.get(i);
	    stroke1.add(v);
	}
	Seam merged_seam = new Seam(stroke1);
	merged_seam.setPiece(piece);
	merged_seam.start = seam1.start;
	merged_seam.end = seam0.end;

	seam1.start.next_seam = merged_seam;
	seam0.end.prev_seam = merged_seam;

	if(piece.doughnut) {
	    List inner_new_seams = new ArrayList();
	    for(int i=0;i<piece.inner_seams.size();i++) {
		List boundary = (List)piece.inner_seams.get(i);
		List new_boundary = new ArrayList();
		for(int j=0;j<boundary.size();j++) {
		    Seam inner_seam = (Seam)boundary.get(j);
		    if(inner_seam == seam1) {
			new_boundary.add(merged_seam);
		    } else if(inner_seam == seam0) {
			// do nothing
		    } else {
			new_boundary.add(inner_seam);
		    }
		}
		inner_new_seams.add(new_boundary);
	    }
	    piece.inner_seams = inner_new_seams;
	}

	List new_seams = new ArrayList();
	for(int i=0;i<piece.seams.size();i++) {
	    Seam seam = (Seam)piece.seams.get(i);
	    if(seam == seam1) {
		new_seams.add(merged_seam);
	    } else if(seam == seam0) {
		// do nothing
	    } else {
		new_seams.add(seam);
	    }
	}
	piece.seams = new_seams;

	piece.update_network();
	return merged_seam;
    }

    /**
     * Needs a non-empty list. The piece has no mesh, so update_network only reports the missing
     * mesh and leaves seam links as given.
     */
    public Piece(List seams) {
	doughnut = false;
	Vertex2D start = ((Seam)seams.get(0)).start;
	Vertex2D end = ((Seam)seams.get(seams.size()-1)).end;
	// Identity test; if the last end is not the first start object, the last seam is pointed at it
	// so the loop closes.
	if(start != end) {
	    ((Seam)seams.get(seams.size()-1)).end = start;
	}
	this.seams = seams;
	update_network();
	setOutsideVertices();
    }

    /**
     * Closes the outer loop and each hole loop the same way as the other constructor.
     */
    public Piece(List seams, List boundaries, Polyhedron2D _polyhedron2D) {
	polyhedron2D = _polyhedron2D;
	Vertex2D start = ((Seam)seams.get(0)).start;
	Vertex2D end = ((Seam)seams.get(seams.size()-1)).end;
	if(start != end) {
	    ((Seam)seams.get(seams.size()-1)).end = start;
	}
	this.seams = seams;

	// Only a non-empty hole list turns the piece into a doughnut.
	if(boundaries == null || boundaries.size() == 0) {
	    doughnut = false;
	} else {
	    doughnut = true;
	    inner_seams = new ArrayList();
	    for(int i=0;i<boundaries.size();i++) {
		List boundary = (List)boundaries.get(i);

		start = ((Seam)boundary.get(0)).start;
		end = ((Seam)boundary.get(boundary.size()-1)).end;
		if(start != end) {
		    ((Seam)boundary.get(boundary.size()-1)).end = start;
		}
		inner_seams.add(boundary);
	    }
	}
	update_network();
	// Runs after update_network and needs the mesh, since it reads its edges.
	if(aroundWeight) set_weight_around();
	setOutsideVertices();
    }

    /**
     * Keeps the list when the signed area of the joined stroke is positive. A zero or negative
     * area reverses the seam order and each seam in place.
     */
    public static List adjust_loop_direction(List seams) {
	List stroke = get_stroke(seams);

	if(StrokeAnalyzer.calculate_area(stroke) > 0.0) {
	    return seams;
	}
	System.out.println("reverse_seams");
	return reverse_seams(seams);
    }

    /**
     * Without a mesh, returns before touching any links. Otherwise it claims every mesh vertex for
     * this piece and fixes the outer loop's direction. Then, for each seam i, it sets the end
     * vertex's prev to seam i and next to seam i+1, wrapping with mod. Seam i+1's start becomes
     * that same vertex object. Hole loops are linked the same way but are not re-oriented.
     */
    public void update_network() {
	if(polyhedron2D == null) {
	    System.err.println("polyhedron2D == null in update_network");
	    return;
	}
	for(int i=0;i<polyhedron2D.vertices.size();i++) {
	    Vertex2D v = polyhedron2D.vertices(i);
	    v.piece = this;
	}
	seams = adjust_loop_direction(seams);
	for(int i=0;i<seams.size();i++) {
	    Seam seam0 = (Seam)seams.get(i);
	    Seam seam1 = (Seam)seams.get(sweater.Util.mod(i+1, seams.size()));
	    seam0.end.prev_seam = seam0;
	    seam0.end.next_seam = seam1;
	    seam1.start = seam0.end;
	    seam0.setPiece(this);
	}
	if(doughnut) {
	    for(int i=0;i<inner_seams.size();i++) {
		List boundary = (List)inner_seams.get(i);
		for(int j=0;j<boundary.size();j++) {
		    Seam inner_seam0 = (Seam)boundary.get(j);
		    Seam inner_seam1 = (Seam)boundary.get(sweater.Util.mod(j+1, boundary.size()));
		    inner_seam0.end.prev_seam = inner_seam0;
		    inner_seam0.end.next_seam = inner_seam1;
		    inner_seam1.start = inner_seam0.end;
		    // Over the whole loop, j+1 covers every seam, so each hole seam is assigned this piece
		    // once.
		    inner_seam1.setPiece(this);
		}
	    }
	}
    }

    /**
     * Removes the connectors of the outer seams, and of the hole seams when the piece is a
     * doughnut; the seams themselves stay in the lists.
     */
    public void delete() {
	for(int i=0;i<seams.size();i++) {
	    Seam seam = (Seam)seams.get(i);
	    Connector connector = seam.getConnector();
	    if(connector != null) {
		connector.delete();
	    }
	}
	if(doughnut) {
	    for(int i=0;i<inner_seams.size();i++) {
		List boundary = (List)inner_seams.get(i);
		for(int j=0;j<boundary.size();j++) {
		    Seam inner_seam = (Seam)boundary.get(j);
		    Connector connector = inner_seam.getConnector();
		    if(connector != null) {
			connector.delete();
		    }
		}
	    }
	}
    }

    /**
     * Recomputes each hole seam's stroke with Seam.set_stroke; reverse calls it before mirroring.
     */
    public void prepare_paint() {
	if(doughnut)
	    for(int i=0;i<inner_seams.size();i++) {
		List boundary = (List)inner_seams.get(i);
		for(int j=0;j<boundary.size();j++) {
		    ((Seam)boundary.get(j)).set_stroke();
		}
	    }
    }

    /**
     * The order matters: the cloth fill comes first, holes are painted white over it, then the
     * optional mesh. The seam lines follow, red when highlighted and black otherwise, and the pins
     * are drawn last. Painting also sets the polygon that inside() tests.
     */
    public void paint(Graphics g, boolean highlighted) {
	paint_inside(g);
	if(doughnut) paint_inner_hole(g);
	if(polyhedronRendering) paint_polyhedron2D(g);
	if(highlighted){
	    g.setColor(Color.red);
	} else {
	    g.setColor(Color.black);
	}
	for(int i=0;i<seams.size();i++) {
	    ((Seam)seams.get(i)).paint(g);
	}
	if(doughnut) {
	    for(int i=0;i<inner_seams.size();i++) {
		List boundary = (List)inner_seams.get(i);
		for(int j=0;j<boundary.size();j++) {
		    ((Seam)boundary.get(j)).paint(g);
		}
	    }
	}
	paint_decorations(g);
    }
    
    private void paint_decorations(Graphics g) {
	for(int i=0; i<decorations.size(); i++) {
	    Vertex2D v = (Vertex2D)decorations.get(i);
	    this.draw_pin(v, g, Color.BLACK);
	}
    }
    
    private void paint_outerVertices(Graphics g) {
	g.setColor(Color.BLACK);
	for(int i=0; i<outsideVertices.size(); i++) {
	    Vertex2D v= (Vertex2D)outsideVertices.get(i);
	    g.drawString(""+i, (int)v.x, (int)v.y);
	}
    }
    
    /**
     * A black disc of radius 5 with a disc of the given colour inset by 2 pixels; a null vertex
     * draws nothing.
     */
    public void draw_pin(Vertex2D v, Graphics g, Color color) {
	if(v == null) return;
	int r = 5;
	g.setColor(Color.black);
	g.fillOval((int)v.x-r, (int)v.y-r, 2*r, 2*r);
	g.setColor(color);
	g.fillOval((int)v.x-r+2, (int)v.y-r+2, 2*(r-2),2*(r-2)); 
    }

    /**
     * Draws mesh vertices as 6-pixel dots, magenta when fixed, and draws every edge. Faces whose
     * weight differs from 1.0 get an inner outline.
     */
    public void paint_polyhedron2D(Graphics g) {
	int r = 3;
	g.setColor(Color.BLACK);
	for(int i=0;i<polyhedron2D.vertices.size();i++) {
	    Vertex2D vertex2D = polyhedron2D.vertices(i);
	    g.fillOval((int)vertex2D.x-r, (int)vertex2D.y-r, 2*r, 2*r);
	    if(vertex2D.fixed) {
		g.setColor(Color.MAGENTA);
		g.fillOval((int)vertex2D.x-r, (int)vertex2D.y-r, 2*r, 2*r);
		g.setColor(Color.BLACK);
	    }
	}
	for(int i=0;i<polyhedron2D.edges.size();i++) {
	    Edge2D edge2D = polyhedron2D.edges(i);
	    g.drawLine((int)edge2D.start.x, (int)edge2D.start.y, 
		       (int)edge2D.end.x,   (int)edge2D.end.y);
	}
	for(int i=0;i<polyhedron2D.faces.size();i++) {
	    Face2D face = polyhedron2D.faces(i);
	    if(face.weight != 1.0) {
		draw_hard_triangle(g, face);
	    }
	}
    }

    /**
     * Each corner v1 is moved along the bisector v1c, which is the sum of the unit vectors to its
     * neighbours. The cross product h has the sine of half the corner angle as its size, so a step
     * of 2/h lands 2 pixels from both sides. Example: at a right angle h is about 0.707, and the
     * corner moves about 2.83 pixels. The three moved corners are then joined.
     */
    public void draw_hard_triangle(Graphics g, Face2D face) {
	Vertex2D[] vs = new Vertex2D[3];
	for(int j=0;j<3;j++) {
	    Vertex2D v0 = face.get_vertex(j);
	    Vertex2D v1 = face.get_vertex(j+1);
	    Vertex2D v2 = face.get_vertex(j+2);
	    Vector2 v10 = new Vector2(v1, v0);
	    Vector2 v12 = new Vector2(v1, v2);
	    v10.normalize();
	    v12.normalize();
	    Vector2 v1c = Vector2.add(v10, v12);
	    v1c.normalize();
	    double h = Vector2.cross_product(v10, v1c);
	    vs[j] = Vertex2D.translate(v1, Vector2.multiply(v1c, 2/h));
	}
	for(int j=0;j<3;j++) {
	    Vertex2D v0 = vs[j];
	    Vertex2D v1 = vs[(j+1)%3];
	    g.drawLine((int)v0.x, (int)v0.y, (int)v1.x, (int)v1.y);
	}
    }

    /**
     * Joins the outer seam strokes, each without its last point, into one polygon and fills it
     * with color. The polygon is kept for inside().
     */
    public void paint_inside(Graphics g) {
	int n = 0;
	for(int i=0;i<seams.size();i++) {
	    Seam seam = (Seam)seams.get(i);
	    List points = seam.getPoints();
	    n += points.size()+1;
	}
	int k = 0;
	int[] x = new int[n];
	int[] y = new int[n];

	for(int i=0;i<seams.size();i++) {
	    Seam seam = (Seam)seams.get(i);
	    List stroke = seam.getStroke();
	    for(int j=0;j<stroke.size()-1;j++) {
		Vertex2D v = (Vertex2D)stroke.get(j); 
		x[k] = (int)v.x;
		y[k] = (int)v.y;
		k++;
	    }
	}

	g.setColor(color);
	g.fillPolygon(x, y, n);
	this.polygon = new Polygon(x, y, n);
    }

    private void paint_bbox(Graphics g) {
	g.setColor(Color.cyan);
	Rectangle bbox = get_bbox();
	g.drawRect((int)bbox.getMinX(), (int)bbox.getMinY(), (int)bbox.getWidth(), (int)bbox.getHeight());
    }

    /**
     * Fills each hole white, building its polygon the same way as paint_inside.
     */
    private void paint_inner_hole(Graphics g) {
	int n, k;
	g.setColor(Color.white);
	for(int l=0;l<inner_seams.size();l++) {
	    List boundary = (List)inner_seams.get(l);
	    n = 0;
	    for(int i=0;i<boundary.size();i++) {
		Seam seam = (Seam)boundary.get(i);
		List points = seam.getPoints();
		n += points.size()+1;
	    }
	    k = 0;
	    int[] x = new int[n];
	    int[] y = new int[n];
	    for(int i=0;i<boundary.size();i++) {
		Seam seam = (Seam)boundary.get(i);
		List stroke = seam.getStroke();
		for(int j=0;j<stroke.size()-1;j++) {
		    Vertex2D v = (Vertex2D)stroke.get(j);
		    x[k] = (int)v.x;
		    y[k] = (int)v.y;
		    k++;
		}
	    }
	    g.fillPolygon(x, y, n);
	}
    }

    /**
     * Pixel offset of the margin outlines from the outline.
     */
    final int margin = 25;
    /**
     * Filled by get_stroke(int); get_stroke_indices and get_updated_stroke read it, so one of
     * those calls must come first.
     */
    Hashtable seam_to_stroke_indices;

    /**
     * Paints grey bands on both sides of the outline; rotating by 90 and by 270 offsets to
     * opposite sides.
     */
    private void paint_margin(Graphics g) {
	g.setColor(new Color(190,190,190));
	paint_margin_sub_90(g);
	paint_margin_sub_270(g);
    }

    /**
     * Draws a 25-by-25 oval whose top-left corner is at each seam's end.
     */
    private void paint_margin_sub_oval(Graphics g) {
	for(int i=0; i<seams.size(); i++) {
	    Seam seam = (Seam)seams.get(i);
	    Vertex2D v = seam.end;
	    g.fillOval((int)v.x,
		       (int)v.y,
		       25,
		       25);
	}
    }

    /**
     * Resamples the outline at 3-pixel spacing and walks one step past the end, so the first point
     * repeats and closes the polygon. The offset direction is the step from the previous point
     * rotated by 90; the first step uses the last point as its previous point. The result replaces
     * the polygon used by inside().
     */
    private void paint_margin_sub_90(Graphics g) {
	List stroke = get_stroke(3);
	int n = stroke.size()+1;
	int[] x = new int[n];
	int[] y = new int[n];
	int k = 0;
	Vertex2D v_prev = (Vertex2D)stroke.get(stroke.size()-1);
	for(int j=0;j<stroke.size()+1;j++) {
	    Vertex2D v = (Vertex2D)stroke.get(j%stroke.size());
	    Vector2 normal = Vertex2D.rotate(Vertex2D.subtract(v, v_prev), 90);
	    normal.normalize();
	    Vertex2D new_v = translate_with_margin(v, normal, margin);
	    x[k] = (int)new_v.x;
	    y[k] = (int)new_v.y;
	    v_prev = v;
	    k++;
	}
	g.fillPolygon(x, y, n);
	this.polygon = new Polygon(x, y, n);
    }

    /**
     * Same as the 90 variant but on the other side, and it does not replace the hit-test polygon.
     */
    private void paint_margin_sub_270(Graphics g) {
	List stroke = get_stroke(3);
	int n = stroke.size()+1;
	int[] x = new int[n];
	int[] y = new int[n];
	int k = 0;
	Vertex2D v_prev = (Vertex2D)stroke.get(stroke.size()-1);
	for(int j=0;j<stroke.size()+1;j++) {
	    Vertex2D v = (Vertex2D)stroke.get(j%stroke.size());
	    Vector2 normal = Vertex2D.rotate(Vertex2D.subtract(v, v_prev), 270);
	    normal.normalize();
	    Vertex2D new_v = translate_with_margin(v, normal, margin);
	    x[k] = (int)new_v.x;
	    y[k] = (int)new_v.y;
	    v_prev = v;
	    k++;
	}
	g.fillPolygon(x, y, n);
    }

    private Vertex2D translate_with_margin(Vertex2D current, Vector2 normal, double val) {
	return new Vertex2D(current.x + val*normal.x, current.y + val*normal.y);
    }

    private Polygon polygon;
    /**
     * Tests against the polygon from the most recent paint_inside or paint_margin_sub_90, so a
     * paint must come first.
     */
    public boolean inside(Point p) {
	return polygon.contains(p);
    }

    /**
     * The mesh's vertices; a piece without a mesh (the copy get_flipped makes) has only its seams'
     * points, each in one seam's stroke.
     */
    private List vertices() {
	if(polyhedron2D != null) return polyhedron2D.vertices;
	List vertices = new ArrayList();
	for(int i=0;i<seams.size();i++) {
	    vertices.addAll(((Seam)seams.get(i)).getStroke());
	}
	return vertices;
    }

    /**
     * Moves each vertex in place. With a mesh, only mesh vertices are moved, and seam points
     * follow only if they are the same objects.
     */
    public void translate(Vector2 vec) {
	List vertices = vertices();
	for(int i=0;i<vertices.size();i++) {
	    Vertex2D vertex2D = (Vertex2D)vertices.get(i);
	    vertex2D.translate_self(vec);
	}
    }

    /**
     * Scales each vertex's offset from center by ratio. Example: center (100,100), vertex (150,80)
     * and ratio 2 give (200,60).
     */
    public void zoom(Vertex2D center, double ratio) {
	List vertices = vertices();
	for(int i=0;i<vertices.size();i++) {
	    Vertex2D v = (Vertex2D)vertices.get(i);
	    zoom_sub(v, center, ratio);
	}
    }
    private void zoom_sub(Vertex2D v, Vertex2D center, double ratio) {
	v.x = center.x + (v.x - center.x)*ratio;
	v.y = center.y + (v.y - center.y)*ratio;
    }

    public void sliding(Vector2 dv) {
	List vertices = vertices();
	for(int i=0;i<vertices.size();i++) {
	    Vertex2D v = (Vertex2D)vertices.get(i);
	    slide_sub(v, dv);
	}
    }
    private void slide_sub(Vertex2D v, Vector2 dv) {
	v.x += dv.x;
	v.y += dv.y;
    }

    /**
     * Returns the outer seam nearest p by Seam.distance and writes that distance to d[0]; holes
     * are not searched. With no seams it returns null and leaves -1 in d[0].
     */
    public Seam pick_seam(Point p, double[] d) {
	double min = -1.0;
	Seam closest = null;
	for(int i=0;i<seams.size();i++) {
	    Seam seam = (Seam)seams.get(i);
	    double l = seam.distance(p);
	    if(min == -1.0 || l < min) {
		min = l;
		closest = seam;
	    }
	}
	d[0] = min;
	return closest;
    }

    /**
     * Same search over the connectors of the outer seams; seams without one are skipped, and d[0]
     * stays -1 when none exist.
     */
    public Connector pick_connector(Point p, double[] d) {
	double min = -1.0;
	Connector closest = null;
	for(int i=0;i<seams.size();i++) {
	    Seam seam = (Seam)seams.get(i);
	    Connector connector = seam.getConnector();
	    if(connector != null) {
		double l = connector.distance(p);
		if(min == -1.0 || l < min) {
		    min = l;
		    closest = connector;
		}
	    }
	}
	d[0] = min;
	return closest;
    }

    public Piece get_flipped() {
	Rectangle bbox = get_bbox();
	int axis_x = bbox.x + bbox.width + 20;
	List flipped_seams = new ArrayList();
	for(int i=0;i<seams.size();i++) {
	    Seam seam = (Seam)seams.get(i);
	    flipped_seams.add(seam.get_flipped(axis_x));
	}
	flipped_seams = sweater.Util.reverse(flipped_seams);
	// Starting from the last seam makes the first pass join the last seam's end to the first
	// seam's start.
	Seam seam0 = (Seam)flipped_seams.get(seams.size()-1);
	for(int i=0;i<flipped_seams.size();i++) {
	    Seam seam1 = (Seam)flipped_seams.get(i);
	    seam0.end = seam1.start;
	    seam0 = seam1;
	}

	Piece piece = new Piece(flipped_seams);
	piece.reversed = reversed;

	// translate flipped piece 
	Rectangle bbox0 = get_bbox();
	Rectangle bbox1 = piece.get_bbox();
	Vector2 vec = new Vector2(bbox0.x-bbox1.x, bbox0.y-bbox1.y);
	vec.add(new Vector2(20.0,0.0));
	piece.translate(vec);

	return piece;
    }

    /**
     * Covers only outer seam points, truncated to int. Example: (10.7, 5) and (30, 40.2) give
     * x=10, y=5, width 20, height 35. With no points the result is (-1,-1,0,0).
     */
    public Rectangle get_bbox() {
	int min_x = -1, max_x = -1, min_y = -1, max_y = - 1;
	for(int i=0;i<seams.size();i++) {
	    Seam seam = (Seam)seams.get(i);
	    List stroke = seam.getStroke();
	    for(int j=0;j<stroke.size();j++) {
		Vertex2D p = (Vertex2D)stroke.get(j);
		if(min_x == -1 || p.x < min_x) min_x = (int)p.x;
		if(max_x == -1 || p.x > max_x) max_x = (int)p.x;
		if(min_y == -1 || p.y < min_y) min_y = (int)p.y;
		if(max_y == -1 || p.y > max_y) max_y = (int)p.y;
	    }
	}

	return new Rectangle(min_x, min_y, max_x-min_x, max_y-min_y);
    }

    /**
     * Mirrors the piece's points (the mesh, or the seams' points), the seams and marks in place
     * about the vertical centre line of the box.
     */
    public void reverse() {
	prepare_paint();
	Rectangle bbox = get_bbox();
	// Integer division; a box at x=10 with width 41 gives axis 30, which sends a point at x=12 to
	// x=48.
	int axis_x = bbox.x + bbox.width/2;
	List vertices = vertices();
	for(int i=0;i<vertices.size();i++) {
	    Vertex2D v = (Vertex2D)vertices.get(i);
	    v.x = axis_x + (axis_x - v.x);
	}
	for(int i=0;i<seams.size();i++) {
	    Seam seam = (Seam)seams.get(i);
	    seam.reverse(axis_x);
	}
	for(int i=0;i<inner_seams.size();i++) {
	    List boundary = (List)inner_seams.get(i);
	    for(int j=0;j<boundary.size();j++) {
		((Seam)boundary.get(j)).reverse(axis_x);
	    }
	}
	// Toggled, so two calls restore the flag.
	reversed = !reversed;
	for(int i=0;i<marks.size();i++) {
	    Mark mark = (Mark)marks.get(i);
	    mark.reverse(axis_x);
	}
    }

    /**
     * Picks the opposite pair of features whose joining line is closest to vertical, measured by
     * the smallest |dx/dy|. With an even count it compares seam starts and seam midpoints; with an
     * odd count it compares a start against the opposite seam's midpoint. center is the first
     * vertex of the chosen pair. From there it walks right forward and left backward over n/2+1
     * seam starts, then mirrors each pair about center.x at their mean y.
     */
    public void symmetrize() {
	double min_angle = -1.0;
	Object[] pair = new Object[2];
	Vertex2D center = null;
	if(sweater.Util.mod(seams.size(), 2) == 0) {
	    for(int i=0;i<seams.size()/2;i++) {
		Seam seam0 = (Seam)seams.get(i);
		Seam seam1 = (Seam)seams.get(i+seams.size()/2);
		Vertex2D v0 = seam0.start;
		Vertex2D v1 = seam1.start;
		// Zero when the two points lie on one vertical line.
		double angle = Math.abs((v0.x-v1.x)/(v0.y-v1.y));
		if(min_angle == -1.0 || min_angle > angle) {
		    min_angle = angle;
		    pair[0] = v0; pair[1] = v1;
		    center = v0;
		}
		v0 = seam0.get_mid_point(); v1 = seam1.get_mid_point();
		angle = Math.abs((v0.x-v1.x)/(v0.y-v1.y));
		if(min_angle == -1.0 || min_angle > angle) {
		    min_angle = angle;
		    pair[0] = seam0;
		    pair[1] = seam1;
		    center = v0;
		}
	    }
	}else {
	    for(int i=0;i<seams.size();i++) {
		Seam seam0 = (Seam)seams.get(i);
		Seam seam1 = (Seam)seams.get(sweater.Util.mod(i+seams.size()/2,seams.size()));
		Vertex2D v0 = seam0.start;
		Vertex2D v1 = seam1.get_mid_point();
		double angle = Math.abs((v0.x-v1.x)/(v0.y-v1.y));
		if(min_angle == -1.0 || min_angle > angle) {
		    min_angle = angle;
		    pair[0] = v0;
		    pair[1] = seam1;
		    center = v0;
		}
	    }
	}

	// A vertex pair starts both walks at that seam; a seam pair starts them at its two ends, the
	// right walk one seam later.
	int right_index = 0, left_index = 0;
	int i;
	for(i=0;i<seams.size();i++) {
	    Seam seam = (Seam)seams.get(i);
	    if(seam.start == pair[0]) {
		right_index = i; left_index = i; 
		break;
	    }
	    if(seam == pair[0]) {
		right_index = i+1; left_index = i; 
		break;
	    }
	}

	Vertex2D[] right, left;
	right = new Vertex2D[seams.size()/2+1];
	left = new Vertex2D[seams.size()/2+1];
	for(i=0;i<seams.size()/2+1;i++) {
	    right[i] = ((Seam)seams.get(right_index)).start;
	    left[i] = ((Seam)seams.get(left_index)).start;
	    right_index = sweater.Util.mod(right_index+1, seams.size());
	    left_index = sweater.Util.mod(left_index-1, seams.size());
	}
	for(i=0;i<seams.size()/2+1;i++) {
	    Vertex2D v0 = right[i];
	    Vertex2D v1 = left[i];
	    double y = (v0.y+v1.y)/2.0, dx;
	    // Averages the two distances from center. Example: center.x=100, v0.x=130, v1.x=80 gives
	    // dx=25, so the new x values are 125 and 75.
	    dx = (v0.x-center.x+(center.x-v1.x))/2.0;
	    v0.x = center.x+dx;
	    v1.x = center.x-dx;
	    v0.y = y;
	    v1.y = y;
	}
	for(i=0;i<seams.size()/2;i++) {
	    Seam seam0 = right[i].get_common_seam(right[i+1]);
	    Seam seam1 = left[i].prev_seam;
	    List seam0Points = seam0.getPoints();
	    List seam1Points = new ArrayList();
	    // Copies seam0's points into the left seam in reverse order with x replaced by 1 - x.
	    if(seam0 != seam1) {
		for(int j=0;j<seam0Points.size();j++) {
		    Vertex2D p = (Vertex2D)seam0Points.get(seam0Points.size()-1-j);
		    Vertex2D q = new Vertex2D(1.0-p.x, p.y);
		    seam1Points.add(q);
		}
		seam1.setPoints(seam1Points);
	    }
	}

	// Seams lying across the axis at either end are made symmetric within themselves.
	if(right[0]!=left[0]) {
	    symmetrize_seam(left[0].next_seam);
	}
	if(right[(seams.size()-1)/2]!=left[(seams.size()-1)/2]) {
	    symmetrize_seam(right[(seams.size()-1)/2].get_common_seam(left[(seams.size()-1)/2]));
	}
    }

    /**
     * Pairs point i with its counterpart from the other end, sets both to their mean y, and sets x
     * so that p.x + q.x = 1. Example: p.x=0.3, q.x=0.6 gives 0.35 and 0.65. The middle point of an
     * odd count is untouched.
     */
    public void symmetrize_seam(Seam seam) {
	if(seam == null) return;
	List seamPoints = seam.getPoints();
	for(int i=0;i<seamPoints.size()/2;i++) {
	    Vertex2D p = (Vertex2D)seamPoints.get(i);
	    Vertex2D q = (Vertex2D)seamPoints.get(seamPoints.size()-1-i);
	    double y = (p.y+q.y)/2.0;
	    q.y = y;
	    p.y = y;
	    double x = (p.x+(1.0-q.x))/2.0;
	    p.x = x;
	    q.x = 1.0 - x;
	}
    }

    /**
     * Splits seam at its stroke point nearest p; when that point is an endpoint nothing changes.
     * Example: nearest index 2 of five gives [0,1,2] and [2,3,4], which share that point object.
     * The links are set here and the list is spliced, but update_network is not called.
     */
    public void cut_seam(Seam seam, Vertex2D p) {
	List stroke = seam.getStroke();
	double min = -1.0;
	Vertex2D v;
	int index = 0;
	for(int i=0;i<stroke.size();i++) {
	    v = (Vertex2D)stroke.get(i);
	    double d = Vertex2D.distance(v, p);
	    if(min == -1.0 || min > d) {
		min = d;
		index = i;
	    }
	}
	if(index == 0 || index == stroke.size()-1) return;
	p = (Vertex2D)stroke.get(index);
	List stroke0 = new ArrayList();
	List stroke1 = new ArrayList();
	for(int i=0;i<=index;i++) {
	    stroke0.add(stroke.get(i));
	}
	for(int i=index;i<stroke.size();i++) {
	    stroke1.add(stroke.get(i));
	}
	Seam seam0 = new Seam(stroke0);
	Seam seam1 = new Seam(stroke1);
	seam0.setPiece(this);
	seam1.setPiece(this);
	seam0.start = seam.start;
	seam0.end = p;
	seam1.start = p;
	seam1.end = seam.end;
	p.prev_seam = seam0;
	p.next_seam = seam1;
	seam.start.next_seam = seam0;
	seam.end.prev_seam = seam1;
	List new_seams = new ArrayList();
	for(int i=0;i<seams.size();i++) {
	    Seam s = (Seam)seams.get(i);
	    if(s == seam) {
		new_seams.add(seam0);
		new_seams.add(seam1);
	    } else {
		new_seams.add(s);
	    }
	}
	seams = new_seams;
    }

    /**
     * Undoes a cut at p by dropping seam1's first point, the shared p, and joining the strokes.
     * Example: [a,b,p] and [p,c,d] give [a,b,p,c,d]. p must have both a previous and a next seam.
     */
    public void merge_seams(Vertex2D p) {
	Seam seam0 = p.prev_seam;
	Seam seam1 = p.next_seam;
	List stroke0 = seam0.getStroke();
	List stroke1 = seam1.getStroke();
	stroke1.remove(0);
	List merged_stroke = sweater.Util.connect(stroke0, stroke1);
	Seam merged_seam = new Seam(merged_stroke);
	merged_seam.setPiece(this);
	merged_seam.start = seam0.start;
	merged_seam.end = seam1.end;
	seam0.start.next_seam = merged_seam;
	seam1.end.prev_seam = merged_seam;

	List new_seams = new ArrayList();
	for(int i=0;i<seams.size();i++) {
	    Seam seam = (Seam)seams.get(i);
	    if(seam == seam0) {
		new_seams.add(merged_seam);
	    } else if(seam == seam1) {
		// do nothing
	    } else {
		new_seams.add(seam);
	    }
	}
	seams = new_seams;
    }

    /**
     * Splits the piece along inserted_seams, which must run from p to q. If p and q share a seam,
     * that seam is replaced instead and null is returned. Otherwise the loop is split into a
     * p-to-q run and a q-to-p run. The q-to-p run is closed by the inserted path, and the p-to-q
     * run by reversed duplicates of it. p and q are then swapped for new vertices in the p-to-q
     * piece, so the two pieces do not share endpoint objects.
     */
    public Piece[] cut_piece(Vertex2D p, Vertex2D q, List inserted_seams) {
	if(p.prev_seam.getPiece() != q.prev_seam.getPiece()) return null;
	Seam seam = p.get_common_seam(q);
	if(seam!=null){
	    replace_seam(seam, p, q, inserted_seams);            
	    return null;
	}
	List seams_p_q = new ArrayList();
	List seams_q_p = new ArrayList();
	Seam next_seam = p.next_seam;
	do {
	    seams_p_q.add(next_seam);
	    Vertex2D v = next_seam.end;
	    if(v == q) break;
	    next_seam = v.next_seam;
	} while(true);
	next_seam = q.next_seam;
	do {
	    seams_q_p.add(next_seam);
	    Vertex2D v = next_seam.end;
	    if(v == p) break;
	    next_seam = v.next_seam;
	} while(true);

	seams_q_p = sweater.Util.connect(seams_q_p, inserted_seams);       
	seams_p_q = sweater.Util.connect(seams_p_q, reverse_seams(duplicate_seams(inserted_seams))); 

	Vertex2D dp, dq;
	dp = new Vertex2D(p);
	dq = new Vertex2D(q);
	for(int i=0;i<seams_p_q.size();i++) {
	    Seam s = (Seam)seams_p_q.get(i);
	    if(s.start == p) s.start = dp;
	    if(s.end == p) s.end = dp;
	    if(s.start == q) s.start = dq;
	    if(s.end == q) s.end = dq;
	}
	
	return new Piece[]{new Piece(seams_p_q), new Piece(seams_q_p)};
    }

    public void replace_seam(Seam old_seam, Vertex2D p, Vertex2D q, List inserted_seams) {     
	// A seam running from q to p gets the path reversed so that it runs the same way.
	if(old_seam.start == q)	inserted_seams = reverse_seams(inserted_seams);

	List new_seams = new ArrayList();
	for(int i=0;i<seams.size();i++) {
	    Seam seam = (Seam)seams.get(i);
	    if(seam == old_seam) {
		new_seams = sweater.Util.connect(new_seams, inserted_seams);
	    } else {
		new_seams.add(seam);
	    }
	}
	seams = new_seams;
	update_network();
    }

    /**
     * Reverses the order and calls reverse on each seam object, so the caller's seams are changed
     * too. Example: [A,B,C] gives [C',B',A'].
     */
    public static List reverse_seams(List original_seams) {
	List reversed_seams = new ArrayList();
	for(int i=0;i<original_seams.size();i++) {
	    Seam seam = (Seam)original_seams.get(original_seams.size()-1-i);
	    seam.reverse();
	    reversed_seams.add(seam);
	}
	return reversed_seams;
    }

    /**
     * Duplicates each seam with Seam.duplicate, keeping the order.
     */
    public List duplicate_seams(List original_seams) {
	List duplicated_seams = new ArrayList();
	for(int i=0;i<original_seams.size();i++) {
	    Seam seam = (Seam)original_seams.get(i);
	    duplicated_seams.add(seam.duplicate());
	}
	return duplicated_seams;
    }
    
    
    void outsideVerticesSmoothing(){
	// Needs at least one outside vertex; get(0) throws on an empty list.
	Vertex2D v = (Vertex2D)outsideVertices.get(0);
	new Smoother(v, outsideVertices); // to all outsideVertices
	for(int i=0;i<outsideVertices.size();i++) {
	    Smoother.smooth_vertex(i, outsideVertices, 2);
	}
    }

    /**
     * Writes "piece", the reversed flag, each outer seam's own block, then "end piece". The mesh,
     * holes, marks and decorations are not written.
     */
    public void save(BufferedWriter out) throws IOException {
	out.write("piece");
	out.newLine();
	out.write(""+reversed);
	out.newLine();

	for(int i=0;i<seams.size();i++) {
	    ((Seam)seams.get(i)).save(out);
	}
	out.write("end piece");
	out.newLine();
    }

    /**
     * The caller must already have consumed the "piece" line, since the flag is read first.
     * Boolean parsing gives true only for "true", ignoring case. Lines other than "seam" are
     * skipped until "end piece" or the end of the stream.
     */
    Piece(BufferedReader in) throws IOException {
	seams = new ArrayList();

	String s = in.readLine(); // reversed flag
	reversed = new Boolean(s).booleanValue();

	while(true) {
	    String line = in.readLine();
	    if(line == null || line.equals("end piece")) { break; }
	    if(line.equals("seam")) { seams.add(new Seam(in)); }
	}
	update_network();
    }

    /**
     * Gathers the fixed mesh vertices into the shared constraints list, then hands the mesh to
     * MeshBeautify; it needs a mesh.
     */
    public void beautify() {
	make_constraints();
	MeshBeautify.beautify_for_polyhedron2D(polyhedron2D, constraints);
    }
    public void make_constraints() {
	constraints = new ArrayList();
	for(int i=0;i<polyhedron2D.vertices.size();i++) {
	    Vertex2D v = polyhedron2D.vertices(i);
	    if(v.fixed) constraints.add(v);
	}
    }

    /**
     * Joins the seam strokes, dropping each seam's last point, which repeats the next seam's
     * first. Example: [a,b,c] and [c,d,a] give [a,b,c,d].
     */
    public static List get_stroke(List seams) {
	List stroke = new ArrayList();
	for(int i=0;i<seams.size();i++) {
	    Seam seam = (Seam)seams.get(i);
	    seam.getStroke();// for seam.stroke = stroke;
	    stroke = sweater.Util.connect(stroke, seam.getStroke());
	    stroke.remove(stroke.size()-1);
	}
	return stroke;
    }

    /**
     * Resamples each seam at unit_length and records the positions its points take in the joined
     * outline. Example: seams resampled to 4 and 3 points get indices 0..3 and 3..5 over a 5-point
     * outline. The final index 5 equals the size, so it wraps to 0, the shared first point.
     */
    public List get_stroke(int unit_length) {
	seam_to_stroke_indices = new Hashtable();
	List stroke = new ArrayList();

	for(int i=0;i<seams.size();i++) {
	    Seam seam = (Seam)seams.get(i);
	    List resampled = StrokeAnalyzer.resample(seam.getStroke(), unit_length);
	    int[] indices = new int[resampled.size()];
	    int n = stroke.size();
	    for(int j=0;j<indices.length;j++) {
		indices[j] = n++;
	    }
	    seam_to_stroke_indices.put(seam, indices);
	    stroke = sweater.Util.connect(stroke, resampled);
	    stroke.remove(stroke.size()-1);
	}
	int n = stroke.size();
	for(Enumeration e=seam_to_stroke_indices.elements();e.hasMoreElements();) {
	    int[] indices = (int[])e.nextElement();
	    if(indices[indices.length-1] == n) {
		indices[indices.length-1] = 0;
	    }
	}
	return stroke;
    }

    /**
     * Null if get_stroke(int) never ran or the seam was not in it.
     */
    public int[] get_stroke_indices(Seam seam) {
	return (int[])seam_to_stroke_indices.get(seam);
    }

    /**
     * Resamples each seam into the same number of segments recorded by get_stroke(int), so the
     * stored indices still match after the seams change shape. Every current seam must be in that
     * table.
     */
    public List get_updated_stroke() {
	List stroke = new ArrayList();
	for(int i=0;i<seams.size();i++) {
	    Seam seam = (Seam)seams.get(i);
	    int[] indices = (int[])seam_to_stroke_indices.get(seam);
	    List resampled = StrokeAnalyzer.resample_by_number(seam.getStroke(), indices.length-1);
	    stroke = sweater.Util.connect(stroke, resampled);
	    stroke.remove(stroke.size()-1);
	}
	return stroke;
    }

    public void prepare_start_pulling(Vertex2D p, Seam _pickedSeam) {
	if(_pickedSeam==null) return;
	pull = new Pull(p, _pickedSeam);
    }

    /**
     * Weight given to border faces; paint_polyhedron2D outlines faces whose weight is not 1.0.
     */
    double AROUND_WEIGHT=10.0;
    public void set_weight_around() {
	Edge2D edge;
	for(int i=0; i<polyhedron2D.edges.size(); i++) {
	    edge = polyhedron2D.edges(i);
	    // An edge with a face on one side only lies on the mesh border.
	    if(edge.right_face == null) {
		edge.left_face.weight=AROUND_WEIGHT;
	    }else if(edge.left_face == null){
		edge.right_face.weight=AROUND_WEIGHT;
	    }
	}
    }
    

    /**
     * Rebuilds from the outer strokes, skipping each seam's last point to avoid duplicates.
     */
    private void setOutsideVertices() {
	outsideVertices = new ArrayList();
	for(int i=0; i < seams.size(); i++) {
	    Seam seam = (Seam)seams.get(i);
	    List stroke = seam.getStroke();
	    for(int j=0; j<stroke.size()-1; j++) {
		outsideVertices.add((Vertex2D)stroke.get(j));
	    }	   
	}
    }
    
    /**
     * Loads the image at a relative path through the frame's AWT toolkit into a new TextureMap.
     */
    public void initialize_texture() {
	TextureMap modelTextureMap = new TextureMap();
	modelTextureMap.setImage(Sweater.jaliceFrame.getToolkit().getImage("texture\\texture.jpg"));
    }

    public void setPolyhedron(Polyhedron2D p) {
	polyhedron2D = p;
    }
    public Polyhedron2D getPolyhedron() {
	return polyhedron2D;
    }
    
    /**
     * Rebuilds the list lazily when it is missing or empty.
     */
    public List getOutsideVertices() {
	if(this.outsideVertices == null || this.outsideVertices.size() == 0){
	    this.setOutsideVertices();
	}
	return outsideVertices;
    }
    
    /**
     * Returns the live list, so changes to it show in the next paint.
     */
    public List getDecorations() {
	return decorations;
    }

    public void setDecorations(List _decorations) {
	decorations = _decorations;
    }

}
