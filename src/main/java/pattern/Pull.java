package pattern;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import sweater.Cursors;
import sweater.Model;
import sweater.Sweater;

import teddy.Edge2D;
import teddy.Inflate;
import teddy.Vector2;
import teddy.Vertex2D;

/*
 A class representing a pulling operation is defined.
 */
public class Pull {
  private static double SCOPE_SCALE = 2; // Scale from the pull length to the length of the scope

  private List stroke; // array consisting of vertices of stroke
  public List locked_vertices = new ArrayList(); // Vertices the scope may not extend past

  private Seam pickedSeam; // The seam to pick

  private RigidCurve rigid;
  // class for transforming stroke roughly

  private ScaleAdjust scaleAdjust;
  // Adjusting class for original length of stroke

  private List original_stroke = new ArrayList();
  // Original array of constituents of stroke

  private boolean pulling = false; // A flag to indicate that the pull is in progress

  public static List pulls = new ArrayList(); // Pull operations at vertex pulling

  Vector2 x_vec; // Vector in the horizontal direction of the stroke, the inner vertex
                  // will move in the direction parallel to the vector, due to pulling
  Vector2 y_vec; // Vector of the stroke vertical direction, the direction in which the
                  // stroke gets high by pulling

  public int index; // holds the index number of the vertex of the stroke. This is the
                     // vertex when pulling.

  private int index0; // Lower end index of the scope of the pull. Limiting the scope
                       // reduces the amount of computation.
  private int index1; // Upper end index of the scope of the pull

  // Define the vertices of the data that are the destination of the vertices of the
  // strokes
  private Vertex2D target_v;

  public Piece piece; // The pattern piece being deformed

  private double max_pull_length = -1;
  // This value is used to reduce unnecessary correction calculations

  // Constructor. Called when a pull starts
  Pull(Vertex2D v, Seam _pickedSeam) {

    // Starts a pull on one seam and registers it in the static pulls list and on its piece.
    pickedSeam = _pickedSeam;
    stroke = pickedSeam.getStroke();

    index = find_closest_vertex(v, stroke);

    pulling = true;

    max_pull_length = -1;
    // Setting max_pull_length to -1 makes the first adjust_scope call always report a change,
    // since any length times SCOPE_SCALE is at least 0.
    index0 = index1 = index;

    // Save the original stroke data. Stroke coordinates will change due to pulling
    original_stroke = new ArrayList();
    // warp_vertex moves the stroke's vertices, so copies are kept. Every displacement is then
    // measured from the original positions and does not build up across calls.
    for (int i = 0; i < stroke.size(); i++) {
      Vertex2D vertex2D = (Vertex2D) stroke.get(i);
      original_stroke.add(vertex2D.copy());
    }

    target_v = new Vertex2D(v.x, v.y);
    piece = pickedSeam.getPiece();
    piece.pull = this;
    DrawPanel.dragged_piece = piece;

    pulls.add(this);

    // Calculate the tangent of a stroke
    if (index == 0)
      x_vec = new Vector2((Vertex2D) stroke.get(0), (Vertex2D) stroke.get(1));
    else if (index == stroke.size() - 1)
      x_vec = new Vector2((Vertex2D) stroke.get(index - 1), (Vertex2D) stroke.get(index));
    else x_vec = new Vector2((Vertex2D) stroke.get(index - 1), (Vertex2D) stroke.get(index + 1));
    // The tangent is one-sided at an end and central elsewhere. The stroke needs at least two
    // vertices.
    x_vec.normalize();

    // Calculate the normal line of the stroke
    y_vec = Vector2.rotate90(x_vec);
  }

  // A static method that starts the pulling
  public static Pull prepare_start_pulling(Vertex2D v, Seam _pickedSeam) {
    if (_pickedSeam == null) return null;
    return new Pull(v, _pickedSeam);
  }

  // A static method that actually starts pulling
  public static boolean start_pulling(Point p) {
    if (DrawPanel.getInstance().snap_seam == null) return false;

    DrawPanel.getInstance().setCursor(Cursors.pullCursor);
    return true;
  }

  // A method for the main body of pulling
  public void pulling(Vector2 vec) {
    // The scope must be settled before deciding between moving the handle alone and the full
    // solve.
    boolean scope_adjusted = adjust_scope(vec);

    // When the scope spans two or fewer indices, only move the pulled vertex
    if (Math.abs(index0 - index1) <= 2) {
      Vertex2D v0 = (Vertex2D) original_stroke.get(index);
      Vertex2D target = new Vertex2D(v0.x + vec.x, v0.y + vec.y);
      pickedSeam.warp_vertex(index, target);

      return;
    }

    // If the scope of the impact changes, recalculate the deformation matrix
    if (scope_adjusted) {
      // Solver that keeps the local shape of the stroke
      rigid = new RigidCurve();

      // Solver that adjusts the scale of the stroke
      scaleAdjust = new ScaleAdjust();

      // Reset the stroke to its original shape before compiling
      for (int i = 0; i < original_stroke.size(); i++) {
        Vertex2D v0 = (Vertex2D) original_stroke.get(i);
        pickedSeam.warp_vertex(i, v0);
      }

      // compile takes the current positions as the rest shape. That is why the stroke is reset to
      // its original shape first.
      rigid.compile(stroke, index0, index, index1);
      scaleAdjust.compile(stroke, index0, index, index1);
    }

    Vertex2D v0 = (Vertex2D) original_stroke.get(index);
    Vertex2D target = new Vertex2D(v0.x + vec.x, v0.y + vec.y);
    // The handle must be placed before update, because the solver reads fixed vertices at their
    // current positions.
    pickedSeam.warp_vertex(index, target);

    // Move the remaining vertices so that the stroke keeps its original shape
    rigid.update();
    scaleAdjust.update();

    piece.beautify();

    DrawPanel.getInstance().repaint();
  }

  // Pulling driven by the pointer position
  public void pulling(Point p) {

    // The displacement runs from the grabbed vertex to the pointer.
    Vector2 vec = new Vector2(target_v, new Vertex2D(p));

    boolean scope_adjusted = adjust_scope(vec);

    if (Math.abs(index0 - index1) <= 2) {
      Vertex2D v0 = (Vertex2D) original_stroke.get(index);
      Vertex2D target = new Vertex2D(v0.x + vec.x, v0.y + vec.y);
      pickedSeam.warp_vertex(index, target);

      return;
    }

    // If the scope of the impact changes, recalculate the deformation matrix
    if (scope_adjusted) {
      // Solver that keeps the local shape of the stroke
      rigid = new RigidCurve();

      // Solver that adjusts the scale of the stroke
      scaleAdjust = new ScaleAdjust();

      // Reset the stroke to its original shape before compiling
      for (int i = 0; i < original_stroke.size(); i++) {
        Vertex2D v0 = (Vertex2D) original_stroke.get(i);
        pickedSeam.warp_vertex(i, v0);
      }

      rigid.compile(stroke, index0, index, index1);
      scaleAdjust.compile(stroke, index0, index, index1);
    }

    Vertex2D v0 = (Vertex2D) original_stroke.get(index);
    Vertex2D target = new Vertex2D(v0.x + vec.x, v0.y + vec.y);
    pickedSeam.warp_vertex(index, target);

    // Move the remaining vertices so that the stroke keeps its original shape
    rigid.update();
    scaleAdjust.update();

    piece.beautify();

    DrawPanel.getInstance().repaint();
  }

  // Finish the pulling
  public void finish_pulling() {
    DrawPanel dp = DrawPanel.getInstance();
    dp.setCursor(Cursors.defaultCursor);

    pulling = false;
    DrawPanel.dragged_piece = null;
    DrawPanel.dragged_seam = null;

    // Inflate the picked model
    Model model = Sweater.sweater.getPickedModel();
    // Target lengths are refreshed before the picked model is inflated.
    Inflate.update_target_length(model);
    model.inflate();

    dp.repaint();
  }

  public static boolean start_pulling_for_vertex(Point p) {
    // A vertex joins two seams, so one Pull is started per seam. A null next_seam yields no Pull,
    // but prev_seam must exist.
    Vertex2D pulling_vertex = DrawPanel.getInstance().snap_vertex;
    if (pulling_vertex == null) return false;
    pulls = new ArrayList();
    DrawPanel.getInstance().dragged_piece = pulling_vertex.prev_seam.getPiece();
    prepare_start_pulling(pulling_vertex, pulling_vertex.prev_seam);
    prepare_start_pulling(pulling_vertex, pulling_vertex.next_seam);

    DrawPanel dp = DrawPanel.getInstance();
    dp.setCursor(Cursors.pullCursor);

    return true;
  }

  public static void pulling_for_vertex(Point p) {
    // Every pull gets the same displacement, taken from the first pull. The list must be
    // non-empty.
    Pull pull0 = (Pull) pulls.get(0);
    Vector2 vec = new Vector2(pull0.target_v, new Vertex2D(p));

    for (int i = 0; i < pulls.size(); i++) {
      Pull pull = (Pull) pulls.get(i);
      pull.pulling(vec);
    }
  }

  public static void finish_pulling_for_vertex() {
    for (int i = 0; i < pulls.size(); i++) {
      Pull pull = (Pull) pulls.get(i);
      pull.finish_pulling();
    }

    // The list is replaced only after every pull has finished.
    pulls = new ArrayList();

    DrawPanel dp = DrawPanel.getInstance();
    dp.setCursor(Cursors.defaultCursor);
  }

  // Convert the vector composed of y elements to a 2D vector
  public Vector2 mapping_to_2D_vector(Vector2 vector) {
    // Only the y component is kept, applied along the normal. For example, (3, 5) gives 5 * y_vec.
    return Vector2.multiply(y_vec, vector.y);
  }

  // Find the normal at the starting point of the pull
  Vector2 get_normal_of_target_v() {

    // If not in the middle of a stroke
    if (index == 0 || index == stroke.size() - 1) return null;

    Vertex2D v0 = (Vertex2D) stroke.get(index - 1);
    Vertex2D v1 = (Vertex2D) stroke.get(index + 1);

    Vector2 vec0 = Vector2.subtract(v0, target_v);
    Vector2 vec1 = Vector2.subtract(v1, target_v);

    // The sum of the vectors to both neighbours points toward the concave side. If a probe one
    // step along it lies inside the piece, the normal is flipped so that it points outward.
    Vector2 normal = Vector2.add(vec0, vec1);

    Vertex2D temp_v = new Vertex2D(target_v.x + normal.x, target_v.y + normal.y);
    Point p = new Point((int) temp_v.x, (int) temp_v.y);
    if (piece.inside(p)) normal.multiply(-1);

    normal.normalize();
    return normal;
  }

  // Draw the state of the pull in progress
  void display(Graphics g) {
    if (pulling) {
      paint_pulling_stroke(g);
      paint_pulling_pieces(g);

      paint_normal(g);
    }
  }

  private void paint_pulling_stroke(Graphics g) { // stroke renderer
    if (stroke == null) return;
    Color color = Color.RED;

    Vertex2D prev_vertex = (Vertex2D) stroke.get(index0);
    // Only edges inside the current scope are drawn. A pair of vertices with no common edge is
    // skipped.
    for (int i = index0 + 1; i <= index1; i++) {
      Vertex2D next_vertex = (Vertex2D) stroke.get(i);

      Edge2D edge = prev_vertex.get_common_edge(next_vertex);
      draw_edge(edge, g, color);
      prev_vertex = next_vertex;
    }
  }

  private void paint_normal(Graphics g) {
    Vertex2D v = (Vertex2D) stroke.get(index);
  }

  private static void paint_pulling_pieces(Graphics g) {
    for (int i = 0; i < pulls.size(); i++) {
      Pull pull = (Pull) pulls.get(i);
      Piece piece = pull.piece;
      piece.paint(g, true);
    }
  }

  private static void draw_edge(Edge2D edge, Graphics g, Color color) {
    if (edge == null)
      return;

    double wide = 10;
    g.setColor(color);
    Graphics2.drawWideLine(g, edge.start.x, edge.start.y, edge.end.x, edge.end.y, wide);
  }

  // Widen the scope of influence according to the pull length
  boolean adjust_scope(Vector2 vec) {
    // The scope is twice the pull length. A 15 px pull reaches 30 px along the original stroke on
    // each side.
    double pull_length = vec.length() * SCOPE_SCALE;

    // The scope only grows, so nothing changes unless the pull gets longer
    if (pull_length <= max_pull_length) return false;

    max_pull_length = pull_length;

    // Extend each end of the scope that is not locked
    if (!is_locked(index0)) {
      index0 = adjust_scope_sub(pull_length, -1);
    }

    if (!is_locked(index1)) {
      index1 = adjust_scope_sub(pull_length, 1);
    }

    return true;
  }

  private boolean is_locked(int index) {
    Vertex2D v = (Vertex2D) stroke.get(index);

    for (int i = 0; i < locked_vertices.size(); i++) {
      Vertex2D v0 = (Vertex2D) locked_vertices.get(i);
      // Vertices are compared with same(), not by identity.
      if (v0.same(v)) return true;
    }

    return false;
  }

  // Walk from the pulled vertex in the direction of step until the accumulated distance
  // exceeds pull_length, a locked vertex is met or the stroke ends; returns that index

  private int adjust_scope_sub(double pull_length, int step) {
    double total = 0;
    int i = index;

    Vertex2D prev_v = (Vertex2D) original_stroke.get(i);
    i += step;
    // Distances are summed along the original stroke. With segments of 10 and pull_length 25, this
    // returns index+3, where the total is 30. If the stroke ends first, the last valid index is
    // returned.
    while (i >= 0 && i <= original_stroke.size() - 1) {
      if (is_locked(i)) return i;

      Vertex2D v = (Vertex2D) original_stroke.get(i);
      total += Vertex2D.distance(prev_v, v);

      if (total > pull_length) return i;

      i += step;
      prev_v = v;
    }
    return i - step;
  }

  /**
   * Returns -1 for an empty stroke. On a tie, the first vertex wins because the comparison is
   * strict.
   */
  static int find_closest_vertex(Vertex2D v, List _stroke) {
    int closest = -1;
    double min = Double.MAX_VALUE;
    for (int i = 0; i < _stroke.size(); i++) {
      Vertex2D u = (Vertex2D) _stroke.get(i);
      double d = Vertex2D.distance(u, v);
      if (d < min) {
        min = d;
        closest = i;
      }
    }
    return closest;
  }

  public List getStroke() {
    return stroke;
  }

  public void setStroke(List _stroke) {
    stroke = _stroke;
  }
}
