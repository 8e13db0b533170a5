// Stand-in for the outside scene-graph library's RenderTarget, written for this project from its
// callers: paints what its camera sees into an image and maps between camera and viewport
// coordinates. Camera coordinates are those of the camera's parent frame: x right, y up, looking
// along +z. Viewport: pixel x right, pixel y down, depth 0 at NEAR to 1 at FAR. The orthographic
// camera's y extent fills the viewport's height; the width follows the aspect, centred on x = 0.
// Painting is plain: every visual's triangles filled back to front in its appearance's diffuse
// colour, darker the further they turn from the camera, only outlined when the filling style is
// wireframe; line arrays as lines; no textures and no lighting model.
package edu.cmu.cs.stage3.alice.scenegraph.renderer;

import edu.cmu.cs.stage3.alice.scenegraph.Appearance;
import edu.cmu.cs.stage3.alice.scenegraph.Background;
import edu.cmu.cs.stage3.alice.scenegraph.Camera;
import edu.cmu.cs.stage3.alice.scenegraph.Color;
import edu.cmu.cs.stage3.alice.scenegraph.Container;
import edu.cmu.cs.stage3.alice.scenegraph.FillingStyle;
import edu.cmu.cs.stage3.alice.scenegraph.Geometry;
import edu.cmu.cs.stage3.alice.scenegraph.IndexedTriangleArray;
import edu.cmu.cs.stage3.alice.scenegraph.OrthographicCamera;
import edu.cmu.cs.stage3.alice.scenegraph.ReferenceFrame;
import edu.cmu.cs.stage3.alice.scenegraph.Scene;
import edu.cmu.cs.stage3.alice.scenegraph.Vertex3d;
import edu.cmu.cs.stage3.alice.scenegraph.Visual;
import edu.cmu.cs.stage3.alice.scenegraph.renderer.event.RenderTargetEvent;
import edu.cmu.cs.stage3.alice.scenegraph.renderer.event.RenderTargetListener;
import edu.cmu.cs.stage3.math.Vector3;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public abstract class RenderTarget {
	static final double NEAR = 0.1, FAR = 100.0;

	Camera camera;
	BufferedImage image;
	private final List listeners = new ArrayList();

	abstract Dimension viewport_size();

	public void addCamera(Camera camera) {
		this.camera = camera;
	}

	public void addRenderTargetListener(RenderTargetListener listener) {
		listeners.add(listener);
	}

	/** A new Graphics on the picture being made; listeners draw their overlay with it. */
	public Graphics getOffscreenGraphics() {
		return image.getGraphics();
	}

	// {centre x, centre y, pixels per unit, camera y at the centre}
	private double[] view(Camera camera) {
		Dimension d = viewport_size();
		double[] plane = ((OrthographicCamera) camera).getPlane();
		double k = d.height / (plane[3] - plane[1]);
		return new double[] { d.width / 2.0, d.height / 2.0, k, (plane[1] + plane[3]) / 2 };
	}

	public Vector3 transformFromCameraToViewport(Vector3d p, Camera camera) {
		double[] v = view(camera);
		return new Vector3(v[0] + p.x * v[2], v[1] - (p.y - v[3]) * v[2], (p.z - NEAR) / (FAR - NEAR));
	}

	public Vector3 transformFromViewportToCamera(Vector3d p, Camera camera) {
		double[] v = view(camera);
		return new Vector3((p.x - v[0]) / v[2], v[3] - (p.y - v[1]) / v[2], NEAR + p.z * (FAR - NEAR));
	}

	private ReferenceFrame camera_frame() {
		return (ReferenceFrame) camera.getParent();
	}

	// the scene the camera is in, if any
	private Scene scene() {
		Container root = camera == null ? null : camera.getParent();
		while (root != null && root.getParent() != null)
			root = root.getParent();
		return root instanceof Scene ? (Scene) root : null;
	}

	// the visuals of the camera's scene that hang on a frame
	private List visuals() {
		List visuals = new ArrayList();
		if (scene() != null)
			collect(scene(), visuals);
		return visuals;
	}

	private static void collect(Container container, List visuals) {
		for (Iterator i = container.getChildren().iterator(); i.hasNext();) {
			Object child = i.next();
			if (child instanceof Visual && container instanceof ReferenceFrame)
				visuals.add(child);
			else if (child instanceof Container)
				collect((Container) child, visuals);
		}
	}

	/**
	 * The visuals whose triangles the view ray through pixel (x, y) meets, nearest first, each with
	 * the nearest such triangle's index and the hit point in the visual's coordinates. Both flags
	 * are taken as true: both are always worked out.
	 */
	public PickInfo pick(int x, int y, boolean subElementsRequired, boolean localPositionsRequired) {
		List hits = new ArrayList();
		List visuals = visuals();
		for (int i = 0; i < visuals.size(); i++) {
			Visual visual = (Visual) visuals.get(i);
			Geometry geometry = visual.getGeometry();
			if (!(geometry instanceof IndexedTriangleArray))
				continue;
			Vertex3d[] vs = geometry.getVertices();
			int[] ix = ((IndexedTriangleArray) geometry).getIndices();
			// the ray in the visual's coordinates; its parameter is the same as in the camera's
			Matrix4d m = camera_frame().getTransformation((ReferenceFrame) visual.getParent());
			Point3d origin = new Point3d(transformFromViewportToCamera(new Vector3(x, y, 0.0), camera));
			Vector3d direction = new Vector3d(0.0, 0.0, 1.0);
			m.transform(origin);
			m.transform(direction);
			double nearest = Double.POSITIVE_INFINITY;
			int face = -1;
			for (int t = 0; vs != null && ix != null && t + 2 < ix.length; t += 3) {
				if (Math.max(ix[t], Math.max(ix[t + 1], ix[t + 2])) >= vs.length)
					continue;
				double d = hit(origin, direction, vs[ix[t]].position, vs[ix[t + 1]].position,
						vs[ix[t + 2]].position);
				if (d < nearest) {
					nearest = d;
					face = t / 3;
				}
			}
			if (face >= 0) {
				Vector3 local = new Vector3(origin.x, origin.y, origin.z);
				local.scaleAdd(nearest, direction, local);
				hits.add(new Hit(nearest, visual, face, local));
			}
		}
		Collections.sort(hits);
		Visual[] visualsHit = new Visual[hits.size()];
		int[] faces = new int[hits.size()];
		Vector3[] points = new Vector3[hits.size()];
		for (int i = 0; i < hits.size(); i++) {
			Hit h = (Hit) hits.get(i);
			visualsHit[i] = h.visual;
			faces[i] = h.face;
			points[i] = h.point;
		}
		return new PickInfo(visualsHit, faces, points);
	}

	// the ray parameter where o + t d meets triangle abc (either side), or infinity
	private static double hit(Point3d o, Vector3d d, Point3d a, Point3d b, Point3d c) {
		Vector3d e1 = new Vector3d(), e2 = new Vector3d(), s = new Vector3d();
		Vector3d p = new Vector3d(), q = new Vector3d();
		e1.sub(b, a);
		e2.sub(c, a);
		s.sub(o, a);
		p.cross(d, e2);
		q.cross(s, e1);
		double det = e1.dot(p);
		double u = s.dot(p) / det, v = d.dot(q) / det, t = e2.dot(q) / det;
		return det != 0 && u >= 0 && v >= 0 && u + v <= 1 && t >= 0 ? t : Double.POSITIVE_INFINITY;
	}

	/** Paints the scene into the image (made anew when the size changed), then tells the listeners. */
	BufferedImage render() {
		Dimension size = viewport_size();
		int w = Math.max(size.width, 1), h = Math.max(size.height, 1);
		if (image == null || image.getWidth() != w || image.getHeight() != h)
			image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		Scene scene = scene();
		Background background = scene == null ? null : scene.getBackground();
		Color color = background == null || background.getColor() == null ? Color.BLACK : background.getColor();
		g.setColor(awt(color, 1.0, 1.0));
		g.fillRect(0, 0, w, h);
		fire(0);
		List items = new ArrayList();
		List visuals = visuals();
		for (int i = 0; i < visuals.size(); i++) {
			Visual visual = (Visual) visuals.get(i);
			Geometry geometry = visual.getGeometry();
			Appearance front = visual.getFrontFacingAppearance(), back = visual.getBackFacingAppearance();
			Vertex3d[] vs = geometry == null ? null : geometry.getVertices();
			if (vs == null || front == null || visual.getParent() == null)
				continue;
			Matrix4d m = ((ReferenceFrame) visual.getParent()).getTransformation(camera_frame());
			Point3d[] p = new Point3d[vs.length];
			Vector3d[] n = new Vector3d[vs.length];
			Vector3[] s = new Vector3[vs.length];
			for (int j = 0; j < vs.length; j++) {
				m.transform(p[j] = new Point3d(vs[j].position));
				m.transform(n[j] = new Vector3d(vs[j].normal));
				s[j] = transformFromCameraToViewport(new Vector3d(p[j]), camera);
			}
			if (geometry instanceof IndexedTriangleArray) {
				int[] ix = ((IndexedTriangleArray) geometry).getIndices();
				for (int t = 0; ix != null && t + 2 < ix.length; t += 3) {
					int a = ix[t], b = ix[t + 1], c = ix[t + 2];
					if (Math.max(a, Math.max(b, c)) >= vs.length)
						continue;
					// facing: cosine between the (vertex, else face) normal and the way to the camera
					Vector3d normal = new Vector3d(n[a]), e1 = new Vector3d(), e2 = new Vector3d();
					normal.add(n[b]);
					normal.add(n[c]);
					if (normal.length() == 0) {
						e1.sub(p[b], p[a]);
						e2.sub(p[c], p[a]);
						normal.cross(e1, e2);
					}
					double facing = normal.length() > 0 ? -normal.z / normal.length() : 1.0;
					Appearance appearance = facing < 0 && back != null ? back : front;
					double depth = (p[a].z + p[b].z + p[c].z) / 3;
					items.add(new Item(depth, new Vector3[] { s[a], s[b], s[c] }, appearance, 0.4 + 0.6 * Math.abs(facing)));
				}
			} else {
				// a line is put half its length nearer, so the surface it lies on does not hide it
				for (int j = 0; j + 1 < vs.length; j += 2) {
					double depth = (p[j].z + p[j + 1].z - p[j].distance(p[j + 1])) / 2;
					items.add(new Item(depth, new Vector3[] { s[j], s[j + 1] }, front, 1.0));
				}
			}
		}
		Collections.sort(items);
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.get(i);
			g.setColor(item.color);
			if (item.filled)
				g.fillPolygon(item.xs, item.ys, item.xs.length);
			else
				g.drawPolygon(item.xs, item.ys, item.xs.length);
		}
		g.dispose();
		fire(1);
		return image;
	}

	/** Tells the listeners: 0 cleared, 1 rendered, 2 swapped. */
	void fire(int what) {
		for (int i = 0; i < listeners.size(); i++) {
			RenderTargetListener listener = (RenderTargetListener) listeners.get(i);
			RenderTargetEvent event = new RenderTargetEvent(this);
			if (what == 0)
				listener.cleared(event);
			else if (what == 1)
				listener.rendered(event);
			else
				listener.swapped(event);
		}
	}

	private static java.awt.Color awt(Color c, double shade, double opacity) {
		return new java.awt.Color(unit(c.red * shade), unit(c.green * shade), unit(c.blue * shade),
				unit(opacity));
	}

	private static float unit(double x) {
		return (float) Math.max(0.0, Math.min(1.0, x));
	}

	// a triangle or line to paint, farthest first
	private static class Item implements Comparable {
		final double depth;
		final int[] xs, ys;
		final java.awt.Color color;
		final boolean filled;

		Item(double depth, Vector3[] points, Appearance appearance, double shade) {
			this.depth = depth;
			xs = new int[points.length];
			ys = new int[points.length];
			for (int i = 0; i < points.length; i++) {
				xs[i] = (int) Math.round(points[i].x);
				ys[i] = (int) Math.round(points[i].y);
			}
			color = awt(appearance.getDiffuseColor(), shade, appearance.getOpacity());
			filled = points.length == 3 && appearance.getFillingStyle() != FillingStyle.WIREFRAME;
		}

		public int compareTo(Object o) {
			return Double.compare(((Item) o).depth, depth);
		}
	}

	// a visual met by a pick ray, nearest first
	private static class Hit implements Comparable {
		final double depth;
		final Visual visual;
		final int face;
		final Vector3 point;

		Hit(double depth, Visual visual, int face, Vector3 point) {
			this.depth = depth;
			this.visual = visual;
			this.face = face;
			this.point = point;
		}

		public int compareTo(Object o) {
			return Double.compare(depth, ((Hit) o).depth);
		}
	}
}
