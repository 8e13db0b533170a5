package teddy;

/**
 * A 2D vector. Instance operations change the vector itself; static ones return a new vector.
 * Angles taken and given by rotate and get_angle_360 are in degrees, get_angle_PI in radians.
 */
public class Vector2 {
	public double x, y;

	public Vector2() {
	}

	public Vector2(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Vector2(Vector2 v) {
		this(v.x, v.y);
	}

	/** The vector from start to end. */
	public Vector2(Vector2 start, Vector2 end) {
		this(end.x - start.x, end.y - start.y);
	}

	public Vector2(java.awt.Point start, java.awt.Point end) {
		this(end.x - start.x, end.y - start.y);
	}

	public double length() {
		return Math.sqrt(x * x + y * y);
	}

	public void add(Vector2 v) {
		x += v.x;
		y += v.y;
	}

	public void subtract(Vector2 v) {
		x -= v.x;
		y -= v.y;
	}

	public void multiply(double d) {
		x *= d;
		y *= d;
	}

	/** A zero vector stays zero. */
	public void normalize() {
		double l = length();
		if (l != 0)
			multiply(1 / l);
	}

	public static Vector2 add(Vector2 a, Vector2 b) {
		return new Vector2(a.x + b.x, a.y + b.y);
	}

	public static Vector2 add(Vector2 a, Vector2 b, Vector2 c) {
		return new Vector2(a.x + b.x + c.x, a.y + b.y + c.y);
	}

	/** a - b */
	public static Vector2 subtract(Vector2 a, Vector2 b) {
		return new Vector2(a.x - b.x, a.y - b.y);
	}

	public static Vector2 multiply(Vector2 v, double d) {
		return new Vector2(v.x * d, v.y * d);
	}

	public static Vector2 negate(Vector2 v) {
		return new Vector2(-v.x, -v.y);
	}

	public static Vector2 normalize(Vector2 v) {
		Vector2 n = new Vector2(v);
		n.normalize();
		return n;
	}

	public static double dot_product(Vector2 a, Vector2 b) {
		return a.x * b.x + a.y * b.y;
	}

	public static double cross_product(Vector2 a, Vector2 b) {
		return a.x * b.y - a.y * b.x;
	}

	public static double cos(Vector2 a, Vector2 b) {
		return dot_product(a, b) / (a.length() * b.length());
	}

	/** The signed sine of the turn from a to b. */
	public static double sin(Vector2 a, Vector2 b) {
		return cross_product(a, b) / (a.length() * b.length());
	}

	/** Turns v by degrees, from the x axis toward the y axis. */
	public static Vector2 rotate(Vector2 v, double degrees) {
		double r = Math.toRadians(degrees);
		double c = Math.cos(r), s = Math.sin(r);
		return new Vector2(c * v.x - s * v.y, s * v.x + c * v.y);
	}

	public static Vector2 rotate90(Vector2 v) {
		return new Vector2(-v.y, v.x);
	}

	/** The unsigned angle between a and b, 0 to PI. */
	public static double get_angle_PI(Vector2 a, Vector2 b) {
		return Math.abs(Math.atan2(cross_product(a, b), dot_product(a, b)));
	}

	/** The angle that rotate turns a by to reach b's direction, 0 to 360 degrees. */
	public static double get_angle_360(Vector2 a, Vector2 b) {
		double d = Math.toDegrees(Math.atan2(cross_product(a, b), dot_product(a, b)));
		return d < 0 ? d + 360 : d;
	}
}
