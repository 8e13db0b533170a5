// Stand-in for the outside numeric library's DoubleLU (LU factorisation of a square matrix,
// factored once and solved many times), written for this project from its callers. The work is
// handed to commons-math3.
package VisualNumerics.math;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.SingularMatrixException;

public class DoubleLU {
	DecompositionSolver solver;

	/**
	 * Factorises A. A singular matrix throws SingularMatrixException here, and a non-square one
	 * NonSquareMatrixException (both unchecked; the callers catch Exception and keep null).
	 */
	public DoubleLU(double[][] A) {
		solver = new LUDecomposition(DoubleMatrix.matrix(A)).getSolver();
		if (!solver.isNonSingular()) throw new SingularMatrixException();
	}

	// x with A*x = b
	public double[] solve(double[] b) {
		return solver.solve(new ArrayRealVector(b, false)).toArray();
	}
}
