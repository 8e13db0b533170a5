// Stand-in for the outside numeric library's DoubleSVD (singular value decomposition), written for
// this project from its callers. The work is handed to commons-math3.
package VisualNumerics.math;

import org.apache.commons.math3.linear.SingularValueDecomposition;

public class DoubleSVD {
	SingularValueDecomposition svd;

	// A may be m by n with m != n.
	public DoubleSVD(double[][] A) {
		svd = new SingularValueDecomposition(DoubleMatrix.matrix(A));
	}

	/**
	 * The pseudo-inverse (n by m), so inverse() times b gives the least-squares solution of A*x = b.
	 */
	public double[][] inverse() {
		return svd.getSolver().getInverse().getData();
	}
}
