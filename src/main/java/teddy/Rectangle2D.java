package teddy;

/** An axis-aligned box: its corner and size. */
public class Rectangle2D {
	public double x, y, width, height;

	public Rectangle2D(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
