/*
 * Vertex copy that also keeps a reference to its owning polyhedron.
 */
package teddy;

public class PatchVertex extends Vertex{
    public Polyhedron patch;
    public Vertex position;
    public PatchVertex(Vertex v,Polyhedron patch){
	super(v);
	this.patch= patch;
    }
}
