package sweater;

import edu.cmu.cs.stage3.math.Vector3;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Util {


    // input: {v0,v1,v2} output: {v2,v1,v0}
    public static List reverse(List vector) {
	// Builds a new list; the input is left unchanged.
	List new_vector = new ArrayList();
	int size = vector.size();
	for (int i = 0; i < size; i++)
	    new_vector.add(vector.get(size - i - 1));
	return new_vector;
    }

    /**
     * Shallow copy: the list is new, but the elements are shared.
     */
    public static List duplicate(List vector) {
	return new ArrayList(vector);
    }

    /**
     * Returns a new list of vector0 followed by vector1; neither input changes.
     */
    public static List connect(List vector0, List vector1) {
	List new_vector = Util.duplicate(vector0);
	int size = vector1.size();
	for (int i = 0; i < size; i++) {
	    new_vector.add(vector1.get(i));
	}
	return new_vector;
    }

    /**
     * Unlike connect, this adds list1 to list0 itself and returns list0.
     */
    public static List append(List list0, List list1) {
	int size = list1.size();
	for (int i = 0; i < size; i++) {
	    list0.add(list1.get(i));
	}
	return list0;
    }

    /**
     * Adds to list0 each element of list1 that list0 does not hold yet.
     */
    public static void appendVectorWithoutDuplication(List list0, List list1) {
	for (int i = 0; i < list1.size(); i++) {
	    if (!list0.contains(list1.get(i))) list0.add(list1.get(i));
	}
    }

    // check whether vector 'a' is a subset of vector 'b' or not
    public static boolean isSubsetVector(Vector a , Vector b){
	// Membership uses equals through contains, and an empty a is always a subset.
	for(int i = 0 ; i < a.size() ; i++)
	    if( !b.contains( a.elementAt(i) ) )
		return false;
	return true;
    }

    /**
     * Wraps n into 0..m-1, e.g. mod(-1,8) = 7 and mod(9,8) = 1. m must be positive, or the loop
     * never ends.
     */
    public static int mod(int n, int m) {
	while (n < 0 || n >= m) {
	    if (n >= m)
		n -= m;
	    if (n < 0)
		n += m;
	}
	return n;
    }

    // check whether v0==v1, ignoring order
    public static boolean equivalentVector( Vector v0, Vector v1 ){
	// Duplicate counts are not compared, so {a,a,b} matches {a,b,b}.
	if( v0.size() != v1.size() )
	    return false;
	for(int i=0; i<v0.size(); i++){
	    Object a = v0.elementAt(i);
	    if(!v1.contains(a))
		return false;	    
	}
	return true;
    }

    // show values in a vector
    public static void printVector(Vector vector){
	int size = vector.size();
	for(int i=0; i<size; i++){
	    System.out.print(","+vector.elementAt(i));
	}
	System.out.println("");
    }

    // return CW angle between vector v0 and v1
    // the largest value is 'pi' radian
    public static double signedAngleRadian( Vector3 v0, Vector3 v1 , Vector3 normal ){
	double cos = Vector3.dotProduct( v0 , v1 ) / (v0.getLength() * v1.getLength());
	double angle = Math.acos(cos);
	// Parallel vectors give a zero cross product and take the negative branch, so opposite vectors
	// return -pi.
	Vector3 n = Vector3.crossProduct(v0,v1);
	if( Vector3.dotProduct( n , normal ) > 0 )
	    return angle;
	return -angle;
    }

    // return CW angle between vector v0 and v1
    // the largest value is 180 degree
    public static double signedAngle180( Vector3 v0, Vector3 v1 , Vector3 normal){
	double cos = Vector3.dotProduct( v0 , v1 ) / (v0.getLength() * v1.getLength());
	double angle = 180*Math.acos(cos)/Math.PI;
	Vector3 n = Vector3.crossProduct(v0,v1);
	if(Vector3.dotProduct( n , normal )>0)
	    return angle;
	return -angle;
    }

    // return angle between vector v0 and v1
    // the largest value is 180 degree
    public static double angle180( Vector3 v0, Vector3 v1 ){
	double cos = Vector3.dotProduct( v0 , v1 ) / (v0.getLength() * v1.getLength());
	return 180*Math.acos(cos)/Math.PI;
    }

    // rotate vector v by "angle" around normal
    public static Vector3 rotate( Vector3 v , double angle , Vector3 normal ){
	// Splits v into n0 across the axis and dz along it, turns n0 by angle degrees toward n1 =
	// normal x v, and keeps dz. For example, rotating X by 90 around Z gives Y.
	normal = Vector3.normalizeV(normal);
	Vector3 n1 = Vector3.crossProduct(normal,v);
	Vector3 n0 = Vector3.crossProduct(n1,normal);
	Vector3 dz = Vector3.subtract(v,n0);
	
	Vector3 n = Vector3.add( Vector3.multiply( n0 , Math.cos( Math.PI*angle / 180.0 ) ) , 
				 Vector3.multiply( n1 , Math.sin( Math.PI*angle / 180.0 ) ));
	
	return Vector3.add(n,dz);
    }
}
