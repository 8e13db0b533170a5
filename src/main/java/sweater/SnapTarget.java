/*
 * Holds pickable points on a model's control curves: each has its curve, path index, 3D vertex and
 * screen projection. Static state keeps the current target list, the model and camera it was
 * projected with, and the grabbed target. update_onscreen_snap_targets rebuilds the list, keeping
 * a path point only when a face next to it faces that camera. grab_snap_target and
 * nearist_snap_target search the list by screen distance. Pull reads the grabbed target to begin a
 * drag.
 */
package sweater;

import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import teddy.CameraInterface;
import teddy.Edge;
import teddy.Face;
import teddy.LaplacianCurveEdit;
import teddy.SurfacePath;
import teddy.Vertex;
import teddy.Vertex2D;

public class SnapTarget {
		ControlCurve curve;
		/**
		 * Position of this point in curve.surfacePath.
		 */
		int index;
		/**
		 * Screen projection of vertex, made with the camera of the update that created this
		 * target.
		 */
		Vertex2D p;
		Vertex vertex;
		SnapTarget(ControlCurve curve, int index, Vertex vertex, Vertex2D p) {
			this.curve = curve;
			this.index = index;
			this.p = p;
			this.vertex = vertex;
		}
		/**
		 * Replaced, not cleared, on each update, so a list returned earlier by get_snap_targets
		 * keeps the old targets.
		 */
		private static List snap_targets = new ArrayList();
		private static Model model;
		private static CameraInterface camera;
		static SnapTarget grabbed_snap_target;
		static ControlCurve grabbed_curve;
		static LaplacianCurveEdit curveEdit;

		static boolean grab_snap_target(Point p) {
			// Cleared first, so a miss leaves no target grabbed.
			grabbed_snap_target = null;
			Debug.vertices_max = new ArrayList();
            // The first target in list order within 10 pixels wins, not the nearest.
            for (int i = 0; i < snap_targets.size(); ++i) {
                SnapTarget target = (SnapTarget) snap_targets.get(i);
                if (Vertex2D.distance(target.p, p) < 10.0) {
                    grabbed_snap_target = target;
					Debug.vertices_max.add(grabbed_snap_target.vertex);
                    return true;
                }
            }
            return false;
		}

    	/**
    	 * Returns the closest target at any distance. Ties keep the earlier target, and the result
    	 * is null only when the list is empty.
    	 */
    	static SnapTarget nearist_snap_target(Point p) {
    		SnapTarget _grabbed_snap_target = null;
            double min = Double.MAX_VALUE;
            for (int i = 0; i < snap_targets.size(); ++i) {
                SnapTarget target = (SnapTarget) snap_targets.get(i);
                double distance = Vertex2D.distance(target.p, p);
                if (distance < min) {
                    min = distance;
                    _grabbed_snap_target = target;
                }
            }
            return _grabbed_snap_target;
    	}

        // collect snap targets on the front-facing parts of the model's curves
		static void update_onscreen_snap_targets(Model _model) {
			// A null model leaves the previous targets and camera in place.
			if (_model == null) {
				return;
			}
			model = _model;
			camera = model.get_camera();
			snap_targets = new ArrayList();
			for (int i = 0; i < model.curves.size(); ++i) {
				ControlCurve curve = (ControlCurve) model.curves.get(i);
				for (int j = 0; j < curve.surfacePath.size(); ++j) {
					// A path point may lie on a mesh edge, inside a face, or on a mesh vertex.
					// Each case tests the faces touching that element.
					if (curve.surfacePath.onEdge(j)) {
						if (SnapTarget.front_facing(curve.surfacePath.getEdge(j))) {
							snap_targets.add(new SnapTarget(curve, j, curve.surfacePath.getVertex(j), camera.local_coords_to_screen_coords(curve.surfacePath.getVertex(j))));
						}
					} else if (curve.surfacePath.onFace(j)) {
						if (SnapTarget.front_facing(curve.surfacePath.getFace(j))) {
							snap_targets.add(new SnapTarget(curve, j, curve.surfacePath.getVertex(j), camera.local_coords_to_screen_coords(curve.surfacePath.getVertex(j))));
						}
					} else if (curve.surfacePath.onVertex(j)) {
						if (SnapTarget.front_facing(curve.surfacePath.getParentVertex(j))) { 
							snap_targets.add(new SnapTarget(curve, j, curve.surfacePath.getVertex(j), camera.local_coords_to_screen_coords(curve.surfacePath.getVertex(j))));
						}
					}
				}
			}
		}

		/**
		 * True if any face around the vertex faces the camera.
		 */
		static boolean front_facing(Vertex vertex) {
			List faces = vertex.get_faces();
			for (int i=0; i<faces.size(); i++) {
				Face face = (Face) faces.get(i);
				if (front_facing(face)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * True if either side face, where present, faces the camera.
		 */
		static boolean front_facing(Edge edge) {
			if (edge.left_face != null) {
				if (front_facing(edge.left_face)) {
					return true;
				}
			}
			if (edge.right_face != null) {
				if (front_facing(edge.right_face)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Uses the camera from the last update_onscreen_snap_targets call, which must have run
		 * first.
		 */
		static boolean front_facing(Face face) {
			return camera.front_facing(face.get_vertex(0), face.normal);
		}

		static void paintGrabbedSnapTarget(Graphics g) {
			if (grabbed_snap_target == null) {
				return;
			} 
			System.out.println("grabbed_snap_target "+grabbed_snap_target);
			ControlCurve controlCurve = grabbed_snap_target.curve;
			SurfacePath surfacePath = controlCurve.surfacePath;
			// Path vertices are projected with the camera from the last update_onscreen_snap_targets
			// call, as the targets are.
			Vertex2D prev_v = camera.local_coords_to_screen_coords(surfacePath.getVertex(0));
			// Draws an open polyline through consecutive path points, with no closing segment.
			for (int i = 1; i < surfacePath.size(); ++i) {
				Vertex2D v = camera.local_coords_to_screen_coords(surfacePath.getVertex(i));
				g.drawLine((int)prev_v.x, (int)prev_v.y, (int)v.x, (int)v.y);
				prev_v = v;
			}
		}

		public static void set_snap_targets(List _snap_targets) {
			snap_targets = _snap_targets;
		}

		public static List get_snap_targets() {
			return snap_targets;
		}

		/**
		 * Lets other code set or clear the grabbed target directly.
		 */
		public static void set_grabbed_snap_target(SnapTarget _grabbed_snap_target) {
			grabbed_snap_target = _grabbed_snap_target;
		}

		public static SnapTarget get_grabbed_snap_target() {
			return grabbed_snap_target;
		}

		public static void set_grabbed_curve(ControlCurve _grabbed_curve) {
			grabbed_curve = _grabbed_curve;
		}

		public static ControlCurve get_grabbed_curve() {
			return grabbed_curve;
		}
 }
