/*
 * Moves the free vertices of a stroke window so each keeps its shape relative to its two
 * neighbours, while pinned vertices, including the handle, stay where the caller put them. compile
 * expresses each interior vertex as an offset in a frame built on its neighbours' chord, then
 * packs these relations into a linear system and LU-factors its normal equations once. update
 * solves that system by least squares and writes the result straight into the stroke's own
 * Vertex2D objects held in vs. compile must run before update.
 */
package pattern;

import VisualNumerics.math.DoubleLU;
import VisualNumerics.math.DoubleMatrix;

import java.util.List;

import teddy.Vector2;
import teddy.Vertex2D;

public class RigidCurve {
  public static boolean USE_WEIGHT = false;

  int n_laplacians;
  int n_involved;
  Vertex2D[] vs;

  boolean[] fixed;

  double[] Lx;
  double[] Ly;

  double[][] _E;
  double[][] ET;

  DoubleLU doubleLU;

  double[] L;

  void compile(List stroke, int index_low, int index_handle, int index_high) {
    // The involved range adds one neighbour on each side so every window vertex has a predecessor
    // and a successor; at a stroke end the range is clamped to that end.
    int index_low_involved = index_low - 1;
    int index_high_involved = index_high + 1;

    if (index_low == 0) index_low_involved = index_low = 0;
    if (index_high == stroke.size() - 1) index_high_involved = index_high = stroke.size() - 1;

    // For example, low 3, handle 6 and high 9 on a 20-vertex stroke give involved vertices 2 to
    // 10, so n_involved is 9 and n_laplacians is 7.
    n_involved = index_high_involved - index_low_involved + 1;
    n_laplacians = n_involved - 2;

    vs = new Vertex2D[n_involved];
    for (int i = index_low_involved; i <= index_high_involved; i++) {
      Vertex2D v = (Vertex2D) stroke.get(i);
      vs[i - index_low_involved] = v;
    }

    fixed = new boolean[n_involved];
    // Both involved ends, both window ends and the handle are pinned; in the example, vertices 2,
    // 3, 6, 9 and 10 are fixed, leaving 4, 5, 7 and 8 free.
    fixed[index_low_involved - index_low_involved] = true;
    fixed[index_low - index_low_involved] = true;
    fixed[index_handle - index_low_involved] = true;
    fixed[index_high - index_low_involved] = true;
    fixed[index_high_involved - index_low_involved] = true;

    _E = new double[n_laplacians * 2][n_involved * 2];

    for (int i = 0; i < n_laplacians; i++) {
      int index = i + index_low;

      Vertex2D prev = vs[i + 0];
      Vertex2D v = vs[i + 1];
      Vertex2D next = vs[i + 2];

      Vector2 vec = new Vector2(prev, v);

      Vector2 x_vec = new Vector2(prev, next);
      Vector2 y_vec = new Vector2(-x_vec.y, x_vec.x);

      // dx and dy solve v - prev = dx*(next - prev) + dy*perp(next - prev), where perp maps (x, y)
      // to (-y, x); for prev (0,0), v (1,1) and next (2,0), both are 0.5.
      double dx = Vector2.dot_product(vec, x_vec) / Vector2.dot_product(x_vec, x_vec);
      double dy = Vector2.dot_product(vec, y_vec) / Vector2.dot_product(y_vec, y_vec);

      // These two rows are the x and y parts of that relation, so they evaluate to about zero at
      // the compile-time positions and stay satisfied under any rotation, scaling or translation
      // of the triple.
      _E[i * 2 + 0][i * 2 + 0] += -(1 - dx);
      _E[i * 2 + 0][i * 2 + 1] += -dy;
      _E[i * 2 + 0][i * 2 + 2] += 1;
      _E[i * 2 + 0][i * 2 + 3] += 0;
      _E[i * 2 + 0][i * 2 + 4] += -dx;
      _E[i * 2 + 0][i * 2 + 5] += dy;

      _E[i * 2 + 1][i * 2 + 0] += dy;
      _E[i * 2 + 1][i * 2 + 1] += -(1 - dx);
      _E[i * 2 + 1][i * 2 + 2] += 0;
      _E[i * 2 + 1][i * 2 + 3] += 1;
      _E[i * 2 + 1][i * 2 + 4] += -dy;
      _E[i * 2 + 1][i * 2 + 5] += -dx;
    }

    // count the unfixed vertices
    int n_output = 0;
    for (int i = 0; i < n_involved; i++) {
      if (!fixed[i]) n_output++;
    }

    // apply weight
    if (USE_WEIGHT) {
      double[] W = new double[n_laplacians];
      for (int i = 0; i < n_laplacians; i++) {
        int index = i + index_low;

        Vertex2D prev = vs[i + 0];
        Vertex2D next = vs[i + 2];

        Vector2 vec = new Vector2(prev, next);
        W[i] = 1.0 / vec.length();
      }

      for (int i = 0; i < n_laplacians; i++) {
        for (int j = 0; j < n_involved * 2; j++) {
          _E[i * 2 + 0][j] *= W[i];
          _E[i * 2 + 1][j] *= W[i];
        }
      }
    }

    // E keeps only the free columns; the contributions of fixed vertices move to the right-hand
    // side in update.
    double[][] E = new double[n_laplacians * 2][n_output * 2];
    // array for laplacian
    L = new double[n_laplacians * 2];

    for (int i = 0; i < n_laplacians; i++) {
      int j_output = 0;
      for (int j = 0; j < n_involved; j++) {
        if (!fixed[j]) {
          // columns of the unfixed vertices
          E[i * 2 + 0][j_output * 2 + 0] = _E[i * 2 + 0][j * 2 + 0];
          E[i * 2 + 0][j_output * 2 + 1] = _E[i * 2 + 0][j * 2 + 1];
          E[i * 2 + 1][j_output * 2 + 0] = _E[i * 2 + 1][j * 2 + 0];
          E[i * 2 + 1][j_output * 2 + 1] = _E[i * 2 + 1][j * 2 + 1];

          j_output++;
        }

        L[i * 2 + 0] += _E[i * 2 + 0][j * 2 + 0] * vs[j].x + _E[i * 2 + 0][j * 2 + 1] * vs[j].y;
        L[i * 2 + 1] += _E[i * 2 + 1][j * 2 + 0] * vs[j].x + _E[i * 2 + 1][j * 2 + 1] * vs[j].y;
      }
    }
    // normal equations: ET E
    ET = DoubleMatrix.transpose(E);
    // ETE is square with side 2*n_output and is factored once, so each update needs only a
    // back-substitution.
    double[][] ETE = DoubleMatrix.multiply(ET, E);

    // fast solver
    doubleLU = construct_doubleLU(ETE);
  }

  double[][] multiply(double[][] A, double[][] B) {
    return DoubleMatrix.multiply(A, B);
  }

  double[][] transpose(double[][] A) {
    return DoubleMatrix.transpose(A);
  }

  public double[][] inverse(double[][] A) {
    double[][] _A = null;
    try {
      _A = DoubleMatrix.inverse(A);
    } catch (Exception e) {
      System.out.println("Solve failed! " + e);
    }
    return _A;
  }

  // Make the shape close by performing the least squares method to ensure that the Laplacian approaches the original stroke shape
  void update() {
    // Cloned so the compile-time L is reused unchanged on every update.
    double[] _L = L.clone();

    for (int i = 0; i < n_laplacians; i++)
      for (int j = 0; j < n_involved; j++) {
        // Fixed vertices are read at their current positions, which is how the moved handle enters
        // the solve.
        if (fixed[j]) {
          _L[i * 2 + 0] -= _E[i * 2 + 0][j * 2 + 0] * vs[j].x + _E[i * 2 + 0][j * 2 + 1] * vs[j].y;
          _L[i * 2 + 1] -= _E[i * 2 + 1][j * 2 + 0] * vs[j].x + _E[i * 2 + 1][j * 2 + 1] * vs[j].y;
        }
      }
    // Solves ETE xy = ET _L, giving the least-squares fit of the free vertices.
    double[] xy = doubleLU.solve(multiply(ET, _L));

    int count = 0;
    for (int j = 0; j < n_involved; j++) {
      if (!fixed[j]) {
        vs[j].x = xy[count * 2 + 0];
        vs[j].y = xy[count * 2 + 1];
        count++;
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
