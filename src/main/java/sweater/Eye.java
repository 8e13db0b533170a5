/*
 * Anchors an eye decoration to the mesh vertex that Decorations paints it at.
 */
package sweater;

import teddy.Vertex;

class Eye {
    
    Vertex vertex;

    Eye(Vertex _vertex) {
        vertex = _vertex;
    }

}
