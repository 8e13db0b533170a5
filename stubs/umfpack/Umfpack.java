// Stand-in for the outside native sparse LU solver's Umfpack object, written for this project from
// its callers (teddy.SparseMatrix.factorize). The work is handed to commons-math3: the
// compressed-column matrix is spread into a dense one and LU-decomposed.
package umfpack;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.LUDecomposition;

public class Umfpack {
	DecompositionSolver solver;

	public Umfpack() {
	}

	/**
	 * Factorises the n by n matrix given in compressed-column form: the cells of column j are
	 * Ai[k] (row) and Ax[k] (value) for Ap[j] <= k < Ap[j+1]. The factorisation is kept for solve.
	 */
	public void factorize(int n, int[] Ap, int[] Ai, double[] Ax) {
		double[][] A = new double[n][n];
		for (int j = 0; j < n; j++) {
			for (int k = Ap[j]; k < Ap[j + 1]; k++) {
				A[Ai[k]][j] += Ax[k];
			}
		}
		solver = new LUDecomposition(new Array2DRowRealMatrix(A, false)).getSolver();
	}

	/**
	 * x with A*x = b for the matrix last factorised. A singular matrix throws
	 * SingularMatrixException (unchecked).
	 */
	public double[] solve(double[] b) {
		return solver.solve(new ArrayRealVector(b, false)).toArray();
	}
}
