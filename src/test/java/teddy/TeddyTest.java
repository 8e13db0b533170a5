package teddy;

import static org.junit.Assert.*;

import org.junit.Test;

import umfpack.Umfpack;

/** J16: the teddy library calls that nothing in the program calls yet. */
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
}
