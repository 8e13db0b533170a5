/*
 * Package-private holder pairing two teddy vertices labeled parent and child.
 */
package sweater;

import teddy.Vertex;

class VertexPair{
    Vertex parent;
    Vertex child;
  
    VertexPair(Vertex _parent, Vertex _child){
      parent = _parent;
      child = _child;
    }
  }
