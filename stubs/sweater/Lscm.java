package sweater;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.ConjugateGradient;
import org.apache.commons.math3.linear.RealLinearOperator;
import org.apache.commons.math3.linear.RealVector;

/**
 * Stand-in for the native OpenNL least-squares solver that these bindings load (jni_opennl),
 * written for this project from its callers (PatchGenerater's LSCM): rows of coefficients are
 * gathered between nlBegin(NL_ROW) and nlEnd(NL_ROW), locked variables keep their set values,
 * and nlSolve minimises the sum of the squared rows over the free variables, handing the normal
 * equations to commons-math's conjugate gradient.
 */
public class Lscm {
	private static double[] values;
	private static boolean[] locked;
	private static int maxIterations;
	private static double threshold;
	private static List rows;
	private static List row;

	public static void nlNewContext() {
		rows = new ArrayList();
	}

	/** No extension (SuperLU) is offered. */
	public static boolean nlInitExtension(String extension) {
		return false;
	}

	public static void nlSolverParameteri(int u, int v) {
		if (u == PatchGenerater.NL_NB_VARIABLES) {
			values = new double[v];
			locked = new boolean[v];
		} else if (u == PatchGenerater.NL_MAX_ITERATIONS) {
			maxIterations = v;
		}
	}

	public static void nlSolverParameterd(int u, double v) {
		if (u == PatchGenerater.NL_THRESHOLD)
			threshold = v;
	}

	public static void nlBegin(int u) {
		if (u == PatchGenerater.NL_ROW)
			row = new ArrayList();
	}

	public static void nlEnd(int u) {
		if (u == PatchGenerater.NL_ROW)
			rows.add(row);
	}

	public static void nlCoefficient(int u, double v) {
		row.add(new double[] { u, v });
	}

	public static void nlSetVariable(int u, double v) {
		values[u] = v;
	}

	public static void nlLockVariable(int u) {
		locked[u] = true;
	}

	public static double nlGetVariable(int u) {
		return values[u];
	}

	public static void nlDeleteCurrentContext() {
		rows = null;
	}

	/** Solves A_free^T A_free x = -A_free^T A_locked x_locked for the free variables. */
	public static void nlSolve() {
		final int[] free = new int[values.length];
		int n = 0;
		for (int i = 0; i < values.length; i++)
			free[i] = locked[i] ? -1 : n++;
		final int size = n;
		RealVector b = new ArrayRealVector(size);
		RealVector x0 = new ArrayRealVector(size);
		for (int i = 0; i < values.length; i++)
			if (!locked[i])
				x0.setEntry(free[i], values[i]);
		for (int r = 0; r < rows.size(); r++) {
			double fixed = 0;
			for (Object o : (List) rows.get(r)) {
				double[] c = (double[]) o;
				if (locked[(int) c[0]])
					fixed += c[1] * values[(int) c[0]];
			}
			for (Object o : (List) rows.get(r)) {
				double[] c = (double[]) o;
				if (!locked[(int) c[0]])
					b.addToEntry(free[(int) c[0]], -c[1] * fixed);
			}
		}
		RealLinearOperator normal = new RealLinearOperator() {
			public int getRowDimension() {
				return size;
			}

			public int getColumnDimension() {
				return size;
			}

			public RealVector operate(RealVector x) {
				RealVector y = new ArrayRealVector(size);
				for (int r = 0; r < rows.size(); r++) {
					double dot = 0;
					for (Object o : (List) rows.get(r)) {
						double[] c = (double[]) o;
						if (free[(int) c[0]] >= 0)
							dot += c[1] * x.getEntry(free[(int) c[0]]);
					}
					for (Object o : (List) rows.get(r)) {
						double[] c = (double[]) o;
						if (free[(int) c[0]] >= 0)
							y.addToEntry(free[(int) c[0]], c[1] * dot);
					}
				}
				return y;
			}
		};
		RealVector x = new ConjugateGradient(Math.max(maxIterations, 10 * size), threshold, false).solve(normal, b, x0);
		for (int i = 0; i < values.length; i++)
			if (!locked[i])
				values[i] = x.getEntry(free[i]);
	}
}
