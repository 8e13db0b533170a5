/*
 * Holds one teddy Vertex, set once by the constructor.
 */
package sweater;

import teddy.Vertex;

class Nose{
	Vertex vertex;

	Nose(Vertex vertex_){
		vertex = vertex_;
	}
}
