/*
 * Pairs a parent Edge with a child Edge as a single value.
 */
package sweater;

import teddy.Edge;

class EdgePair {
    
    Edge parent;
    Edge child;
    
    EdgePair(Edge _parent, Edge _child) {
        parent = _parent;
        child = _child;
    }

}
