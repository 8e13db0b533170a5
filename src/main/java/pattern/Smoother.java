package pattern;

import java.util.List;

import teddy.Vector2;
import teddy.Vertex2D;

/**
 * 
 * a stroke is smoothed when moved close to it
 */
public class Smoother {
	private List stroke;

	private int prev_index; // the index before the move.

	private int prev_direction=1;

	private int min_index,max_index; // keep track of the indices involved in the smoothed

	

	private int range; // influence range of smoothing

	Smoother(){

		}


	public Smoother(Vertex2D p, List _stroke){
		stroke = _stroke;

		prev_index = find_closest_vertex(p, stroke);

		min_index = max_index = prev_index;
	}


	public void smooth(Vertex2D p){
		// Walks downhill from the last index instead of scanning the whole stroke. This keeps the
		// match on the part of the stroke the pointer was dragged along.
		int next_index = find_closest_vertex(p, stroke, prev_index);
		if(prev_index == next_index) return;

		min_index = Math.min(min_index, next_index);
		max_index = Math.max(max_index, next_index);

															  // Influence grows with the span swept so far and
															  // never drops below 2. For example, min 10 and max
															  // 21 give a range of 5.
															  range = Math.max(2,(max_index-min_index)/2);

		if(next_index > prev_index){					

			// The vertex the pointer last rested on is smoothed only when the motion keeps its
			// direction, and is skipped on a turnaround. The new index itself is left for the next
			// move.
			if(prev_direction == 1) smooth_vertex(prev_index,stroke,range);

			for(int i = prev_index+1; i< next_index;i++) smooth_vertex(i,stroke,range);			

			prev_direction = 1; // direction is +
		}
		else {			
			if(prev_direction==-1) smooth_vertex(prev_index,stroke,range);

			for(int i = prev_index-1; i > next_index;i--) smooth_vertex(i,stroke,range);			
			
			prev_direction = -1;
		}

		prev_index = next_index;		
	}

    
	
	public static void smooth_vertex(int i, List stroke, int range){

		// The first and last vertices never move, and find_target_position reads both neighbours
		// of i.
		if(i<1||i>stroke.size()-2) return; 

		i = Util.mod(i,stroke.size());

		Vertex2D target = find_target_position(i,stroke,range);

		Vertex2D v = (Vertex2D)stroke.get(i);

		// Each call moves a vertex at most 2 units, so smoothing builds up over repeated moves.
		if(Vertex2D.distance(target,v) > 2){

			// keep distance < 2
			Vector2 vec = new Vector2(v,target);
			vec.normalize();
			vec.multiply(2);
			target = Vertex2D.translate(v,vec);

		}


		v.warp(target); // this changes the existing stroke vertex in place
		

	}
	
	
	
	/**
	 * Returns -1 for an empty stroke. On ties the lowest index wins.
	 */
	public static int find_closest_vertex(Vertex2D v, List stroke){
		int closest = -1;
		double min = Double.MAX_VALUE;
		for(int i=0;i<stroke.size();i++){
			Vertex2D u = (Vertex2D)stroke.get(i);
			double  d = Vertex2D.distance(u,v);
			if(d<min){
				min = d;
				closest = i;
			}
		}
		return closest;
	}

	/*
	  v is probably close to i. if v is closer to i-1 or i+1, we redo. tail recursion
	 */
	
	public int find_closest_vertex(Vertex2D p, List stroke, int index){

		double d_current,d_prev,d_next;

		d_current = d_prev = d_next = Double.MAX_VALUE;

		int prev_index = index-1;

		int next_index = index+1;

	

		// index must be a valid position. Each recursive step goes to a strictly closer vertex, so
		// the search ends at a local minimum. Ties favour staying, then going back. Recursion
		// depth grows with the number of vertices passed.
		d_current = Vertex2D.distance(p,(Vertex2D)stroke.get(index));

		if(index>0) d_prev = Vertex2D.distance(p,(Vertex2D)stroke.get(prev_index));

		if(index < stroke.size()-1) d_next = Vertex2D.distance(p,(Vertex2D)stroke.get(next_index));

		

		// General case: for interior points

		if(d_current <= d_prev && d_current <= d_next) return index;

		else if(d_prev <= d_current && d_prev <= d_next) 

		  {

			  return find_closest_vertex(p, stroke, prev_index);

		  }

		else return find_closest_vertex(p, stroke, next_index);

	}
	

	
	
	/*
	  return where v should be to flatten the curve locally.
	 */

	public static Vertex2D find_target_position(int index, List stroke, int range){

		// index must lie in 1..size-2, since both neighbours are read.
		int prev_index = index-1;

		int next_index = index+1;

		Vertex2D v = (Vertex2D)stroke.get(index);

		Vertex2D p =(Vertex2D)stroke.get(prev_index);

		Vertex2D q =(Vertex2D)stroke.get(next_index);

		

		Vector2 p_to_q = new Vector2(p,q);

		double  w = 0.5*p_to_q.length();

		Vertex2D mid_vertex = Vertex2D.mid_vertex(p,q);

		Vector2 normal = Vector2.rotate90(p_to_q);

		normal.normalize();	       

		// offset along the normal and find parameter

		double  min_x = -w;

		double  max_x = w;

		// The search starts from the vertex's current offset. Each of the ten rounds narrows
		// [min_x, max_x] by bisection on x_is_too_large, and the last midpoint is returned without
		// a further test.
		double  x = Vector2.cross_product(new Vector2(mid_vertex,v),normal);
		
		// binary search

		for(int i=0;i<10;i++){

			Vertex2D new_v = Vertex2D.translate(mid_vertex,Vector2.multiply(normal,x));

			boolean too_large = x_is_too_large(new_v, index, stroke, range);

			if(too_large){

				max_x = x;

			}
			
			
			else min_x = x;

			

			x = 0.5*(min_x+max_x);
		}

		

		return new Vertex2D(Vertex2D.translate(mid_vertex,Vector2.multiply(normal,x)));
	}


/*
  x is too large when the angle at v exceeds the average angle in the window
 */
	public static boolean x_is_too_large(Vertex2D v, int i, List stroke, int range){

		double  angle_at_v = get_angle_at(stroke,i,v);

		double  average_angle = 0;

		int count = 0;

		// Angles here use the stored vertices, so neighbours i-1 and i+1 still see the old
		// position of i, not the candidate v.
		for(int j=i-range;j<=i+range;j++){

			if(j == i) continue;

			if(j<1||j>stroke.size()-2) continue;

			average_angle += get_angle_at(stroke,j);

			count++;

		}

		// If no neighbour qualifies, count is 0, the average is NaN, and the comparison below
		// returns false.
		average_angle /= (double )count;

			

		if(angle_at_v > average_angle) return true;

		return false;

	}	
	

	public static double  get_angle_at(List stroke, int index){

		return get_angle_at(stroke,index,(Vertex2D)stroke.get(index));

	}

	public static double  get_angle_at(List stroke, int index, Vertex2D current){

		index = Util.mod(index,stroke.size());		

			// For a closed loop whose last vertex repeats the first, index 0 takes size-2 as its
			// predecessor and the last index takes 1 as its successor.
			int prev_index = index-1;

			int next_index = index+1;

			// wrap around at the ends as for a closed loop
			if(index == 0) prev_index = stroke.size()-2;

			if(index == stroke.size()-1) next_index = 1;

		Vertex2D prev =(Vertex2D)stroke.get(prev_index);

		Vertex2D next =(Vertex2D)stroke.get(next_index);

		// Signed sine of the turn from the incoming edge to the outgoing edge, so the turning
		// direction matters.
		return Vector2.sin(new Vector2(prev,current),new Vector2(current,next));

		
	}

	

}
