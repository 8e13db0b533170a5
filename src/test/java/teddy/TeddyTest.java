package teddy;

import static org.junit.Assert.*;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import umfpack.Umfpack;

/** The teddy library calls that nothing in the program calls yet. */
public class TeddyTest {

	/** An octahedron of radius 1 round the origin. */
	static Polyhedron octahedron() {
		double[][] vs = { { 1, 0, 0 }, { -1, 0, 0 }, { 0, 1, 0 }, { 0, -1, 0 }, { 0, 0, 1 }, { 0, 0, -1 } };
		int[] faces = { 0, 2, 4, 2, 1, 4, 1, 3, 4, 3, 0, 4, 2, 0, 5, 1, 2, 5, 3, 1, 5, 0, 3, 5 };
		return new Polyhedron(vs, faces);
	}

	@Test
	public void pn_subdivision_splits_each_face_in_four_on_a_curved_surface() {
		Polyhedron h = octahedron();
		PNsubdivision.subdivide(h);
		assertEquals(32, h.faces.size());
		assertEquals(48, h.edges.size());
		assertEquals(18, h.vertices.size());
		for (int i = 0; i < h.edges.size(); i++) {
			Edge e = h.edges(i);
			assertTrue(e.left_face.contains(e) && e.right_face.contains(e));
		}
		// The new edge points bulge out past the flat midpoints (distance 0.707) toward the sphere.
		for (int i = 6; i < 18; i++)
			assertTrue(h.vertices(i).length() > 0.75);
	}

	@Test
	public void sparse_matrix_factorizes_for_solving() {
		SparseMatrix a = new SparseMatrix(3, 3);
		a.add(0, 0, 4);
		a.add(1, 0, 1);
		a.add(1, 1, 3);
		a.add(2, 2, 2);
		a.add(2, 2, 3);
		Umfpack lu = new Umfpack();
		SparseMatrix.factorize(lu, a);
		assertArrayEquals(new double[] { 1, 2, 3 }, lu.solve(new double[] { 6, 6, 15 }), 1e-9);
	}

	/** A point at height z on the top face of the octahedron over the given angle (degrees). */
	static Vertex over(double deg, double z) {
		double t = Math.toRadians(deg), c = (1 - z) / (Math.abs(Math.cos(t)) + Math.abs(Math.sin(t)));
		return new Vertex(c * Math.cos(t), c * Math.sin(t), z);
	}

	@Test(timeout = 5000)
	public void remesh_stitches_a_loop_round_the_top_vertex() {
		Polyhedron h = octahedron();
		int[] around = { 0, 2, 1, 3 };
		SurfacePath path = new SurfacePath();
		// Two points on each top face, clockwise seen from above; the first lies near the top.
		for (int q = 3; q >= 0; q--) {
			path.add(over(90 * q + 60, q == 3 ? 0.95 : 0.5), h.faces(q));
			path.add(over(90 * q + 30, 0.5), h.faces(q));
			path.add(over(90 * q, 0.5), h.vertices(around[q]).get_common_edge(h.vertices(4)));
		}
		path.add(over(330, 0.95), h.faces(3));
		LaplacianRemesh.is_front_loop = true;
		assertEquals(8, LaplacianRemesh._remesh(h, path).size());
		// The top vertex and its faces go; a strip of 8 + 4 faces joins the rim to the loop.
		assertEquals(13, h.vertices.size());
		assertEquals(16, h.faces.size());
	}

	@Test
	public void resampling_goes_round_closed_strokes() {
		List points = new ArrayList();
		for (int i = 0; i < 40; i++)
			points.add(new Point(i < 10 ? 10 * i : i < 20 ? 100 : i < 30 ? 300 - 10 * i : 0, i < 10 ? 0 : i < 20 ? 10 * i - 100 : i < 30 ? 100 : 400 - 10 * i));
		assertEquals(20, StrokeAnalyzer.getResampledPoints(points, 20).size());

		Polyhedron h = octahedron();
		SurfacePath path = new SurfacePath();
		for (int i = 0; i < 4; i++)
			path.add(new Vertex(i == 1 || i == 2 ? 1 : 0, i >= 2 ? 1 : 0, 0), h.faces(0));
		List resampled = LaplacianRemesh.resample(path, 4);
		assertEquals(0, Vertex.distance((Vertex) resampled.get(3), path.getVertex(3)), 1e-9);
	}

	@Test
	public void inflating_a_stroke_with_no_inside_gives_no_body() {
		List stroke = new ArrayList();
		for (int i = 0; i < 3; i++)
			stroke.add(new Vertex2D(i, 0));
		assertNull(Inflation.generate(stroke));
	}

	@Test
	public void copies_link_to_their_own_elements() {
		// A pattern piece's mesh of one triangle.
		Vertex2D a = new Vertex2D(0, 0), b = new Vertex2D(1, 0), c = new Vertex2D(0, 1);
		Polyhedron2D p = new Polyhedron2D();
		for (Vertex2D v : new Vertex2D[] { a, b, c })
			p.vertices.add(v);
		p.edges.add(new Edge2D(a, b));
		p.edges.add(new Edge2D(b, c));
		p.edges.add(new Edge2D(c, a));
		p.faces.add(new Face2D(p.edges(0), p.edges(1), p.edges(2)));
		Polyhedron2D copy = p.copy();
		assertSame(copy.edges(0), copy.faces(0).edges[0]);

		// A body with an added part: the maps lead from the part's own elements to their copies.
		Polyhedron body = octahedron(), part = octahedron();
		body.child_polyhedrons.add(part);
		HashMap vertices = new HashMap();
		Polyhedron body_copy = body.copy(vertices, new HashMap(), new HashMap());
		assertSame(((Polyhedron) body_copy.child_polyhedrons.get(0)).vertices(0), vertices.get(part.vertices(0)));
	}
}
