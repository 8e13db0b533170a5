/*
 * Drags a point on a control curve's surface path across the picked model, or the first model if
 * none is picked. There are two modes. Piece mode turns the drag into 2D offsets for the active
 * pattern pulls and re-inflates the model. Outline mode moves path vertices directly, widening a
 * Laplacian-edited span as the pull grows. Each drag and finish method relies on static state set
 * by its start method: copied original positions, the grabbed index, the drag plane and its model.
 * Mouse points become camera rays cut against that plane. All state is static, so one pull runs at
 * a time.
 */
package sweater;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import pattern.DrawPanel;
import pattern.Piece;
import pattern.Seam;

import teddy.CameraInterface;
import teddy.Inflate;
import teddy.LaplacianCurveEdit;
import teddy.Line;
import teddy.Vector2;
import teddy.Vector3;
import teddy.Vertex;
import teddy.Vertex2D;

public class Pull {

	private static CameraInterface camera;

	/**
	 * Target that was under the mouse when the pull began, read from SnapTarget at start.
	 */
	private static SnapTarget grabbed_snap_target; 
	private static ControlCurve grabbed_curve;
	/**
	 * Fresh Vertex objects built from the path's coordinates at start. Every drag event is applied
	 * relative to these, so moves do not pile up from one event to the next.
	 */
	private static Vertex[] original_positions; 
	/**
	 * Piece mode stores a copy of the picked vertex here. Outline mode stores the start mouse
	 * point projected onto the drag plane, which is the origin of every drag vector.
	 */
	private static Vertex start_v;
	private static Vertex picked_v; 
	private static Vector3 picked_v_initial_normal;
	static Point start_p;
	static double depth = 0.0;
	/**
	 * Unit normal of the drag plane, written by createPullingPlane.
	 */
	static Vector3 plane_normal;
	/**
	 * Local 2D frame for piece mode: y is the picked vertex's normal and x is cross(y,
	 * plane_normal), so x is perpendicular to both.
	 */
	static Vector3 x_vec, y_vec;
	/**
	 * One running 2D displacement per entry, starting at zero and summed over each drag event.
	 */
	static Vector2[] total_displacement_2D;
	static Model pullingModel;

	static PlaneVisual plane;
	static LaplacianCurveEdit curveEdit;
	/**
	 * index is the grabbed path index. index0 and index1 bound the edited span along the path and
	 * equal index until adjust_scope widens them.
	 */
	static int index;
	static int index0;
	static int index1;


	/////////////////PIECE
	static boolean start_pulling_for_piece(Point p) {
		// Returns false before any other state is set when no snap target is grabbed.
		grabbed_snap_target = SnapTarget.get_grabbed_snap_target();
        if (grabbed_snap_target == null)
            return false;

        //find camera of the picked model
		Model model = Sweater.sweater.getPickedModel();
		// With no picked model, the first model is used, so the model list must not be empty here.
		if (model == null) {
			List models = Sweater.sweater.getModels();
			model = (Model) models.get(0);
		}
		camera = model.get_camera();

		start_p = p;
		picked_v = grabbed_snap_target.vertex;
		start_v = picked_v.copy();

        grabbed_snap_target = SnapTarget.get_grabbed_snap_target();
        if (grabbed_snap_target == null)
            return false;
		grabbed_curve = grabbed_snap_target.curve;
        // Copies keep the start positions even after path vertices are moved.
        original_positions = new Vertex[grabbed_curve.surfacePath.size()];
        for (int i = 0; i < grabbed_curve.surfacePath.size(); ++i) {
            Vertex v = grabbed_curve.surfacePath.getVertex(i);
            original_positions[i] = new Vertex(v.x, v.y, v.z);
        }

		//trace original curve length;
		original_curve_length = 0.0;
        // Sums the path as a closed loop, including the wrap segment from the last vertex back to
        // the first via Util.mod. For example, four corners of a unit square give 4.0.
        for (int i = 0; i < original_positions.length; ++i) {
            original_curve_length += Vertex.distance(original_positions[i], original_positions[Util.mod(i+1, original_positions.length)]);
        }
        
        index = grabbed_snap_target.index;
		index0 = index;
		index1 = index;
		// This is null when the path has two or fewer vertices, and then nothing is pulled.
		plane = createPullingPlane(); 
		if (plane != null) {
			plane.addToScenegraph(pullingModel.getModelVehicle());
			plane.show();
		} else return false;

		y_vec = picked_v.normal;
		x_vec = Vector3.cross_product(y_vec, plane_normal);
		Vertex camera_pos = camera.get_camera_position(); 
		Vector3 camera_lay = camera.get_camera_lay(new Vertex2D(p));
		depth = (picked_v.x - camera_pos.x) / camera_lay.x; 

		picked_v_initial_normal = picked_v.normal;
		// For each child vertex, the seam drawn at its pattern coordinate is picked, and that
		// seam's piece prepares a pull from that point. Each offset starts at zero.
		total_displacement_2D = new Vector2[picked_v.child_vertices.size()];
		for (int i=0; i<picked_v.child_vertices.size(); i++) {
			Vertex child = (Vertex) picked_v.child_vertices.get(i);
			Vertex2D patternCoord = child.getPatternCoord();
			Seam seam = DrawPanel.pick_seam(new Point((int)patternCoord.x, (int)patternCoord.y));
				Piece piece = seam.getPiece();
				piece.prepare_start_pulling(patternCoord, seam);
			total_displacement_2D[i] = new Vector2();
		}
		return true;
	}

	/**
	 * Does nothing when the start failed to build a plane.
	 */
	static void pulling_for_piece(Point p) {
		if (plane == null) return;
		Vertex target_v = project_onto_drag_plane(p);
		Vector3 target_displacement_vector_3D = new Vector3(picked_v, target_v);
		// Expresses the 3D offset from the picked vertex to the projected mouse point in the
		// (x_vec, y_vec) frame by dot products. For example, an offset of 2 along y_vec gives (0,
		// 2).
		Vector2 target_displacement_vector_in_local_coords = new Vector2(Vector3.dot_product(x_vec, target_displacement_vector_3D), Vector3.dot_product(y_vec, target_displacement_vector_3D));  
		for (int i=0; i<pattern.Pull.pulls.size(); i++) {
			pattern.Pull p_i = (pattern.Pull) pattern.Pull.pulls.get(i);
			Vector2 vector2 = p_i.mapping_to_2D_vector(target_displacement_vector_in_local_coords);
			// Each mapped offset is scaled by 10 and added to the running total, and the pull
			// receives the total, not the step.
			vector2.multiply(10.0);
			total_displacement_2D[i] = Vector2.add(total_displacement_2D[i], vector2);
			p_i.pulling(total_displacement_2D[i]);
		}
		// Target lengths are refreshed before inflate runs on them.
		Inflate.update_target_length(pullingModel);
		pullingModel.inflate();
		Sweater.jaliceFrame.repaint();
	}

	/**
	 * Finishes and detaches every pull, then replaces the shared list so the next start begins
	 * with none.
	 */
	static void finish_pulling_for_piece() {
		if (plane == null) return;
		for (int i=0; i<pattern.Pull.pulls.size(); i++) {
			pattern.Pull p_i = (pattern.Pull) pattern.Pull.pulls.get(i);
			p_i.finish_pulling();
			p_i.piece = null;
		}
		Inflate.update_target_length(pullingModel);
		pattern.Pull.pulls = new ArrayList();
		plane.delete();
		Sweater.jaliceFrame.repaint();
	}

	static PlaneVisual createPullingPlane() {
		// At least three path vertices are needed to span a plane.
		if (grabbed_curve.surfacePath.size() <= 2) {
			System.out.println("grabbed_curve.surfacePath.size() <= 2");
			return null;
		}
		// The plane's base is the grabbed vertex's start position.
		Vertex base = original_positions[index];
		Vertex v0 = original_positions[0];
		Vertex v1 = original_positions[grabbed_curve.surfacePath.size() - 2];
		// When the grabbed vertex is one of those two, the last path vertex takes its place in
		// spanning the plane.
		Vertex v2 = (index == 0 || index == grabbed_curve.surfacePath.size() - 2) ? original_positions[grabbed_curve.surfacePath.size() - 1] : base;
		Vector3 vec0 = new Vector3(v2, v0);
		Vector3 vec1 = new Vector3(v2, v1);
		// The plane passes through path vertex 0, path vertex size-2 and v2, so through the grabbed
		// vertex too.
		plane_normal = Vector3.cross_product(vec1, vec0);
		plane_normal.normalize();

		// Stored so the drag and finish methods use the same model.
		pullingModel = pullingModel();

		edu.cmu.cs.stage3.math.Vector3 base_vec = 
			pullingModel.teddyVertex_to_jaliceVector3(base);
		edu.cmu.cs.stage3.math.Vector3 normal_vec = 
			pullingModel.teddyVector3_to_jaliceVector3(plane_normal);
		// Base and normal are converted to the scenegraph's vector type for the visual.
		return new PlaneVisual(base_vec, normal_vec);
	}


	/////////////////OUTLINE
	private static Model pullingModel() {
		// Same fallback as in start_pulling_for_piece: the first model when none is picked.
		Model model = Sweater.sweater.getPickedModel();
		if (model == null) {
			List models = Sweater.sweater.getModels();
			model = (Model) models.get(0);
		}
		return model;
	}


	/**
	 * Outline-mode start. It does the same setup as start_pulling_for_piece but touches no pattern
	 * pieces.
	 */
	static boolean start_pulling(Point p) {
		grabbed_snap_target = SnapTarget.get_grabbed_snap_target();
        if (grabbed_snap_target == null)
            return false;

		grabbed_curve = grabbed_snap_target.curve;
        original_positions = new Vertex[grabbed_curve.surfacePath.size()];
        for (int i = 0; i < grabbed_curve.surfacePath.size(); ++i) {
            Vertex v = grabbed_curve.surfacePath.getVertex(i);
            original_positions[i] = new Vertex(v.x, v.y, v.z);
        }

		//trace original curve length;
		original_curve_length = 0.0;
        for (int i = 0; i < original_positions.length; ++i) {
            original_curve_length += Vertex.distance(original_positions[i], original_positions[Util.mod(i+1, original_positions.length)]);
        }

        index = grabbed_snap_target.index;
		index0 = index;
		index1 = index;
		plane = createPullingPlane(); 
		if (plane != null) {
			plane.addToScenegraph(pullingModel.getModelVehicle());
			plane.show();
		} else return false;
		// Projecting the press point makes the drag vector zero at the start.
		start_v = project_onto_drag_plane(p);
		// Set to -1 so the first adjust_scope call always widens the span, since any pull length
		// is at least 0.
		max_pull_length = -1.0;
		return true;
	}

	//for outline_mode
	static Vertex project_onto_drag_plane(Point p) {
		// Builds a ray from the screen point along the camera direction and returns where it meets
		// the plane stored in the visual. It needs plane and pullingModel to be set.
		Vertex2D v_screen_coords = new Vertex2D(p);
		System.out.println("pullingModel"+pullingModel);
		// The camera is re-read from pullingModel on each call.
		camera = pullingModel.get_camera();
		Vertex v_world_coords = camera.screen_coords_to_local_coords(v_screen_coords);
		Vector3 camera_vector = camera.get_camera_lay(v_screen_coords);
		Line line = new Line(v_world_coords, camera_vector);
		teddy.Plane drag_plane = new teddy.Plane(
				pullingModel.jaliceVector3_to_teddyVertex(plane.base),
				pullingModel.jaliceVector3_to_teddyVector3(plane.normal));
		return drag_plane.cross_point(line);
	}

	static void pulling(Point p) {
		Vertex v = project_onto_drag_plane(p);
		Vector3 vec = new Vector3(start_v, v);
		// Widens index0 and index1 if the pull is the longest so far in this drag.
		boolean scope_adjusted = adjust_scope(Vertex.distance(start_v, v));
		// When the span covers at most two indices on either side, only the grabbed vertex moves.
		if (Math.abs(index0-index1) <= 2) { // no scope
			Vertex target_position = Vertex.translate(original_positions[index], vec);
			grabbed_curve.surfacePath.getVertex(index).set_position(target_position);
		} else {
            // After widening, the path is reset to its start positions and a new Laplacian edit is
            // compiled over [index0, index, index1]. Otherwise the compiled edit is reused.
            if (scope_adjusted) {
                for (int i=0; i<grabbed_curve.surfacePath.size(); i++) {
                    grabbed_curve.surfacePath.getVertex(i).set_position(original_positions[i]);
                }
                curveEdit = new LaplacianCurveEdit();
                curveEdit.compile(grabbed_curve.surfacePath, index0, index, index1);
            }
            // The grabbed vertex is placed first, and update then moves the rest of the span to
            // follow it.
            Vertex target_position = Vertex.translate(original_positions[index], vec);
        	grabbed_curve.surfacePath.getVertex(index).set_position(target_position);
			curveEdit.update();
		}
		grabbed_snap_target.curve.surfaceLine.set_lineVisual();
		// After the curve moves, its line is redrawn, the model is re-flattened and then updated.
		Flattening.ABF(pullingModel, true);
		pullingModel.update();
	}



	static void finish_pulling() {
		// Snap targets are rebuilt so their screen points match the moved path, and target lengths
		// are reset from the new shape.
		pullingModel.update();
		SnapTarget.update_onscreen_snap_targets(pullingModel);
		Inflate.set_target_length(pullingModel.polyhedron);
		plane.delete(); 
	}

	public static double SCOPE_SCALE = 2.0;
	static double max_pull_length;
	static double original_curve_length;
	/**
	 * Doubles the pull length. On a loop it caps the length at 0.9 of half the loop length so the
	 * two sides stay apart; for example, a loop of 10 caps at 4.5. It returns true only when the
	 * length beats the largest so far, so the span never shrinks during one drag.
	 */
	static boolean adjust_scope(double pull_length) {
		pull_length *= SCOPE_SCALE;
		if (grabbed_curve.surfacePath.loop && pull_length >= 0.9 * original_curve_length / 2.0) {
			pull_length = 0.9 * original_curve_length / 2.0;
		}
		if (pull_length <= max_pull_length) {
			return false;
		} else {
			max_pull_length = pull_length;
			index0 = adjust_scope_sub(pull_length, -1);
			index1 = adjust_scope_sub(pull_length,  1);
			return true;
		}
	}

	static int adjust_scope_sub(double pull_length, int step) {
		// Walks from index in the direction of step, summing segment lengths over the start
		// positions. It returns the last index whose running total stays within pull_length. With
		// unit segments and a pull of 2.5, the total passes 2.5 at index+3, so index+2 is
		// returned. On an open path the walk stops at either end. On a loop the index is wrapped
		// only for reading, so the result can fall outside 0..length-1.
		double total = 0.0;
		int i = index;
		Vertex prev_v = original_positions[i];
		i += step;
		while (grabbed_curve.surfacePath.loop || (i >= 0 && i <= original_positions.length - 1)) {
			Vertex v = original_positions[Util.mod(i, original_positions.length)];
			total += Vertex.distance(prev_v, v);
			if (total > pull_length) {
				return i - step;
			}
			i += step;
			prev_v = v;
		}
		return i - step;
	}

}
