/*
 * Stores an ordered list of 3D points, each with either a face index or a normal, and turns them
 * into renderable triangle geometry. set_lineVisual, which the SurfacePath constructor calls,
 * builds a flat red strip of raised quads with an arrowhead triangle at the end. lineVisual builds
 * a tube of DIV-vertex rings of radius RADIUS in the instance color. Each builder stores the
 * segment count in size, which getCenter and getNormal() then read, so those two give meaningful
 * results only after a build. getNormal() also reuses the center cached by getCenter, and delete
 * detaches whichever visual was built last.
 */
package sweater;

import edu.cmu.cs.stage3.alice.scenegraph.Appearance;
import edu.cmu.cs.stage3.alice.scenegraph.Color;
import edu.cmu.cs.stage3.alice.scenegraph.FillingStyle;
import edu.cmu.cs.stage3.alice.scenegraph.IndexedTriangleArray;
import edu.cmu.cs.stage3.alice.scenegraph.ShadingStyle;
import edu.cmu.cs.stage3.alice.scenegraph.Vertex;
import edu.cmu.cs.stage3.alice.scenegraph.Vertex3d;
import edu.cmu.cs.stage3.alice.scenegraph.Visual;
import edu.cmu.cs.stage3.math.Vector3;

import java.util.ArrayList;
import java.util.List;

import teddy.SurfacePath;

public class SurfaceLine {

    final public static Color RED = Color.RED;
    final public static Color BLUE = Color.BLUE;
    Model model;
    List face_indices; // indices of the faces corresponding to the points
    List positions;
    /**
     * Only the Vector3-normal addPoint fills this list, so getNormal(i) and the strip builders
     * need points added that way.
     */
    List normals;

    public SurfaceLine(Model model) {
	this.model = model;
	face_indices = new ArrayList();
	positions = new ArrayList();
	normals = new ArrayList();
    }

    public SurfaceLine(Model model, Color color) {
	this.model = model;
	face_indices = new ArrayList();
	positions = new ArrayList();
	normals = new ArrayList();
	this.color = color;
    }

    /**
     * Needs a prior set_lineVisual or lineVisual call; before that lineVisual is null and the
     * setParent call fails.
     */
    public void delete() {
	lineVisual.setParent(null);
    }

    /**
     * Records the point with the index of the face it lies on; no normal is added for it.
     */
    public void addPoint(Vector3 pos, int n) {
	positions.add(pos);
	face_indices.add(new Integer(n));
    }

    public void addPoint(Vector3 pos, Vector3 normal) {
	positions.add(pos);
	normals.add(normal);
    }

    public Vector3 getPosition(int i) {
	return (Vector3)(positions.get(i));
    }

    public Vector3 getNormal(int i) {
	return (Vector3)(normals.get(i));
    }

    public int getFaceIndex(int i) {
	return ((Integer)(face_indices.get(i))).intValue();
    }

    /**
     * Cached result of getCenter, which getNormal() reuses once it is set.
     */
    Vector3 center = null;
    public Vector3 getCenter(){
	// get the weighted average of the midpoint of a line segment and its length
	center = new Vector3(); 
	double total_length = 0.0;
	// Walks the first size points as a closed loop, starting with the segment from point size-1
	// back to point 0, so the last stored point is not visited. Example: points
	// (0,0),(2,0),(2,2),(0,2),(0,0) give size 4 and midpoints (1,0),(2,1),(1,2),(0,1), each
	// weighted by length 2, so center = (8,8)/8 = (1,1).
	Vector3 prev = getPosition(size-1);
	for(int i = 0 ; i < size ; i++){
	    Vector3 next = getPosition(i);
	    double l = Vector3.subtract(next,prev).getLength();
	    Vector3 v = Vector3.multiply( Vector3.add(next , prev) , 0.5 );
	    center = Vector3.add(center , Vector3.multiply(v , l));
	    total_length += l;
	    prev = next;
	}
	// Zero total length, when all loop points coincide, divides by zero and gives NaN components.
	center = Vector3.multiply(center , 1.0/total_length);
	return center;
    }

    /**
     * Sums cross(next-center, prev-center) around the same loop as getCenter, which gives a vector
     * proportional to the enclosed area. For the square in getCenter, traversed counterclockwise
     * in the xy-plane, each step adds (0,0,-2), so the result is (0,0,-1), opposite to the
     * right-hand rule for the point order.
     */
    public Vector3 getNormal(){
	// Any center already cached is used, even if points were added after it was computed.
	if(center == null)
	    center = getCenter();
	Vector3 normal = new Vector3();
	Vector3 prev = getPosition(size-1);
	for(int i = 0 ; i < size ; i++){
	    Vector3 next = getPosition(i);
	    Vector3 vec0 = Vector3.subtract(prev , center);
	    Vector3 vec1 = Vector3.subtract(next , center);
	    normal = Vector3.add(normal , Vector3.crossProduct(vec1 , vec0));
	    prev = next;
	}
	normal.normalize();
	return normal;
    }

    SurfacePath surfacePath;
    Visual lineVisual;
    Appearance lineAppearance;
    /**
     * Set by set_lineVisual and lineVisual to positions.size()-1, and read by getCenter and
     * getNormal().
     */
    int size; // size=the number of segments
    public SurfaceLine(Model model, SurfacePath surfacePath) {
	this(model);
	this.surfacePath = surfacePath;
	for(int i = 0 ; i < surfacePath.size() ; i++){
	    Vector3 normal = new Vector3();
	    // The normal comes from the face, the edge or the vertex the path point lies on, checked
	    // in that order; the position comes from getVertex(i) in every case.
	    if(surfacePath.onFace(i))
		normal = model.teddyVector3_to_jaliceVector3(surfacePath.getFace(i).normal);
	    else if(surfacePath.onEdge(i))
		normal = model.teddyVector3_to_jaliceVector3(surfacePath.getEdge(i).get_normal());
	    else
		normal = model.teddyVector3_to_jaliceVector3(surfacePath.getVertex(i).normal);
	    Vector3 pos = model.teddyVertex_to_jaliceVector3(surfacePath.getVertex(i));
	    addPoint(pos,normal);
	}
	// Builds the strip geometry at once, so the path needs at least two points; with fewer, the
	// head step calls getPosition(-1).
	set_lineVisual();
    }

    public  Visual set_lineVisual(){
	lineVisual = new Visual();

	size = positions.size()-1;

	// Each segment takes four vertices and six indices (two triangles), and the arrowhead adds
	// three of each. Example: three points give size 2, 11 vertices (segments 0-7, head 8-10) and
	// 15 indices (segments 0-11, head 12-14).
	Vertex[] lineVertices = new Vertex[ 4*size+3 ]; // plus "+3" for the heads of the line
	int[] lineIndices = new int[ 6*size+3 ];
	for( int i = 0 ; i < size ; i++ )
	    lineVisual_sub(i, lineVertices, lineIndices);
	// The head writes from 4*(size-1)+4 and 6*(size-1)+6, which are exactly the three slots left
	// at the end of each array.
	lineVisual_head( size-1 , lineVertices , lineIndices);

	IndexedTriangleArray lineArray = new IndexedTriangleArray();
	lineArray.setVertices( (Vertex3d[]) (Object) lineVertices );
	lineArray.setIndices( lineIndices );
	lineVisual.setGeometry( lineArray );
	lineAppearance = new Appearance();
	lineVisual.setFrontFacingAppearance( lineAppearance );
	// Red here regardless of the color field, which only lineVisual uses.
	lineAppearance.setAmbientColor( Color.RED );
	lineAppearance.setEmissiveColor( Color.RED );
	lineAppearance.setDiffuseColor( Color.RED );

	lineAppearance.setShadingStyle( ShadingStyle.FLAT );
	lineAppearance.setFillingStyle( FillingStyle.SOLID );

	return lineVisual;	
    }

    Color color;
    // builds the line as a tube of rings around the points
    public Visual lineVisual(){
	lineVisual = new Visual();
	size = positions.size()-1;
	// A single point gives no segment, so null is returned, although lineVisual has already been
	// replaced by an empty Visual.
	if(size == 0) return null;

	List total_vertices = new ArrayList();
	List total_indices = new ArrayList();
	Vector3 prev = getPosition(0);
	Vector3 cur  = getPosition(1);
	Vector3 vec0 = Vector3.subtract(cur,prev);
	Vector3 up = Vector3.X_AXIS;
	// cross0 is perpendicular to the first segment and the X axis, or to the Y axis when the
	// segment is parallel to X and that cross product vanishes. cross1 then completes an
	// orthonormal pair that spans the first ring.
	if( Vector3.crossProduct(vec0,up).getLength() == 0 )
	    up = Vector3.Y_AXIS;
	Vector3 cross0 = Vector3.crossProduct(vec0,up);
	cross0.normalize();
	Vector3 cross1 = Vector3.crossProduct(vec0,cross0);
	cross1.normalize();

	// The first ring of a line
	add_ring(prev,cross0,cross1,total_vertices);
	for(int i = 1 ; i < size ; i++){
	    prev = getPosition(i-1);
	    cur  = getPosition(i);
	    Vector3 next = getPosition(i+1);
	    vec0 = Vector3.subtract(cur,prev); // direction vector
	    Vector3 vec1 = Vector3.subtract(next,cur); // direction vector

	    // Both terms are perpendicular to cross0, and the new cross1 is perpendicular to
	    // vec0+vec1. cross0 is then rebuilt perpendicular to both, so each ring plane is
	    // perpendicular to the summed in and out directions, and the pair is carried over from the
	    // previous ring.
	    cross1 = Vector3.add( Vector3.crossProduct(vec0 , cross0) , Vector3.crossProduct(vec1 , cross0) );
	    cross1.normalize();
	    cross0 = Vector3.add( Vector3.crossProduct(cross1 , vec0) , Vector3.crossProduct(cross1 , vec1) );
	    cross0.normalize();

	    add_ring(cur,cross0,cross1,total_vertices);
	}

	// The last ring sits on the final point and is oriented by the last segment; max handles size
	// 1, where prev and cur are both point 0.
	prev = getPosition(Math.max(size-2, 0));
	cur  = getPosition(size-1);
	Vector3 next = getPosition(size);
	Vector3 vec1 = Vector3.subtract(next,cur); // direction vector
	// A zero-length last segment would make the cross products vanish, so the direction from prev
	// to the last point is used instead.
	if(vec1.x == 0 && vec1.y == 0 && vec1.z == 0){
	    System.out.println("isNaN in SurfaceLine ");
	    vec1 = Vector3.subtract(next,prev); // direction vector
	}
	cross1 = Vector3.crossProduct(vec1,cross0);
	cross1.normalize();
	cross0 = Vector3.crossProduct(cross1,vec1);
	cross0.normalize();
	// The last ring of a line
	add_ring(next,cross0,cross1,total_vertices);

	// Vertex j of ring i sits at index i*DIV+j, and each (i,j) emits two triangles joining ring i
	// to ring i+1. mod wraps j+1 so that j=7 connects back to vertex 0. Three points give 3 rings,
	// 24 vertices and 2*8*6 = 96 indices.
	for(int i = 0 ; i < size ; i++){
	    for( int j = 0 ; j < DIV ; j++ ){
		total_indices.add(new Integer( i*DIV + Util.mod(j+0,DIV) ));
		total_indices.add(new Integer( i*DIV + Util.mod(j+1,DIV) ));
		total_indices.add(new Integer( (i+1)*DIV + Util.mod(j+0,DIV) ));

		total_indices.add(new Integer( i*DIV + Util.mod(j+1,DIV) ));
		total_indices.add(new Integer( (i+1)*DIV + Util.mod(j+1,DIV) ));
		total_indices.add(new Integer( (i+1)*DIV + Util.mod(j+0,DIV) ));
	    }
	}

	Vertex[] lineVertices = new Vertex[ total_vertices.size() ]; 
	int[] lineIndices = new int[ total_indices.size() ];

	for(int i = 0 ; i < total_vertices.size() ; i++)
	    lineVertices[i] = (Vertex)total_vertices.get(i);
	for(int i = 0 ; i < total_indices.size() ; i++)
	    lineIndices[i] = ((Integer)total_indices.get(i)).intValue();

	IndexedTriangleArray lineArray = new IndexedTriangleArray();
	lineArray.setVertices( (Vertex3d[]) (Object) lineVertices );
	lineArray.setIndices( lineIndices );
	lineVisual.setGeometry( lineArray );
	Appearance lineAppearance = new Appearance();
	lineVisual.setFrontFacingAppearance( lineAppearance );
	// color is set only by the Model, Color constructor.
	lineAppearance.setAmbientColor( color );
	lineAppearance.setEmissiveColor( color );
	lineAppearance.setDiffuseColor( color );

	// Smooth shading suits the tube because each ring vertex carries its radial direction as its
	// normal.
	lineAppearance.setShadingStyle( ShadingStyle.SMOOTH );
	lineAppearance.setFillingStyle( FillingStyle.SOLID );

	return lineVisual;	
    }

    public void add_ring(Vector3 p, Vector3 cross0, Vector3 cross1, List vertices){
	// calculate vertices on a ring
	for(int j = 0 ; j < DIV ; j++){
	    // DIV = 8 gives 45-degree steps, and cos and sin combine the orthonormal pair into a unit
	    // radial normal. Example: j=2 gives angle pi/2, normal cross1 and vertex p +
	    // RADIUS*cross1.
	    double angle = 2*Math.PI*j / DIV;
	    double x = Math.cos(angle);
	    double y = Math.sin(angle);
	    Vector3 normal = Vector3.add(Vector3.multiply( cross0 , x ),
					 Vector3.multiply( cross1 , y ));
	    Vector3 v0 = Vector3.add( p , Vector3.multiply( normal , RADIUS) );
	    vertices.add( createVertex(v0,normal) );
	}
    }

    final public int DIV = 8;
    final public double RADIUS = 0.002;
    // calculate and assign vertices for the head of the line
    public void lineVisual_head( int i ,  // the index of the last segment
				 Vertex[] lineVertices , int[] lineIndices ){
	Vector3 pos0 = getPosition(i);
	Vector3 pos1 = getPosition(i+1);
	Vector3 normal0 = getNormal(i  );
	Vector3 normal1 = getNormal(i+1);
	Vector3 normal = Vector3.multiply( Vector3.add(normal0, normal1) , 0.5 );
	Vector3 vec = Vector3.subtract(pos1,pos0); // direction vector
	vec.normalize();
	vec.multiply(0.025); // hight of the head
	// Tip and base center are both taken from the end point, ahead of and behind it along the
	// scaled direction, so the head is centered on the last point. Both are then raised along
	// their point normals by the same 0.01 as the strip.
	pos0 = Vector3.subtract(pos1 , vec);
	pos1 = Vector3.add(pos1      , vec);
	Vector3 cross = Vector3.crossProduct( normal , vec );
	cross.multiply(1.4); // half of the width of the head
	pos0 = Vector3.add(pos0,Vector3.multiply( normal0 , 0.01 ));
	pos1 = Vector3.add(pos1,Vector3.multiply( normal1 , 0.01 ));
	// Base corners spread sideways along normal x direction. Vertices land at 4i+4..4i+6, right
	// after segment i's quad, and the single triangle (tip, corner, corner) goes at indices
	// 6i+6..6i+8.
	Vector3 pos2 = Vector3.add(pos0 , cross);
	Vector3 pos3 = Vector3.subtract(pos0 , cross);
	lineVertices[i*4 + 4 + 0 ] = createVertex(pos1,normal);
	lineVertices[i*4 + 4 + 1 ] = createVertex(pos2,normal);
	lineVertices[i*4 + 4 + 2 ] = createVertex(pos3,normal);
	int[] indices = new int[]{0,1,2};
	for(int j=0; j<indices.length; j++){
	    lineIndices[i*6 + 6 + j] = indices[j] + i*4 + 4;
	}
    }

    // calculate and assign vertices for a line segment
    public void lineVisual_sub( int i , 
				Vertex[] lineVertices , int[] lineIndices ){
	Vector3 pos0 = getPosition(i);
	Vector3 pos1 = getPosition(i+1);
	Vector3 normal0 = getNormal(i  );
	Vector3 normal1 = getNormal(i+1);
	Vector3 normal = Vector3.multiply( Vector3.add(normal0, normal1) , 0.5 );
	Vector3 vec = Vector3.subtract(pos1,pos0); // direction vector
	vec.normalize();
	Vector3 cross = Vector3.crossProduct( normal , vec );
	cross.multiply(0.01);
	// Each end is pushed outward along the segment direction, so consecutive quads overlap at
	// shared points, and then raised by 0.01 along that point's own normal.
	vec.multiply(0.001);

	pos0 = Vector3.subtract(pos0 , vec);
	pos1 = Vector3.add(pos1      , vec);
	pos0 = Vector3.add(pos0,Vector3.multiply( normal0 , 0.01 ));
	pos1 = Vector3.add(pos1,Vector3.multiply( normal1 , 0.01 ));

	// Corner 4i is start minus cross, 4i+1 end minus cross, 4i+2 start plus cross and 4i+3 end
	// plus cross; cross = averaged normal x direction sets the strip's sideways width.
	Vector3 pos2 = Vector3.add(pos0 , cross);
	Vector3 pos3 = Vector3.add(pos1 , cross);
	pos0 = Vector3.subtract(pos0 , cross);
	pos1 = Vector3.subtract(pos1 , cross);

	// calculate vertices
	lineVertices[i*4 + 0 ] = createVertex(pos0,normal);
	lineVertices[i*4 + 1 ] = createVertex(pos1,normal);
	lineVertices[i*4 + 2 ] = createVertex(pos2,normal);
	lineVertices[i*4 + 3 ] = createVertex(pos3,normal);

	// assign the vertices
	int[] indices = new int[]{0,1,2 , 1,3,2};
	for(int j=0; j<indices.length; j++){
	    lineIndices[i*6 + j] = indices[j] + i*4;
	}
    }


    public Vertex createVertex(Vector3 v,Vector3 normal){
	Vertex vertex = new Vertex(19);
	// The position is copied into a new Vector3, so later changes to v do not move the vertex;
	// texture coordinates are fixed at zero.
	vertex.setXYZ( new Vector3(v.x,v.y,v.z) );
	vertex.setIJK(normal);
	vertex.setU(0.0);
	vertex.setV(0.0);
	return vertex;
    }
}
