package rigid;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import teddy.Vector2;
import teddy.Vertex2D;

/** Meshing a closed outline, relaxing, depth ordering and weight painting (package rigid). */
public class RigidTest{

	/** An L-shaped outline, one point every 10 units: 60 wide, 60 high, arms 30 thick. */
	static ArrayList l_outline(){
		double corners[][] = {{0,0},{60,0},{60,30},{30,30},{30,60},{0,60}};
		ArrayList stroke = new ArrayList();
		for(int i=0; i<corners.length; i++){
			double a[] = corners[i], b[] = corners[(i+1)%corners.length];
			int n = (int)Math.round(Math.hypot(b[0]-a[0], b[1]-a[1])/10);
			for(int j=0; j<n; j++) stroke.add(new Vertex2D(a[0]+(b[0]-a[0])*j/n, a[1]+(b[1]-a[1])*j/n));
		}
		return stroke;
	}

	/** A 100 x 10 strip, one point every 5 units. */
	static ArrayList strip_outline(){
		ArrayList stroke = new ArrayList();
		for(int i=0; i<20; i++) stroke.add(new Vertex2D(5*i, 0));
		for(int i=0; i<2; i++) stroke.add(new Vertex2D(100, 5*i));
		for(int i=20; i>0; i--) stroke.add(new Vertex2D(5*i, 10));
		for(int i=2; i>0; i--) stroke.add(new Vertex2D(0, 5*i));
		return stroke;
	}

	static double area(Face face){
		Vector2 v0 = face.get_vertex(0), v1 = face.get_vertex(1), v2 = face.get_vertex(2);
		return Vector2.cross_product(new Vector2(v0, v1), new Vector2(v0, v2))/2;
	}

	@Test
	public void mesh_covers_the_outline_with_a_consistent_triangle_mesh(){
		Mesh mesh = new Mesh(l_outline(), 10);

		assertTrue(mesh.faces.size() > 27); // the outline alone would give 24 - 2 triangles
		double total = 0;
		for(int i=0; i<mesh.faces.size(); i++){
			Face face = mesh.faces(i);
			assertTrue("face " + i + " is flipped", face.is_front_facing());
			total += Math.abs(area(face));
			for(int j=0; j<3; j++) assertTrue(face.edges[j].left_face == face || face.edges[j].right_face == face);
		}
		assertEquals(2700, total, 1e-6);
		// A disc: V - E + F = 1, every edge has one or two faces, boundary edges are the outline's.
		assertEquals(1, mesh.vertices.size() - mesh.edges.size() + mesh.faces.size());
		int boundary = 0;
		double sum = 0;
		for(int i=0; i<mesh.edges.size(); i++){
			Edge edge = mesh.edges(i);
			assertTrue(edge.left_face != null || edge.right_face != null);
			if(edge.on_boundary()) boundary++;
			else assertTrue("edge " + i + " too long: " + edge.length(), edge.length() <= 15);
			sum += edge.length();
		}
		assertEquals(24, boundary);
		assertEquals(10, sum/mesh.edges.size(), 2.5);
		// Indices match list positions (Relaxation and DepthAdjust index arrays by them).
		for(int i=0; i<mesh.vertices.size(); i++) assertEquals(i, mesh.vertices(i).index);
		for(int i=0; i<mesh.edges.size(); i++) assertEquals(i, mesh.edges(i).index);
		// create_mesh hands the same mesh out as arrays.
		ArrayList arrays = Mesh.create_mesh(l_outline(), 10);
		assertEquals(mesh.faces.size(), ((List)arrays.get(2)).size());
	}

	@Test
	public void relax_moves_a_displaced_vertex_back_toward_rest(){
		Mesh mesh = new Mesh(l_outline(), 10);
		Relaxation relaxation = new Relaxation(mesh);
		Vertex v = null;
		for(int i=0; i<mesh.vertices.size() && v == null; i++)
			if(!mesh.vertices(i).fixed && mesh.vertices(i).edges.size() >= 5) v = mesh.vertices(i);
		Vector2 rest = new Vector2(v);
		v.add(new Vector2(4, 3));

		List moving = new ArrayList();
		moving.add(v);
		relaxation.relax(moving);
		assertTrue(Vertex2D.distance(v, rest) < 3); // it was 5 away
		for(int i=0; i<4; i++) relaxation.relax(moving);
		assertTrue(Vertex2D.distance(v, rest) < 0.5);

		// Moving the whole mesh rigidly is already a rest shape: relax leaves it there.
		for(int i=0; i<mesh.vertices.size(); i++) mesh.vertices(i).warp(Vector2.rotate(mesh.vertices(i), 30));
		Vector2 turned = new Vector2(mesh.vertices(0));
		relaxation.relax(mesh.vertices);
		assertEquals(0, Vertex2D.distance(mesh.vertices(0), turned), 1e-6);
	}

	/** Bends the strip into a spiral of 1.25 turns, so its last quarter turn lies over its start. */
	static Mesh bent_strip(){
		Mesh mesh = new Mesh(strip_outline(), 5);
		for(int i=0; i<mesh.vertices.size(); i++){
			Vertex v = mesh.vertices(i);
			double t = v.x/100*2.5*Math.PI, r = 20 + v.y;
			v.warp(new Vector2(r*Math.cos(t), r*Math.sin(t)));
		}
		return mesh;
	}

	@Test
	public void depth_adjust_puts_the_overlapping_ends_apart(){
		Mesh mesh = bent_strip();
		DepthAdjust depth_adjust = new DepthAdjust(mesh);
		depth_adjust.detect_overlapping_regions();

		// Every vertex gets a depth, and the two layers of the overlap get opposite ones.
		for(int i=0; i<mesh.vertices.size(); i++){
			Vertex v = mesh.vertices(i);
			assertTrue(v.depth != 0);
		}
		// Outline points 2 (10,0) and 18 (90,0) lie on each other after bending.
		Vertex start = mesh.vertices(2), end = mesh.vertices(18);
		assertEquals(0, Vertex2D.distance(start, end), 1e-9);
		assertTrue(start.depth*end.depth < 0);

		// An outline that does not overlap itself leaves every depth 0.
		Mesh flat = new Mesh(l_outline(), 10);
		new DepthAdjust(flat).detect_overlapping_regions();
		for(int i=0; i<flat.vertices.size(); i++) assertEquals(0, flat.vertices(i).depth, 0);
	}

	@Test
	public void weight_paint_marks_the_faces_under_the_stroke(){
		Mesh mesh = new Mesh(l_outline(), 10);
		WeightPaint paint = new WeightPaint(mesh);
		paint.start_painting(new Vertex2D(5, 15.3));
		paint.painting(new Vertex2D(25, 15.3));
		paint.painting(new Vertex2D(55, 15.3));
		paint.finish_painting();

		int marked = 0;
		for(int i=0; i<mesh.faces.size(); i++){
			Face face = mesh.faces(i);
			boolean under = false, above = true, below = true;
			for(double x=5; x<=55; x+=0.5) under |= face.contains(new Vertex2D(x, 15.3));
			for(int j=0; j<3; j++){
				above &= face.get_vertex(j).y > 15.3;
				below &= face.get_vertex(j).y < 15.3;
			}
			if(under) assertEquals("face " + i, WeightPaint.NEW_WEIGHT, face.weight, 0);
			if(above || below) assertEquals("face " + i, 1, face.weight, 0);
			if(face.weight != 1) marked++;
		}
		assertTrue(marked >= 5);
		// Painting leaves the mesh's own connectivity as it was.
		for(int i=0; i<mesh.vertices.size(); i++)
			for(int j=0; j<mesh.vertices(i).edges.size(); j++)
				assertTrue(mesh.vertices(i).edges.get(j) instanceof Edge);

		// A stroke that misses the mesh clears the weights.
		paint.start_painting(new Vertex2D(100, 100));
		paint.painting(new Vertex2D(120, 100));
		paint.finish_painting();
		for(int i=0; i<mesh.faces.size(); i++) assertEquals(1, mesh.faces(i).weight, 0);
	}

	@Test
	public void editing_and_copying_keep_the_mesh_consistent(){
		Mesh mesh = new Mesh(l_outline(), 10);
		Edge inner = null;
		for(int i=0; i<mesh.edges.size() && inner == null; i++) if(!mesh.edges(i).on_boundary()) inner = mesh.edges(i);
		mesh.swap_edge(inner);
		assertNull(inner.start.get_common_edge(inner.end));
		Vertex added = new Vertex(1, 1);
		mesh.add(added);
		assertSame(added, mesh.vertices(added.index));

		int n = mesh.vertices(0).edges.size();
		Mesh copy = mesh.get_duplicated();
		assertEquals(n, mesh.vertices(0).edges.size());
		assertEquals(n, copy.vertices(0).edges.size());
	}

	@Test
	public void sets_meeting_earlier_sets_come_first(){
		MergeFindSet.init();
		ArrayList prev = new ArrayList();
		for(char c='a'; c<='c'; c++) MergeFindSet.find("" + c);
		prev.add("b");
		prev.add("c");
		MergeFindSet.prev_sets = new ArrayList();
		MergeFindSet.prev_sets.add(prev);
		MergeFindSet.re_order_sets_according_to_prev_sets();
		assertEquals("[[b], [c], [a]]", MergeFindSet.sets.toString());
	}
}
