package sweater;

import java.util.ArrayList;
import java.util.List;

import teddy.Vertex;

/**
 * Ties a mesh vertex to its key points.
 */
public class Pin {
    Vertex vertex;
    List keyPoints; // list of key points, in the order of the main vertex to its neighbor vertex.

    Pin() {

    }

    public Pin(Vertex vertex) {
        this.vertex = vertex;
    }

    // ------------------------------------------------------------------------

    // static utilities

    // converts pins into [List] of [vertices]
    static List get_vertices(List pins) {

        // The vertices come back in the same order as the pins.
        List vertices = new ArrayList();
        for (int i = 0; i < pins.size(); i++) {
            vertices.add(((Pin)pins.get(i)).vertex);
        }
        return vertices;

    }

    // removes one vertex from the pins. Returns true if successful.
    static boolean remove(List pins, Vertex v) {

        // Compares vertices by identity and removes only the first matching pin.
        for (int i = 0; i < pins.size(); i++) {
            if (((Pin)pins.get(i)).vertex == v) {
                pins.remove(i);
                return true;
            }
        }
        return false;

    }

}
