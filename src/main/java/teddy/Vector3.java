package teddy;

/**
 * A 3D vector. Instance operations named add, multiply and normalize change the vector itself;
 * add2, subtract2, multiple and the static ones return a new vector.
 */
public class Vector3 {
	public double x, y, z;

	public Vector3() {
	}

	public Vector3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3(Vector3 v) {
		this(v.x, v.y, v.z);
	}

	/** The vector from start to end. */
	public Vector3(Vector3 start, Vector3 end) {
		this(end.x - start.x, end.y - start.y, end.z - start.z);
	}

	public double length() {
		return Math.sqrt(x * x + y * y + z * z);
	}

	public void add(Vector3 v) {
		x += v.x;
		y += v.y;
		z += v.z;
	}

	public void multiply(double d) {
		x *= d;
		y *= d;
		z *= d;
	}

	/** A zero vector stays zero. */
	public void normalize() {
		double l = length();
		if (l != 0)
			multiply(1 / l);
	}

	public Vector3 add2(Vector3 v) {
		return add(this, v);
	}

	public Vector3 subtract2(Vector3 v) {
		return subtract(this, v);
	}

	public Vector3 multiple(double d) {
		return multiply(this, d);
	}

	public double dot_product(Vector3 v) {
		return dot_product(this, v);
	}

	public Vector3 cross_product(Vector3 v) {
		return cross_product(this, v);
	}

	/** The unsigned angle to v, 0 to PI. */
	public double get_relative_angle(Vector3 v) {
		return Math.atan2(cross_product(v).length(), dot_product(v));
	}

	public static Vector3 add(Vector3 a, Vector3 b) {
		return new Vector3(a.x + b.x, a.y + b.y, a.z + b.z);
	}

	/** a - b */
	public static Vector3 subtract(Vector3 a, Vector3 b) {
		return new Vector3(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	public static Vector3 multiply(Vector3 v, double d) {
		return new Vector3(v.x * d, v.y * d, v.z * d);
	}

	public static Vector3 normalize(Vector3 v) {
		Vector3 n = new Vector3(v);
		n.normalize();
		return n;
	}

	public static double dot_product(Vector3 a, Vector3 b) {
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}

	public static Vector3 cross_product(Vector3 a, Vector3 b) {
		return new Vector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	public static double cos(Vector3 a, Vector3 b) {
		return dot_product(a, b) / (a.length() * b.length());
	}

	/** Rotates v about the unit axis by the angle whose cosine and sine are given. */
	public static Vector3 rotate(Vector3 v, Vector3 axis, double cos, double sin) {
		Vector3 along = multiply(axis, dot_product(axis, v) * (1 - cos));
		Vector3 r = add(multiply(v, cos), multiply(cross_product(axis, v), sin));
		return add(r, along);
	}
}
