/*
 * Edits a stretch of a 3D path by least squares so that it keeps its original shape while some
 * vertices are pinned in place. compile picks the vertices, builds rows that hold each inner
 * vertex's discrete Laplacian plus heavily weighted pin rows, and factors the normal equations
 * once. update must follow compile; after a pinned vertex such as the handle has moved, it
 * rebuilds the pin right-hand sides, solves, and writes back every unpinned vertex. The vs, A, AT,
 * doubleLU and B arrays are shared between the two calls.
 */
package teddy;

import VisualNumerics.math.DoubleLU;
import VisualNumerics.math.DoubleMatrix;

import java.util.ArrayList;

public class LaplacianCurveEdit {

    /**
	Sets up the least-squares system for editing the path between
	index_low and index_high, keeping the handle and the ends fixed.
     */
    public void compile(SurfacePath path, int index_low, 
	int index_handle, int index_high)
    {
	// define vertices involved in the editing
	index_low_involved = index_low-1;
	index_high_involved = index_high+1;
	// On an open path the range is not widened past the first or last index, because those ends
	// have no outer neighbour.
	if (!path.loop) {
	    if (index_low == 0) 
		index_low_involved = index_low = 0;
	    if (index_high == path.size()-1) 
		index_high_involved = 
		index_high = path.size()-1;
	}
	// For example, low=3, handle=5, high=7 on a loop gives involved indices 2..8, so n_involved=7
	// and n_laplacians=5.
	n_involved = index_high_involved - index_low_involved + 1;
	n_laplacians = n_involved-2;
	vs = new Vertex[n_involved];
	for (int i=index_low_involved; i<=index_high_involved; i++) {
	    Vertex v = path.getVertex(i);
	    vs[i-index_low_involved] = v;
	}

	// define constraints 
	fixed_vertices= new ArrayList();
	// Entries are path indices, not vs offsets; the inequality checks keep an index from being
	// added twice when it equals an end.
	fixed_vertices.add(new Integer(index_low_involved));
	if (index_low != index_low_involved) 
	    fixed_vertices.add(new Integer(index_low));
	if (index_handle > index_low &&
	    index_handle < index_high)
	    fixed_vertices.add(new Integer(index_handle));
	if (index_high != index_high_involved) 
	    fixed_vertices.add(new Integer(index_high));
	fixed_vertices.add(new Integer(index_high_involved));

	// fill matrix A
	A = new double[n_laplacians + fixed_vertices.size()][n_involved];
	for (int i=0; i<n_laplacians; i++) {
	    // Row i is the Laplacian of vs[i+1]: that vertex minus the mean of its two neighbours.
	    A[i][i] = -0.5;
	    A[i][i+1] = 1.0;
	    A[i][i+2] = -0.5;
	}
	for (int i=0; i<fixed_vertices.size(); i++) {
	    int j = ((Integer)fixed_vertices.get(i)).intValue();
	    A[n_laplacians+i][j-index_low_involved] = CONSTRAINT_WEIGHT;
	}
	AT = DoubleMatrix.transpose(A);

	// factorize double LU ( AT * A )
	double[][] ATA = DoubleMatrix.multiply(AT,A);
	// The factors are kept so that update can solve repeatedly without factoring again.
	doubleLU = construct_doubleLU(ATA);

	// fill array B
	double[] xs = new double[n_involved];
	double[] ys = new double[n_involved];
	double[] zs = new double[n_involved];
	for (int i=0; i<n_involved; i++) {
	    xs[i] = vs[i].x;
	    ys[i] = vs[i].y;
	    zs[i] = vs[i].z;
	}
	
	// Because B is A times the original coordinates, the Laplacian rows ask the solution to keep
	// the curve's original local shape.
	Bx = multiply(A,xs);
	By = multiply(A,ys);
	Bz = multiply(A,zs);
    }

    /**
     * A large weight lets the pin rows dominate the shape rows in the least-squares fit.
     */
    static int CONSTRAINT_WEIGHT = 10000;
    int n_laplacians, n_involved, index_low_involved, index_high_involved;
    ArrayList fixed_vertices;
    Vertex[] vs;      // vertices on the curve
    double[][] A;
    double[][] AT;
    DoubleLU doubleLU;
    double[] Bx;
    double[] By;
    double[] Bz;

    double[][] multiply(double[][] A, double[][] B) {
	return DoubleMatrix.multiply(A,B);
    }

    double[][] transpose(double[][] A){
	return DoubleMatrix.transpose(A);
    }
    
    public double[][] inverse(double[][] A) {
	double[][] A_inverse = null;
	try {
	    A_inverse = DoubleMatrix.inverse(A);
	} catch (Exception e) {
	    System.out.println("Solve failed! " + e);
	}	
	return A_inverse;
    }

    public void update()
    { 
	// update B matrix
	for (int i=0; i<fixed_vertices.size(); i++) {
	    Vertex v = vs[((Integer)fixed_vertices.get(i)).intValue()-index_low_involved];
	    // Only the pin rows are refreshed from the current positions; the Laplacian rows keep the
	    // values set in compile.
	    Bx[n_laplacians+i] = v.x*CONSTRAINT_WEIGHT;
	    By[n_laplacians+i] = v.y*CONSTRAINT_WEIGHT;
	    Bz[n_laplacians+i] = v.z*CONSTRAINT_WEIGHT;
	}

	// solve
	double[] x = doubleLU.solve(multiply(AT, Bx));
	double[] y = doubleLU.solve(multiply(AT, By));
	double[] z = doubleLU.solve(multiply(AT, Bz));
	for (int i=0; i<n_involved; i++) {
	    // update the position of vertex if it's not fixed
	    if (!fixed_vertices.contains(new Integer(i+index_low_involved))) {				
		vs[i].x = x[i];
		vs[i].y = y[i];
		vs[i].z = z[i];
	    }
	}
    }

    public double[] multiply(double[][] A, double[] x) {
	return DoubleMatrix.multiply(A, x);
    }

    public DoubleLU construct_doubleLU(double[][] A) {
	DoubleLU doubleLU = null;
	try {
	    doubleLU = new DoubleLU(A);
	} catch (Exception e) {
	    System.out.println("Solve failed! " + e);
	}
	return doubleLU;
    }
}
