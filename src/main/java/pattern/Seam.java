/*
 * Models one edge of a pattern piece as a polyline stroke from start to end, plus the interior
 * vertices expressed relative to the start-to-end segment. set_points derives those relative
 * points from the stroke, and set_stroke rebuilds the stroke from them, so interior vertices keep
 * their shape when the endpoints move. The editing methods change stroke vertices and then call
 * set_points. A seam may belong to a piece and to a connector that pairs it with an opposite seam,
 * which adjust_length and painting use. save writes start, end and the relative points as text,
 * and the reader constructor restores them.
 */
package pattern;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import teddy.Vector2;
import teddy.Vertex2D;

public class Seam {

	/**
	 * Length in pixels of the normal ticks drawn by paint_normal.
	 */
	public static final int UNIT_LENGTH = 10;

	public static final int LINE_WIDTH = 3;
	private Connector connector;
	private Piece piece;

	/**
	 * Each point stores x as a fraction along start→end and y as a fraction along that vector
	 * turned a quarter turn, which has the same length.
	 */
	private List points; //vectors
	
	private int sewIndex =0;

	/**
	 * When built by the list constructor or by set_stroke, the first and last entries are the very
	 * objects held in start and end.
	 */
	private List stroke; //points

	public Seam(List _stroke) {
		stroke = _stroke;
		// start and end alias the first and last stroke vertices, so moving those vertices moves
		// the seam's endpoints too.
		start = (Vertex2D) stroke.get(0);
		end = (Vertex2D) stroke.get(stroke.size() - 1);
		Vector2 x_vector = new Vector2(start, end);
		Vector2 y_vector = new Vector2(-x_vector.y, x_vector.x);
		set_points();
	}

	public Seam() {

	}

	/**
	 * 由stroke初始化points
	 *  
	 */
	public void set_points() {
		// Example: start (0,0) and end (10,0) give axes (10,0) and (0,10), so an interior vertex
		// at (5,2) becomes (0.5, 0.2).
		Vector2 x_vector = new Vector2(start, end);
		Vector2 y_vector = new Vector2(-x_vector.y, x_vector.x);
		points = new ArrayList();
		// The endpoints are skipped because they are start and end themselves; a two-vertex stroke
		// gives an empty list.
		for (int i = 1; i < stroke.size() - 1; i++) {
			Vertex2D v = (Vertex2D) stroke.get(i);
			Vertex2D u = get_relative_coords(v, start, x_vector, y_vector);
			points.add(u);
		}
	}

	/**
	 * 按照逆时针方向重排points
	 * 
	 * @param points
	 * @return
	 */

	public static List counter_clockwise(List points) {
		double total_area = 0;
		// Sums the trapezoid terms edge by edge, including the closing edge from the last point
		// back to the first. For the square (0,0),(1,0),(1,1),(0,1) the sum is -2, so the list
		// comes back reversed; otherwise the same list object is returned.
		Vertex2D prev = (Vertex2D) points.get(points.size() - 1);
		for (int i = 0; i < points.size(); i++) {
			Vertex2D next = (Vertex2D) points.get(i);
			total_area += (prev.y + next.y) * (next.x - prev.x);
			prev = next;
		}
		if (total_area < 0) {
			return sweater.Util.reverse(points);
		} else {
			return points;
		}
	}

	/**
	 * 将与target_vertex相同的顶点平移move_vec，并重新计算points
	 * 
	 * @param target_vertex
	 * @param move_vec
	 */
	public void translate_vertex(Vertex2D target_vertex, Vector2 move_vec) {
		// Matches by same(), so every equal stroke vertex moves; points are then recomputed
		// against the current start and end.
		for (int i = 0; i < stroke.size(); i++) {
			Vertex2D v = (Vertex2D) stroke.get(i);
			if (v.same(target_vertex)) {
				v.add(move_vec);
			}
		}
		set_points();

	}

	public void warp_vertex(Vertex2D target_vertex, Vertex2D position) {
		for (int i = 0; i < stroke.size(); i++) {
			Vertex2D v = (Vertex2D) stroke.get(i);
			if (v.same(target_vertex)) {
				v.warp(position);
			}
		}
		set_points();
	}
public void warp_vertex(int target_vertex_index, Vertex2D position) {
		// Moves only the vertex at that index, unlike the overloads that match by value.
		Vertex2D v=(Vertex2D)stroke.get(target_vertex_index);
		v.warp(position);
		set_points();
}
	public void move_vertex(Vertex2D target_vertex, Vector2 vec) {
		for (int i = 0; i < stroke.size(); i++) {
			Vertex2D v = (Vertex2D) stroke.get(i);
			if (v.same(target_vertex)) {
				// The position is computed from target_vertex rather than from v, so all matching
				// vertices end up at one point.
				Vertex2D position = new Vertex2D(target_vertex.x + vec.x,
						target_vertex.y + vec.y);
				v.warp(position);
			}
		}
		set_points();
	}

	/**
	 * 返回以base为基准的相对坐标,坐标系由x_vector,y_vector构成
	 * 
	 * @param u
	 * @param base
	 * @return
	 */
	public Vertex2D get_relative_coords(Vertex2D u, Vertex2D base,
			Vector2 x_vector, Vector2 y_vector) {
		Vector2 vec = new Vector2(base, u);
		// Each coordinate is a projection divided by the axis' squared length. This inverts
		// get_absolute_coords only because the two axes are perpendicular.
		double x = Vector2.dot_product(vec, x_vector)
				/ Vector2.dot_product(x_vector, x_vector);
		double y = Vector2.dot_product(vec, y_vector)
				/ Vector2.dot_product(y_vector, y_vector);
		return new Vertex2D(x, y);
	}

	/**
	 * 将局部坐标u逆转换为绝对坐标
	 * 
	 * @param u
	 * @param base
	 * @return
	 */
	public Vertex2D get_absolute_coords(Vertex2D u, Vertex2D base,
			Vector2 x_vector, Vector2 y_vector) {
		// Computes base + u.x·x_vector + u.y·y_vector; in the example frame, (0.5, 0.2) maps back
		// to (5,2).
		return Vertex2D.translate(base, Vector2.add(Vector2.multiply(x_vector,
				u.x), Vector2.multiply(y_vector, u.y)));
	}

	/**
	 * 整体的显示
	 * 
	 * @param g
	 */
	public void paint(Graphics g) {

		paint_body(g);
		 {
		// Draws the endpoints as discs of radius 5 centred on start and end.
		int r = 5;
		g.fillOval((int) start.x - r, (int) start.y - r, r * 2, r * 2);
		g.fillOval((int) end.x - r, (int) end.y - r, r * 2, r * 2);
		}

		if (this.connector != null) {
			// Connector painting may change the colour, so the caller's colour is restored
			// afterwards.
			Color color = g.getColor();
			DrawPanel panel = DrawPanel.getInstance();
			if (panel.isConnectorPaintMode()) {
				connector.paint(g);
			}
			g.setColor(color);
		}
		if (DrawPanel.getInstance().isStitchRendering()) {
			paint_stitchPoints(g);
		}
	}
	void paint_stitchPoints(Graphics g) {
		Color prev_color=g.getColor();
		g.setColor(Color.lightGray);
		// Each stitch point becomes a 4-pixel dot centred on it.
		for(int i=0;i<stitchPoints.size();i++) {
			Vertex2D v=(Vertex2D)stitchPoints.get(i);
			g.fillOval((int)v.x-2,(int)v.y-2,4,4);
		}
	g.setColor(prev_color);
	}
	/**
	 * 显示Seam本体
	 * 
	 * @param g
	 */
	public void paint_body(Graphics g) {
		Graphics2.paint_wide_stroke(g, stroke, LINE_WIDTH);
	}

	/**
	 * Seam的一条边界的法线显示
	 * 
	 * @param g
	 */
	public void paint_normal(Graphics g) {
		// Leaves the graphics colour light grey for later drawing.
		g.setColor(Color.lightGray);
		for (int i = 0; i < stroke.size(); i++) {
			Vertex2D v = (Vertex2D) stroke.get(i);
			Vector2 normal = v.get_normal();
			Graphics2.drawLine(g, (int) v.x, (int) v.y, (int) (v.x
					+ UNIT_LENGTH * normal.x), (int) (v.y + UNIT_LENGTH * normal.y));
		}
	}

	public void set_stroke() {
		// Mirrors set_points: the relative points are mapped into the current start→end frame, so
		// interior vertices follow any endpoint move. The new list holds start and end themselves
		// with fresh interior vertices in between.
		Vector2 x_vector = new Vector2(start, end);
		Vector2 y_vector = new Vector2(-x_vector.y, x_vector.x);
		stroke = new ArrayList();

		stroke.add(start);
		for (int i = 0; i < points.size(); i++) {
			Vertex2D u = (Vertex2D) points.get(i);
			Vertex2D v = get_absolute_coords(u, start, x_vector, y_vector);
			stroke.add(v);
		}
		stroke.add(end);

	}
    
    private List stitchPoints=new ArrayList<Vertex2D>();
    public int getStitchSize() {
    	return stitchPoints.size();
    }

	public Seam copy() {
		// Only the vertices are copied; connector, piece, stitch points and sewIndex are not
		// carried over.
		List clone_stroke = new ArrayList(stroke.size());
		for (int i = 0; i < stroke.size(); i++) {
			Vertex2D v = (Vertex2D) stroke.get(i);
			clone_stroke.add(v.copy());
		}
		return new Seam(clone_stroke);
	}

	public Vertex2D find_closest_Vertex(Point p) {
		Vertex2D find_vertex = null;
		double min = Double.MAX_VALUE;
		for (int i = 0; i < stroke.size(); i++) {
			Vertex2D vertex2D = (Vertex2D) stroke.get(i);
			double distance = vertex2D.distance(new Vertex2D(p.x, p.y));
			// Ties keep the earlier vertex, and an empty stroke returns null.
			if (min > distance) {
				min = distance;
				find_vertex = vertex2D;
			}
		}
		return find_vertex;
	}
	public double distance(Point p) {
		return StrokeAnalyzer.distance(stroke,new Vertex2D(p));
	}

	/**
	 * 根据对面Seam的长度，调整本Seam的长度
	 *  
	 */

	public void adjust_length() {
		double current_length = get_length();
		double target_length = connector.get_opposite_seam(this).get_length();
		Vector2 vector = new Vector2(this.start, this.end);
		// Stretches the start–end chord by target/current, split evenly between the two ends. For
		// a chord (0,0)-(10,0), length 10 and target 12, the factor is 0.1, so end becomes (11,0)
		// and start (-1,0); interior vertices stay where they are.
		vector.multiply((target_length / current_length - 1) / 2);
		end.add(vector);
		start.subtract(vector);
	}

	/**
	 * 长度
	 * 
	 * @return
	 */
	public double get_length() {
		// A seam with no stroke has no length.
		if (this.stroke == null) {
			return -1;
		}

		double l = 0.0;
		// Sums the segment lengths, so a single-vertex stroke measures 0.
		for (int i = 0; i < this.stroke.size() - 1; i++) {
			Vertex2D p = (Vertex2D) stroke.get(i);
			Vertex2D q = (Vertex2D) stroke.get(i + 1);
			l += Vertex2D.distance(p, q);
		}
		return l;
	}

	public Vertex2D get_mid_point() {
		if (this.stroke == null) {
			return this.start;
		} else if (sweater.Util.mod(stroke.size(), 2) == 1) {
			return (Vertex2D) stroke.get(stroke.size() / 2);
		} else {
			Vertex2D v0 = (Vertex2D) stroke.get(stroke.size() / 2 - 1);
			Vertex2D v1 = (Vertex2D) stroke.get(stroke.size() / 2);
			return Vertex2D.mid_vertex(v0, v1);
		}

	}

	public Vector2 get_mid_point_normal() {
		Vertex2D p = new Vertex2D();
		Vertex2D q = new Vertex2D();
		if (this.stroke == null || stroke.size() <= 1) {
			p = this.start;
			q = this.end;
		} else {
			p = (Vertex2D) stroke.get(0);
			q = (Vertex2D) stroke.get(1);
		}
		// The direction comes from the first segment (or from start→end for strokes of at most one
		// vertex), turned to (dy, -dx), normalised, and flipped when the piece is reversed.
		Vector2 vec = new Vector2(p, q);
		vec = new Vector2(vec.y, -vec.x);
		vec.normalize();
		if (this.piece != null && this.piece.reversed) {
			vec.multiply(-1);
		}
		return vec;
	}

	public int get_target_point_index(Vertex2D target_vertex) {

		for (int i = 0; i < stroke.size(); i++) {
			Vertex2D v = (Vertex2D) stroke.get(i);
			if (v.same(target_vertex)) {
				return i;
			}
		}

		return -1;
	}

	public Vector2 get_target_point_normal(Vertex2D target_vertex) {
		int index = get_target_point_index(target_vertex);

		Vector2 vec = new Vector2(0, 0);
		// An endpoint uses its single segment, while an interior vertex sums the two unit normals
		// and renormalises. The vector to the previous vertex turns 90 and the one to the next
		// turns 270, so on a straight run both land on the same side. An unmatched vertex yields
		// (0,0).
		if (index == 0) {
			Vertex2D next_v = (Vertex2D) stroke.get(1);
			Vector2 next_vec = new Vector2(target_vertex, next_v);
			Vector2 next_vec_normal = Vector2.rotate(next_vec, 270);
			vec = next_vec_normal;
			vec.normalize();
		} else if (index == stroke.size() - 1) {
			Vertex2D prev_v = (Vertex2D) stroke.get(stroke.size() - 2);
			Vector2 prev_vec = new Vector2(target_vertex, prev_v);
			Vector2 prev_vec_normal = Vector2.rotate(prev_vec, 90);
			vec = prev_vec_normal;
			vec.normalize();
		} else if (index != -1) {
			Vertex2D prev_v = (Vertex2D) stroke.get(index - 1);
			Vertex2D next_v = (Vertex2D) stroke.get(index + 1);
			Vector2 prev_vec = new Vector2(target_vertex, prev_v);
			Vector2 prev_vec_normal = Vector2.rotate(prev_vec, 90);
			prev_vec_normal.normalize();
			Vector2 next_vec = new Vector2(target_vertex, next_v);
			Vector2 next_vec_normal = Vector2.rotate(next_vec, 270);
			next_vec_normal.normalize();
			vec = Vector2.add(prev_vec_normal, next_vec_normal);
			vec.normalize();
		}
		return vec;

	}

	public Vertex2D get_opposite_vertex(Vertex2D v) {
		// Compares by reference, so any vertex other than start itself, even an equal one, yields
		// start.
		if (this.start == v) {
			return this.end;
		} else {
			return this.start;
		}
	}

	/**
	 * 镜像
	 * 
	 * @param axis_x
	 * @return
	 */
	public Seam get_flipped(int axis_x) {

		List new_stroke = new ArrayList();
		for (int i = stroke.size() - 1; i >= 0; i--) {
			Vertex2D v = (Vertex2D) stroke.get(i);
			// Mirrors x about axis_x (x → 2·axis_x − x) and reverses the order, so the result
			// starts at the image of the old end, built from new vertices.
			Vertex2D u = new Vertex2D(axis_x + (axis_x - v.x), v.y);
			new_stroke.add(u);
		}
		return new Seam(new_stroke);

	}

	/**
	 * 镜像: the piece mirrors the stroke's vertices about axis_x; here the points, relative to the
	 * start-to-end frame, turn over with them.
	 * 
	 * @param axis_x
	 */
	public void reverse(int axis_x) {
		// Only the relative points change; start, end and the stroke stay as they are.
		for (int i = 0; i < points.size(); i++) {
			Vertex2D v = (Vertex2D) points.get(i);
			v.y = -v.y;
		}

	}

	/**
	 * 反向
	 */

	public void reverse() {
		Vertex2D end_ = this.end;
		this.end = this.start;
		this.start = end_;

		points = sweater.Util.reverse(points);
		// In the swapped frame both axes point the opposite way, so a point (a, b) becomes (1−a,
		// −b); for example, (0.3, 0.2) turns into (0.7, −0.2).
		for (int i = 0; i < points.size(); i++) {
			Vertex2D v = (Vertex2D) points.get(i);
			v.y = -v.y;
			v.x = 1. - v.x;
		}
		stroke = sweater.Util.reverse(stroke);
	}

	public Seam duplicate() {
		// The stroke list is shared, not copied, while the duplicate's start and end are replaced
		// by vertices built from this seam's endpoints.
		Seam seam = new Seam(this.stroke);
		
		seam.start = new Vertex2D(this.start);
		seam.end = new Vertex2D(this.end);
		
		return seam;

	}

	public void save(BufferedWriter out) throws IOException {
		// The output is a tag line, start as "x y", end as "x y", then every relative point as x y
		// pairs on one line.
		out.write("seam");
		out.newLine();
		out.write(start.x + " " + start.y);
		out.newLine();
		out.write(end.x + " " + end.y);
		out.newLine();

		for (int i = 0; i < points.size(); i++) {
			Vertex2D v = (Vertex2D) points.get(i);
			out.write(v.x + " " + v.y + " ");
		}
		out.newLine();
	}

	Seam(BufferedReader in) throws IOException {
		// Reads the start line first, so the caller must already have consumed the tag line. The
		// interior is then rebuilt through set_stroke.
		String line = in.readLine();
		StringTokenizer st = new StringTokenizer(line);
		double x = new Double(st.nextToken()).doubleValue();
		double y = new Double(st.nextToken()).doubleValue();
		start = new Vertex2D(x, y);
		line = in.readLine();
		st = new StringTokenizer(line);
		x = new Double(st.nextToken()).doubleValue();
		y = new Double(st.nextToken()).doubleValue();
		end = new Vertex2D(x, y);

		line = in.readLine();
		st = new StringTokenizer(line);
		points = new ArrayList();
		while (st.hasMoreTokens()) {
			x = new Double(st.nextToken()).doubleValue();
			y = new Double(st.nextToken()).doubleValue();
			points.add(new Vertex2D(x, y));
		}
		set_stroke();
	}

	public static boolean isConnect(Seam seam0, Seam seam1) {
		Connector connector = seam0.connector;
		// True when seam1 is either side of seam0's connector; seam0 must have a connector.
		return !(connector.getSeam0() != seam1 && connector.getSeam1() != seam1);
	}
	public Connector getConnector() {
		return connector;
	}
	

	public Piece getPiece() {
		return piece;
	}

	public void setPiece(Piece piece) {
		this.piece = piece;
	}
	public List getPoints() {
		return points;
	}
	public void setPoints(List points) {
		this.points = points;
	}
	public int getSewIndex() {
		return sewIndex;
	}
	public void setSewIndex(int index) {
		sewIndex = index;
	}

	public void setConnector(Connector connector) {
		this.connector = connector;
	}

	public List getStroke() {
		return stroke;
	}

	public void setStroke(List _stroke) {
		System.out.println("setStroke");
		this.stroke = _stroke;
		// Points are recomputed against the existing start and end, which are not taken from the
		// new stroke.
		this.set_points();
	}
	public void setStitchPoints(List _stitchPoints) {
		stitchPoints=_stitchPoints;
		}
	public List getStitchPoints() {
		return stitchPoints;
	}
	/**
	 * start and end anchor the frame of points; set_stroke carries the interior along with them.
	 */
	Vertex2D start;

	Vertex2D end;
	
}
