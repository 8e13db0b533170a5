package sweater;

import edu.cmu.cs.stage3.math.Vector3;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import teddy.Edge;
import teddy.Face;
import teddy.Polyhedron;
import teddy.Vertex;

/**
 * Reads and writes a text mesh format with the lines "child n", "v x y z", "f a b c" and "# seam a
 * b". Parsing goes through static lists and arrays, so only one load can run at a time.
 */
public class ObjFile {

    public final static double LOAD_RATIO = 1.0;

    // private static variables
    private static final int SEAM_MAX_NUMBER = 2000;
    /**
     * Shared by load_sub and load_sub1. Only initialize() clears it, so calls made without it add
     * to what earlier loads left here.
     */
    private static List vertices = new ArrayList(); // vertices are stored in vector3's.
    private static List faces = new ArrayList(); // faces are stored in vector3's.
    /**
     * Each row holds the two 0-origin vertex positions of one seam. A file with more than
     * SEAM_MAX_NUMBER (2000) seam lines throws ArrayIndexOutOfBoundsException.
     */
    private static int[][] seams = new int[SEAM_MAX_NUMBER][2]; // in array of seams[index][0]'s and [index][1]'s.
    private static int n_seams = 0; // number of seams;

    /**
     * Clears the static state first so that vertices and faces from an earlier load are not mixed
     * into this model. Returns null when the file cannot be read.
     */
    public static Model load(String filename) {
        initialize();
        Polyhedron polyhedron = load_sub(filename);
        if (polyhedron == null) {
            return null;
        }
        return new Model(polyhedron);
    }

    public static Polyhedron load_sub(String filename) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename)))) {
            // Subtracting this from face numbers turns the file's 1-origin indices into 0-origin
            // ones. For example, "f 1 2 3" becomes 0, 1, 2.
            int[] vertex_count = {1}; // vertex index is 1-origin in the object file.

            n_seams = 0;
            int child_size = 0;

            // read all lines and parse them.
            while (true) {
                String line = reader.readLine(); // get line
                if (line == null) {
                  break;
                }

                StringTokenizer st = new StringTokenizer(line); // line is parsed into atoms
                if (st.hasMoreTokens() == false) {
                    continue;
                }

                String head = st.nextToken(); // get the first word
                if (head.equals("v")) {	// vertex
                    // A malformed number throws NumberFormatException. Only IOException is caught
                    // below, so it reaches the caller.
                    double x = (new Double(st.nextToken())).doubleValue() * LOAD_RATIO;
                    double y = (new Double(st.nextToken())).doubleValue() * LOAD_RATIO;
                    double z = (new Double(st.nextToken())).doubleValue() * LOAD_RATIO;
                    vertices.add(new Vector3(x, y, z));
                } else if (head.equals("f")) {	// polygon
                    // Only the first three numbers of a face are read, and any extra tokens are
                    // ignored. A face with fewer than three numbers throws NoSuchElementException.
                    int x = (new Integer(st.nextToken())).intValue() - vertex_count[0];
                    int y = (new Integer(st.nextToken())).intValue() - vertex_count[0];
                    int z = (new Integer(st.nextToken())).intValue() - vertex_count[0];
                    faces.add(new Vector3(x, y, z));
                } else if (head.equals("#")) {	// SEAM
                    String tag = st.hasMoreTokens() ? st.nextToken() : null;
                    if (tag == null) {
                        continue;
                    }
                    if (tag.equals("seam")) {
                        // Seam endpoints are 0-origin vertex positions and are used without
                        // subtracting vertex_count. save() writes them that way.
                        int start_index = (new Integer(st.nextToken())).intValue();
                        int end_index = (new Integer(st.nextToken())).intValue();
                        seams[n_seams][0] = start_index;
                        seams[n_seams][1] = end_index;
                        n_seams++;
                    }
                } else if (head.equals("child")) {
                    // Each child i is read from the file named filename + i, for example
                    // "body.obj" then "body.obj0".
                    child_size = (new Integer(st.nextToken())).intValue();
                }
            }
            reader.close();

            // converts Vector3 into double[][]
            // this information will be directly set to the model
            int n_vertices = vertices.size();
            double[][] vertices_array = new double[n_vertices][3];
            for (int i = 0; i < n_vertices; i++) {
                Vector3 v = (Vector3)vertices.get(i);
                vertices_array[i][0] = v.x;
                vertices_array[i][1] = v.y;
                vertices_array[i][2] = v.z;
            }

            // then converts Vector3 into int[]
            // this information will be directly set to the model
            int n_triangles = faces.size();
            int[] indices = new int[n_triangles * 3];
            for (int i = 0; i < n_triangles; i++) {
                Vector3 v = (Vector3)faces.get(i);
                // The indices were stored as doubles inside Vector3, so the cast gives back the
                // exact integer.
                indices[i * 3] = (int)v.x;
                indices[i * 3 + 1] = (int)v.y;
                indices[i * 3 + 2] = (int)v.z;
            }

              // calculate width and height for debugging
              double min_x = 1000.0;
              double max_x = -1000.0;
              double min_y = 1000.0;
              double max_y = -1000.0;
              for (int i = 0; i < vertices_array.length; i++) {
                  double[] v = vertices_array[i];
                  if (v[0] < min_x) {
                      min_x = v[0];
                  }
                  if (v[0] > max_x) {
                      max_x = v[0];
                  }
                  if (v[1] < min_y) {
                      min_y = v[1];
                  }
                  if (v[1] > max_y) {
                      max_y = v[1];
                  }
              }

              // finally makes a polyhedron and returns it
            Polyhedron polyhedron = new Polyhedron(vertices_array, indices); // finished

            // adds the number of vertices to the "vertex_count".
            vertex_count[0] = vertex_count[0] + n_vertices;

            // sets seams
            for (int i = 0; i < n_seams; i++) {

                // loads two points of the seam
                int start_index = seams[i][0];
                int end_index = seams[i][1];

                // loads two vertices of the seam
                Vertex start_v = (Vertex)polyhedron.vertices.get(start_index);
                Vertex end_v = (Vertex)polyhedron.vertices.get(end_index);

                // load the edge of the seam
                Edge edge = start_v.get_common_edge(end_v);

                // finally sets seam
                edge.seam = true;
            }
            reader.close();

            // child
            for (int i = 0; i < child_size; i++) {

                // recursive load of the child model's file
                initialize();
                Polyhedron child_polyhedron = load_sub(filename + i);
                if (child_polyhedron == null) {
                    return null;
                }

                polyhedron.child_polyhedrons.add(child_polyhedron);
            }
            return polyhedron;

        } catch (IOException e) {
            System.out.println("Error in ObjFile.load()");
            return null;
        }
    }

    private static int[] seams1 = new int[SEAM_MAX_NUMBER];
    private static int n_seams1 = 0;
    /**
     * Reads one model from a reader the caller supplies. vertex_count is shared across calls so
     * that face numbers in a multi-model stream map onto this model's own vertices. Here each seam
     * is a single index into polyhedron.edges.
     */
    public static Model load_sub1(BufferedReader reader, Model parentModel, int[] vertex_count) {
        try {
            n_seams1 = 0;

            // read all lines and parse them.
            while (true) {
                String line = reader.readLine(); // get line
                if (line == null) {
                  break;
                }

                StringTokenizer st = new StringTokenizer(line); // line is parsed into atoms
                if (st.hasMoreTokens() == false) {
                    continue;
                }

                String head = st.nextToken(); // get the first word
                if (head.equals("v")) {	// vertex
                    double x = (new Double(st.nextToken())).doubleValue() * LOAD_RATIO;
                    double y = (new Double(st.nextToken())).doubleValue() * LOAD_RATIO;
                    double z = (new Double(st.nextToken())).doubleValue() * LOAD_RATIO;
                    vertices.add(new Vector3(x, y, z));
                } else if (head.equals("f")) {	// polygon
                    // If an earlier model used 8 vertices, vertex_count[0] is 9, so "f 9 10 11"
                    // becomes 0, 1, 2 for this model.
                    int x = (new Integer(st.nextToken())).intValue() - vertex_count[0];
                    int y = (new Integer(st.nextToken())).intValue() - vertex_count[0];
                    int z = (new Integer(st.nextToken())).intValue() - vertex_count[0];
                    faces.add(new Vector3(x, y, z));
                } else if (head.equals("#")) {	// SEAM
                    String tag = st.hasMoreTokens() ? st.nextToken() : null;
                    if (tag == null) {
                        continue;
                    }
                    if (tag.equals("seam")) {
                        // This form holds a single edge position, not a pair of vertex positions
                        // as in load_sub.
                        int seam_id = (new Integer(st.nextToken())).intValue();
                        seams1[n_seams1] = seam_id;
                        n_seams1++;
                    }
                }
            }
            // This closes the caller's reader, so the caller cannot read more from it after this
            // returns.
            reader.close();

            // converts Vector3 into double[][]
            // this information will be directly set to the model
            int n_vertices = vertices.size();
            double[][] vertices_array = new double[n_vertices][3];
            for (int i = 0; i < n_vertices; i++) {
                Vector3 v = (Vector3)vertices.get(i);
                vertices_array[i][0] = v.x;
                vertices_array[i][1] = v.y;
                vertices_array[i][2] = v.z;
            }

            // then converts Vector3 into int[]
            // this information will be directly set to the model
            int n_triangles = faces.size();
            int[] indices = new int[n_triangles * 3];
            for (int i = 0; i < n_triangles; i++) {
                Vector3 v = (Vector3)faces.get(i);
                indices[i * 3] = (int)v.x;
                indices[i * 3 + 1] = (int)v.y;
                indices[i * 3 + 2] = (int)v.z;
            }

            // calculate width and height for debugging
            double min_x = 1000.0;
            double max_x = -1000.0;
            double min_y = 1000.0;
            double max_y = -1000.0;
            for (int i = 0; i < vertices_array.length; i++) {
                double[] v = vertices_array[i];
                if (v[0] < min_x) {
                    min_x = v[0];
                }
                if (v[0] > max_x) {
                    max_x = v[0];
                }
                if (v[1] < min_y) {
                    min_y = v[1];
                }
                if (v[1] > max_y) {
                    max_y = v[1];
                }
            }
            System.out.println("Model width  " + min_x + ", " + max_x + "  " + (max_x - min_x));
            System.out.println("Model height " + min_y + ", " + max_y + "  " + (max_y - min_y));
            System.out.println("Model poly-count " + n_triangles);

            // finally makes a model and returns it
            Model model = new Model(vertices_array, indices); // finished

            // adds the number of vertices to the "vertex_count" so that
            // the seam information will be interpreted correctly.
            // when the "reader" loads another model by using the reader.
            vertex_count[0] = vertex_count[0] + n_vertices;

            System.out.println("n_seams " + n_seams1);
            // sets seams
            for (int i = 0; i < n_seams1; i++) {
                int edge_index = seams1[i];
                Edge edge = (Edge)model.polyhedron.edges.get(edge_index);

                // finally sets seam
                edge.seam = true;
            }

            return model;

        } catch (IOException e) {
            System.out.println("Error in ObjFile.load()");
            return null;
        }
    }

    public static void save(Model model, String filename) throws IOException {
        save(model.polyhedron, filename);
    }

    /**
     * Writes the child count, then the vertices, faces and seams, then each child to filename + i.
     * This also overwrites index on every vertex and face of the polyhedron. A write failure is
     * thrown to the caller, and then no child is written.
     */
    public static void save(Polyhedron polyhedron, String filename) throws IOException {

        // convert the polygons
        List vertices = new ArrayList(); // List of <Vertex>
        List faces = new ArrayList(); // List of <List> of <Integer>
        List seams = new ArrayList(); // List of [two integers]
        for (int i = 0; i < polyhedron.vertices.size(); i++) {
            Vertex v = (Vertex)polyhedron.vertices.get(i);
            vertices.add(v);
            // The faces and seams below read these indices, so the numbering has to come first.
            v.index = i;
        }
        for (int i = 0; i < polyhedron.faces.size(); i++) {
            Face f = (Face)polyhedron.faces.get(i);
            f.index = i;
            List indices = new ArrayList(); // size is always 3.
            for (int j = 0; j < f.edges.length; j++) {
                // Written 1-origin to match the loader, which subtracts 1.
                indices.add(new Integer(f.get_vertex(j).index + 1));
                    // 1-origin.
            }
            faces.add(indices);
        }

        // converts seams into two vertex indices.
        for (int i = 0; i < polyhedron.edges.size(); i++) {
            Edge e = (Edge)polyhedron.edges.get(i);
            if (e.seam == true) {
                List indices = new ArrayList();
                // Seams stay 0-origin, which is what load_sub passes straight to
                // polyhedron.vertices.get.
                indices.add(new Integer(e.start.index));
                indices.add(new Integer(e.end.index));
                seams.add(indices);
            }
        }

        // opens the writer
        try (BufferedWriter out = new BufferedWriter(new FileWriter(filename))) {
            String line;

            // first writes the number of child models
            line = "child " + polyhedron.child_polyhedrons.size();
            out.write(line, 0, line.length());
            out.newLine();

            // then writes the vertices
            for (int i = 0; i < vertices.size(); i++) {
                Vertex v = (Vertex)vertices.get(i);
                // Uses Java's double-to-string form, which the loader parses back with Double.
                line = "v " + v.x + " " + v.y + " " + v.z; // must add a space between x and y.
                out.write(line, 0, line.length());
                out.newLine();
            }

            // then writes the faces
            for (int i = 0; i < faces.size(); i++) {
                List indices = (List)faces.get(i);
                line = "f";
                for (int j = 0; j < indices.size(); j++) {
                    line = line + " " + ((Integer)indices.get(j)).toString();
                }
                out.write(line, 0, line.length());
                out.newLine();
            }

            // then writes the seams
            for (int i = 0; i < seams.size(); i++) {
                List indices = (List)seams.get(i);
                line = "# seam";  // # seam.
                for (int j = 0; j < indices.size(); j++) {
                    line = line + " " + ((Integer)indices.get(j)).toString();
                }
                out.write(line, 0, line.length());
                out.newLine();
            }

            out.flush();
            out.close();

        } catch (IOException e) {
            System.out.print("IO Error " + e);
            throw e;
        }

        for (int i = 0; i < polyhedron.child_polyhedrons.size(); i++) {
            Polyhedron child_polyhedron = (Polyhedron)polyhedron.child_polyhedrons.get(i);
            save(child_polyhedron, filename + i);
        }
    }

    /**
     * Resets what load_sub uses. n_seams1 and seams1, used by load_sub1, are left as they are.
     */
    public static void initialize() {
        vertices.clear();
        faces.clear();
        seams = new int[SEAM_MAX_NUMBER][2];
        n_seams = 0;
    }
}
