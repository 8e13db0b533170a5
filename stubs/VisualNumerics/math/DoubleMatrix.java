// Stand-in for the outside numeric library's DoubleMatrix (static operations on double[][]),
// written for this project from its callers. The work is handed to commons-math3.
package VisualNumerics.math;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;

public class DoubleMatrix {

	/**
	 * A^-1 of a square matrix. A singular matrix throws SingularMatrixException and a non-square
	 * one NonSquareMatrixException (both unchecked; the callers catch Exception).
	 */
	public static double[][] inverse(double[][] A) {
		return new LUDecomposition(matrix(A)).getSolver().getInverse().getData();
	}

	// A*x
	public static double[] multiply(double[][] A, double[] x) {
		return matrix(A).operate(x);
	}

	// A*B
	public static double[][] multiply(double[][] A, double[][] B) {
		return matrix(A).multiply(matrix(B)).getData();
	}

	// A^t
	public static double[][] transpose(double[][] A) {
		return matrix(A).transpose().getData();
	}

	/**
	 * x with A*x = b for a square A, by LU decomposition. A singular matrix throws
	 * SingularMatrixException.
	 */
	public static double[] solve(double[][] A, double[] b) {
		return new LUDecomposition(matrix(A)).getSolver().solve(new ArrayRealVector(b, false)).toArray();
	}

	// wraps A without copying; none of the operations above write into it
	static RealMatrix matrix(double[][] A) {
		return new Array2DRowRealMatrix(A, false);
	}
}
