package sweater;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import teddy.CameraInterface;
import teddy.CleanStroke;
import teddy.CleanStroke3D;
import teddy.Edge;
import teddy.Face;
import teddy.GridMesh;
import teddy.Inflate;
import teddy.Inflation;
import teddy.Line;
import teddy.Polyhedron;
import teddy.SurfacePath;
import teddy.Vector3;
import teddy.Vertex;
import teddy.Vertex2D;

/**
 * Builds a child part from a stroke drawn between two snap targets on one curve. The stroke, its
 * snap targets and its model are kept in static fields, so only one stroke can be in progress at a
 * time.
 */
public class AddingParts {
    private static List stroke;
    private static SnapTarget startSnapTarget;
    private static SnapTarget endSnapTarget;
    private static Model model;

    /**
     * The stroke list is the same list object as Sweater.sweater.stroke, so points added here
     * also show up there. If no model is picked, the model list must not be empty.
     */
    public static void startStroke(Point p) {
        Sweater.sweater.timer.turn_off();
        stroke = Sweater.sweater.stroke;
        startSnapTarget = SnapTarget.get_grabbed_snap_target();
        model = Sweater.sweater.getPickedModel();
        if (model == null) {
            model = (Model) Sweater.sweater.getModels().get(0);//get a reference to the first model in the model list
        }
        extendStroke(p);
    }

    public static void extendStroke(Point p) {

        stroke.add(p);
        // The laser flag is set only for this repaint and cleared right after it.
        Sweater.sweater.do_not_paint_laser = true;//this to avoid draw end point of the mouse after mouse up
        Sweater.sweater.do_not_paint_label = true;
        Sweater.jaliceFrame.paintOverlay(); // repaint the overlay only.
        Sweater.sweater.do_not_paint_laser = false;
    }

    /**
     * The whole mesh change runs while the frame is locked; it is unlocked even if the change
     * throws. The stroke must hold at least two points, because the first and last raw points
     * are removed before cleaning.
     */
    public static void finishStroke(Point p) {
        Sweater.jaliceFrame.lock();
        try {
        endSnapTarget = SnapTarget.nearist_snap_target(p);
        if (startSnapTarget.curve==endSnapTarget.curve) {
           System.out.println("startSnap == endSnap");
        }else {
          System.out.println("startSnap != endSnap");
        }

 
        stroke.remove(0);
        stroke.remove(stroke.size() - 1);
        stroke = CleanStroke.clean(stroke, 30, 50, false);

        // The index range comes from both snap targets but is applied to the start target's curve
        // path.
        SurfacePath s = startSnapTarget.curve.surfacePath;//the curve the stroke starts from
        List base_vertices = get_base_vertices_from_surfacePath(s);//get the list of vertices
        addingParts(model, base_vertices, stroke);
        model.update();
        System.out.println("model.vertex_pairs" + model.vertex_pairs);
        for (int i = 0; i < model.vertex_pairs.size(); i++) {
            VertexPair pair = (VertexPair) model.vertex_pairs.get(i);
        }
        // Flattening, target lengths and inflation are recomputed only after the part is attached
        // and the model is updated.
        Flattening.flattening_update(model);
        Inflate.update_target_length(model);
        Sweater.sweater.inflate();
        Sweater.sweater.operation_status = Sweater.sweater.NONE;
        Sweater.sweater.stroke = new ArrayList();
        if (model != null) {
           SnapTarget.update_onscreen_snap_targets(model);
        }
        } finally {
        Sweater.jaliceFrame.unlock();
        }
    }

    private static List get_base_vertices_from_surfacePath(SurfacePath surfacePath) {
        List base_vertices = new ArrayList();
        // Taking min and max lets the stroke run in either direction. The range includes both
        // ends, and only path points that lie on mesh vertices are kept.
        int startIndex =  Math.min(startSnapTarget.index,endSnapTarget.index);//get the min index of this two indicies
        int endIndex = Math.max(startSnapTarget.index, endSnapTarget.index);

        for (int i = startIndex; i <= endIndex; i++) {//collect the path vertices between the two snap targets
            if (surfacePath.onVertex(i)) {
                base_vertices.add(surfacePath.getVertex(i));
            }
        }

        return base_vertices;
    }

    /**
     * Screen stroke points are cast along camera rays onto a plane that contains the start-to-end
     * chord and the surface normal at the start vertex. The outline is flattened into a 2D frame,
     * inflated, and mapped back into model space. base_vertices must not be empty, since the
     * center divides by its size.
     */
    public static void addingParts(Model model, List base_vertices, List loop) {
        Polyhedron h = model.getPolyhedron();//get the polyhedron from the model
        CameraInterface camera = model.get_camera();//get camera from the model


        loop = Inflation.counter_clockwise(loop);
        List new_base_vertices = model.make_vertex_pairs(base_vertices);
        List base_edges = get_base_edges_from_base_vertices(base_vertices, h);

        Vertex center = new Vertex();
        for (int i = 0; i < base_vertices.size(); i++) {
            Vertex base_v = (Vertex) base_vertices.get(i);
            center.add(base_v);
        }
        center.multiply(1 / (double) base_vertices.size());//center is the average of the base vertices' positions



        Vertex startVertex = (Vertex) new_base_vertices.get(0);//the start vertex here is the vertex that has been prepared in the previous step
        Vertex endVertex = (Vertex) new_base_vertices.get(new_base_vertices.size() - 1);

        teddy.Plane pop_surface = new teddy.Plane(startVertex, Vector3.cross_product(new Vector3(startVertex, endVertex), startVertex.normal));


        List silhouette_vertices = new ArrayList();

        for (int i = 0; i < loop.size(); i++) {
            Vertex2D p = (Vertex2D) loop.get(i);

            Vertex v = camera.screen_coords_to_local_coords(p);
            v = pop_surface.cross_point(new Line(v, camera.get_camera_lay(p))); //intersect the camera ray with the pop-up surface

            silhouette_vertices.add(v);

        }

        // If the first silhouette point is nearer the end vertex than the start vertex, the
        // silhouette is reversed so that it runs from start to end.
        if (Vertex.distance(startVertex, (Vertex) silhouette_vertices.get(0)) > Vertex.distance(endVertex, (Vertex) silhouette_vertices.get(0))) {
            System.out.println("reverse");
            silhouette_vertices = sweater.Util.reverse(silhouette_vertices);
        }

        // The endpoints are added only so that resampling spans the full start-to-end distance.
        // They are removed afterwards because the base vertices already supply them.
        silhouette_vertices.add(0, startVertex);//just add the start vertex
        silhouette_vertices.add(endVertex); //and add the end vertex

        silhouette_vertices = CleanStroke3D.resample(silhouette_vertices);
        silhouette_vertices.remove(0);//here to remove the start vertex
        silhouette_vertices.remove(silhouette_vertices.size() - 1);//to remove the end vertex



        for (int i = 0; i < silhouette_vertices.size(); i++) {//the silhouette vertices are fixed

            Vertex v = (Vertex) silhouette_vertices.get(i);
            v.fixed = true;


        }


        List loop3D = new ArrayList();
        // Reversing the base vertices closes the loop. For example, base [a,b,c] with silhouette
        // [s1,s2] gives [c,b,a,s1,s2], which wraps back to c.
        new_base_vertices = sweater.Util.reverse(new_base_vertices);

        for (int i = 0; i < new_base_vertices.size(); i++) {//add the base vertices to the new list
            loop3D.add((Vertex) new_base_vertices.get(i));
        }

        loop3D.addAll(silhouette_vertices);//just append silhouette_vertices to the loop3D list


        // The frame is x along the chord, y equal to minus x crossed with the plane normal, and z
        // equal to the plane normal. The 2D coordinates are measured from the center.
        Vector3 x_vec = new Vector3(startVertex, endVertex);//here create a vector from startVertex to endVertex
        x_vec.normalize();
        Vector3 y_vec = Vector3.cross_product(x_vec, pop_surface.normal);//cross product of x_vec and the normal of pop_surface
        y_vec.normalize();//normalize the y_vec
        y_vec.multiply(-1);


        List loop2D = new ArrayList();
        for (int i = 0; i < loop3D.size(); i++) {//project the 3D loop onto the 2D plane spanned by x_vec and y_vec
        
            Vertex v = (Vertex) loop3D.get(i);
            Vector3 vec = new Vector3(center, v);//vector from the center to the vertex

            Vertex2D u = new Vertex2D(Vector3.dot_product(vec, x_vec), Vector3.dot_product(vec, y_vec));

            loop2D.add(u);
        }

        Polyhedron addedPart = null;
      
   
         // On failure (an exception, or null for an outline too small to mesh) the vertex pairs
         // made above are taken off the model, the user is asked to draw again and the method returns.
         try {
            addedPart = Inflation.generate(loop2D);
        } catch (Exception e) {
        }
        if (addedPart == null) {
            System.err.println("can not create addedPart!");
            for (int i = 0; i < new_base_vertices.size(); i++) model.vertex_pairs.remove(model.vertex_pairs.size() - 1);
            Sweater.sweater.cross_notice = true;
            return;
        }
        
        // The pairing takes the first n vertices of the generated part as the outline's base
        // points in loop order. base_vertices is reversed to follow that order, so it must be the
        // same size as new_base_vertices.
        base_vertices = sweater.Util.reverse(base_vertices);
        ArrayList pairs = new ArrayList();
        for (int i = 0; i < new_base_vertices.size(); i++) {
             Vertex child_vertex = addedPart.vertices(i);
             Vertex parent_vertex = (Vertex) base_vertices.get(i);
            Vertex[] pair = {child_vertex, parent_vertex};
            pairs.add(pair);
        }
        System.out.println("pairs " + pairs.size());
        addedPart.connections = pairs;
       
        model.make_edge_pairs(base_edges);
        
        addedPart.set_parameters();//set parameters of the newly added part
        addedPart.parent = h;

        // Each vertex is placed at center + x*x_vec + y*y_vec + z*normal. For example, (1,2,0.5)
        // with the center at the origin and unit axes gives (1,2,0.5).
        for (int i = 0; i < addedPart.vertices.size(); i++) {
            Vertex v = addedPart.vertices(i);
            v.set_position(local_coord_to_global_coord(v, center, x_vec, y_vec, pop_surface.normal));
        }


        addedPart.set_parameters();//recompute the parameters after moving the vertices
        h.child_polyhedrons.add(addedPart);//add the added part to h's child_polyhedrons List
        

    }

    private static Vertex local_coord_to_global_coord(Vertex local, Vertex base, Vector3 x_vec, Vector3 y_vec, Vector3 z_vec) {
        Vertex v = new Vertex(base);

        v.add(x_vec.multiple(local.x));
        v.add(y_vec.multiple(local.y));
        v.add(z_vec.multiple(local.z));
        return v;
    }

    /**
     * Meshes a 3D loop in its plane. The first loop2D.size() mesh vertices are taken to be the
     * loop's own vertex objects. Only the interior vertices are new and added to h.
     */
    public static void mesh_generate_sub(Polyhedron h, List loop3D, Vertex center, Vector3 x_vec, Vector3 y_vec, Vector3 offset) {
        
        List loop2D = new ArrayList();
        for (int i = 0; i < loop3D.size(); i++) {
            Vertex v = (Vertex) loop3D.get(i);
            Vector3 vec = new Vector3(center, v);
            double[] u = {Vector3.dot_product(vec, x_vec), Vector3.dot_product(vec, y_vec)};
            loop2D.add(u);
        }

        List lines = new ArrayList();
       
       for (int i = 0; i < loop2D.size(); i++) {
            double[] v = (double[]) loop2D.get(i);
            System.out.println(" (" + v[0] + "," + v[1] + ")");
            lines.add(v[0] + " " + v[1]);
        }

      //lines is for just displaying the curve and is not used in the Gridmesh.

        List mesh2D = GridMesh.create_mesh((ArrayList) loop2D, 0.1);
        if (mesh2D == null) {   
            System.err.println("mesh2D == null at AddingParts.java");
            return;
        }
        List vertices2D = (List) mesh2D.get(0);
        List edges2D = (List) mesh2D.get(1);
        List faces2D = (List) mesh2D.get(2);

        //create 3D mesh
        System.out.println("mesh2D" + mesh2D);
        List vertices3D = new ArrayList();
        for (int i = 0; i < vertices2D.size(); i++) {
            Vertex v = null;
            if (i < loop2D.size()) {
                v = (Vertex) loop3D.get(i);
            } else {
                double[] u = (double[]) vertices2D.get(i);
                v = new Vertex(center);
                v.add(Vector3.multiply(x_vec, u[0]));
                v.add(Vector3.multiply(y_vec, u[1]));

                h.add(v);

            }

            vertices3D.add(v);
        }

        List tmp_faces = new ArrayList();
        for (int i = 0; i < faces2D.size(); i++) {
            int[] f = (int[]) faces2D.get(i);
          
           
            Vertex v0 = (Vertex) vertices3D.get(f[0]);
            Vertex v1 = (Vertex) vertices3D.get(f[1]);
            Vertex v2 = (Vertex) vertices3D.get(f[2]);

            // Edges are shared between neighbouring faces rather than duplicated.
            Face face = new Face(get_edge(v0, v1, h), get_edge(v1, v2, h),get_edge(v2, v0, h));
            h.add(face);
        }

        // Only consecutive loop pairs are marked as seams; the edge from the last vertex back to
        // the first is not visited. Each consecutive pair must already share an edge.
        Vertex v_prev = (Vertex) loop3D.get(0);
        for (int i = 1; i < loop3D.size(); i++) {
            Vertex v = (Vertex) loop3D.get(i);
            Edge edge = v.get_common_edge(v_prev);
            edge.seam = true;
            v_prev = v;
        }
    }

    /**
     * Returns the edge the two vertices already share, or creates one and registers it in h.
     */
    static Edge get_edge(Vertex v0, Vertex v1, Polyhedron h) {
        Edge edge = v0.get_common_edge(v1);
        if (edge == null) {
            edge = new Edge(v0, v1);
            h.add(edge);
        }

        return edge;
    }

    

    /**
     * n vertices give an open chain of n-1 edges. At least one vertex is required, and any missing
     * edges are added to h.
     */
    static List get_base_edges_from_base_vertices(List base_vertices, Polyhedron h) {
        List base_edges = new ArrayList();

        Vertex prev_v = (Vertex) base_vertices.get(0);//here get the first vertex 
        for (int i = 1; i < base_vertices.size(); i++) { //here to start from the second vertex
            Vertex v = (Vertex) base_vertices.get(i);
            Edge edge = get_edge(prev_v, v, h);
            base_edges.add(edge);
            prev_v = v;
        }

        return base_edges;
    }
    
    /**
     * For (0,0),(1,0),(1,1),(0,1) the sum is -2, so that order is reversed. A sum of zero or more
     * keeps the order.
     */
    private static List counter_clockwise(List points) {
		double total_area = 0;

		Point prev = (Point) points.get( points.size()-1 );

		for (int i = 0; i < points.size(); i++) {
			Point next = (Point) points.get(i);
	    	total_area +=  ( prev.y + next.y ) * (next.x - prev.x ) ;
	    	prev = next;
		}

		if ( total_area < 0 ) { return sweater.Util.reverse( points ); }
		return points;
    }
     
}
