package teddy;

/** The view that teddy's stroke operations project through (sweater.TmpCamera answers it). */
public interface CameraInterface {
	double get_screen_depth(Vertex v);

	Vertex2D local_coords_to_screen_coords(Vertex v);

	Vertex screen_coords_to_local_coords(Vertex2D v);

	Vertex get_camera_position();

	Vector3 get_camera_lay(Vertex2D v);

	boolean front_facing(Vertex base, Vector3 normal);
}
