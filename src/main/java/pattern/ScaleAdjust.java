/*
 * Moves the free vertices of a stretch of a 2D stroke so that each interior vertex keeps the
 * length of its Laplacian, its offset from the midpoint of its two neighbours, as measured at
 * setup. compile must run first. It picks the vertices, pins the outer ends, both range bounds and
 * the handle, records the original Laplacian lengths and factors the least-squares normal matrix
 * once. Each update then rescales the current Laplacians to those lengths and solves for the free
 * vertices, writing straight into the stroke's own vertex objects.
 */
package pattern;

import VisualNumerics.math.DoubleLU;
import VisualNumerics.math.DoubleMatrix;

import java.io.Serializable;
import java.util.List;

import teddy.Vector2;
import teddy.Vertex2D;

public class ScaleAdjust implements Serializable {

	int n_laplacians; //number of vertices - 2
	int n_involved; //n_laplacians+2
	Vertex2D[] vs;
	boolean[] fixed;
	double[] W; //weight
	
	double[][] _E; //coeffs
	
	double[][] ET;
	DoubleLU doubleLU;
	double[] original_edge_length;
	double[] original_laplacian_length;
	int handle_index;
	
	
	void compile(List stroke, int index_low, int index_handle, int index_high) {
		// The range widens by one on each side so that the vertices at index_low and index_high
		// get a Laplacian row too; for example, stroke size 10 with low 3, handle 5 and high 7
		// gives involved 2..8, n_involved 7 and n_laplacians 5.
		int index_low_involved=index_low-1;
		int index_high_involved=index_high+1;
//特殊情况处理：索引越界。
if(index_low==0)index_low=index_low_involved=0;
// As at index 0, the last stroke vertex has no outer neighbour, so the range bound and the
// involved bound coincide there.
if(index_high==stroke.size()-1)index_high=index_high_involved=stroke.size()-1;		
		n_involved = index_high_involved - index_low_involved + 1;
		n_laplacians = n_involved - 2;
		vs=new Vertex2D[n_involved];
		for(int i=index_low_involved;i<=index_high_involved;i++) {
			// vs keeps the stroke's own vertex objects, so the writes in update move the stroke
			// itself.
			Vertex2D v=(Vertex2D)stroke.get(i);
		vs[i-index_low_involved]=v;	
		}
		
		
		// In the example above the pinned local indices are 0, 1, 3, 5 and 6, which leaves locals
		// 2 and 4 (stroke 4 and 6) free.
		fixed=new boolean[n_involved];
		fixed[index_low_involved-index_low_involved]=true;
		fixed[index_low-index_low_involved]=true;
		fixed[index_handle-index_low_involved]=true;
		fixed[index_high-index_low_involved]=true;
		fixed[index_high_involved-index_low_involved]=true;
		
		// These lengths are the targets that each update restores.
		original_laplacian_length=new double[n_laplacians];
		for(int i=0;i<n_laplacians;i++) {
			Vector2 laplacian=Vector2.subtract(vs[i+1],Vertex2D.mid_vertex(vs[i],vs[i+2]));
			original_laplacian_length[i]=laplacian.length();
		}
		
		
		// Row i encodes the Laplacian of local vertex i+1: that vertex minus half of each
		// neighbour.
		_E=new double[n_laplacians][n_involved];
		for(int i=0;i<n_laplacians;i++) {
			_E[i][i+0]+=-0.50;
			_E[i][i+1]+=1.0;
			_E[i][i+2]+=-0.50;
		}
		
		W=new double[n_laplacians];
		if(RigidCurve.USE_WEIGHT) {
			for(int i=0;i<n_laplacians;i++) {
				int index=i + index_low;
				Vertex2D prev=vs[i];
				Vertex2D next=vs[i+2];
				Vector2 vec=new Vector2(prev,next);
				// The weight is the inverse distance between the two neighbours, and update scales
				// its right-hand sides by the same W.
				W[i]=1.0/vec.length();
			}
			for(int i=0;i<n_laplacians;i++) {
				for(int j=0;j<n_involved;j++) {
					_E[i][j]*=W[i];
				}
			}
		}
		else {
			for(int i=0;i<n_laplacians;i++) {
					W[i]=1.0;
			}
		}
		
		int n_output=0;
		for(int i=0;i<n_involved;i++) {
			if(fixed[i])continue;
			n_output++;
		}
		
		// E keeps only the free columns, in increasing local order; update writes its solutions
		// back in this same order.
		double[][] E=new double[n_laplacians][n_output];
		for(int i=0;i<n_laplacians;i++) {
			int column=0;
			for(int j=0;j<n_involved;j++) {
				if(fixed[j])continue;
				E[i][column]=_E[i][j];
				column++;
			}
		}
		
		// The normal equations are factored here once, so each update only back-substitutes;
		// construct_doubleLU yields null if factoring throws.
		ET=transpose(E);
		double[][] ETE=multiply(ET,E);
		doubleLU=construct_doubleLU(ETE);
	}
	
	int weight=2;
	
	void update() {
		Vector2[] laplacians=new Vector2[n_laplacians];
		for(int i=0;i<n_laplacians;i++) {
			Vector2 laplacian=Vector2.subtract(vs[i+1],Vertex2D.mid_vertex(vs[i],vs[i+2]));
			// Collinear points give no direction, so a zero Laplacian stays zero.
			laplacians[i]=laplacian.length()==0 ? laplacian : Vector2.multiply(laplacian,original_laplacian_length[i]/laplacian.length());

		}
		double[] Lx=new double[n_laplacians];
		double[] Ly=new double[n_laplacians];
		// Right-hand side: the rescaled Laplacian times its row weight, minus the pinned vertices'
		// terms, because their columns are absent from E.
		for(int i=0;i<n_laplacians;i++) {
			Lx[i]+=laplacians[i].x*W[i];
			Ly[i]+=laplacians[i].y*W[i];
			for(int j=0;j<n_involved;j++) {
				if(fixed[j]) {
					Lx[i]-=(_E[i][j]*vs[j].x);
					Ly[i]-=(_E[i][j]*vs[j].y);
				}
			}
		}

		// Solves ETE·x = ET·L separately for x and y, since each row acts on both coordinates
		// alike; entry count belongs to the count-th free vertex.
		double[] x=doubleLU.solve(multiply(ET,Lx));
		double[] y=doubleLU.solve(multiply(ET,Ly));
		int count=0;
		for(int j=0;j<n_involved;j++) {
			if(fixed[j])continue;
			vs[j].x=x[count];
			vs[j].y=y[count];
			count++;
		}
	}
	
	double[][] multiply(double[][] A,double[][] B) {
		return DoubleMatrix.multiply(A,B);
	}
	//A^t
	double[][] transpose(double[][] A) {
		return DoubleMatrix.transpose(A);
	}
	//A^-1
	public double[][] inverse(double[][] A) {
		// Prints the exception and returns null if inversion throws.
		double[][] _A=null;
		try {
			_A=DoubleMatrix.inverse(A);
		}catch(Exception e) {
			System.out.println("Solve failed! "+e);
		}
		return _A;
	}
	
	public double[] multiply(double[][] A,double[] x) {
		return DoubleMatrix.multiply(A,x);
	}
	
	public double[] multiply(double[] x, double m) {
		// Returns a new array; x itself is unchanged.
		double[] r=new double[x.length];
		for(int i=0;i<x.length;i++) {
			r[i]=x[i]*m;
		}
		return r;
	}
	
	public DoubleLU construct_doubleLU(double[][] A) {
		DoubleLU doubleLU=null;
		try {
		// Prints the exception and returns null if the LU construction throws.
		doubleLU=new DoubleLU(A);
		}catch(Exception e) {
			System.out.println("Solve failed! "+e);
		}
		return doubleLU;
	}
}
