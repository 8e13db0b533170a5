/*
 * Static helpers for polylines held as lists of Vertex2D. They offset a stroke sideways, draw it
 * solid or dashed, measure it (nearest-vertex distance, winding sum, total length), resample it to
 * even spacing and deep-copy it. Resampling runs in two steps: resample or resample_by_number
 * picks a span count n, and resample_main walks the edges to place the points.
 */
package pattern;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import teddy.Vector2;
import teddy.Vertex2D;

public class StrokeAnalyzer {

	/**
	 * The stroke needs at least two vertices, since each end reads its neighbour. Each output
	 * point moves its vertex by d along a direction turned ninety degrees from the local tangent,
	 * so the sign of d picks the side.
	 */
	public static List get_shifted(List stroke, double d){
		
		List shifted = new ArrayList();
		
		for(int i =0; i< stroke.size(); i++){
			
			Vertex2D  v = (Vertex2D)stroke.get(i);

			
			
			Vector2 vec = null;
			
			// At the two ends there is only one segment, so its unit direction serves as the
			// tangent.
			if(i==0) {
				vec = new Vector2(v,(Vertex2D)stroke.get(i+1));
				vec.normalize();
			}
			else if(i==stroke.size()-1){
				vec = new Vector2((Vertex2D)stroke.get(i-1),v);
				vec.normalize();
			}
			// typical
			else    {
				Vector2  vec0 = new Vector2((Vertex2D)stroke.get(i-1),v);
				Vector2 vec1 = new Vector2(v, (Vertex2D)stroke.get(i+1));
				vec0.normalize();
				vec1.normalize();
				
				// The sum of the two unit directions bisects the turn at v. Dividing by the cosine
				// between the bisector and the incoming edge keeps the offset line at distance d
				// from both edges. For a right-angle turn, cos is about 0.707, so the offset grows
				// to about 1.41 times d. On a straight run, cos is 1 and nothing changes.
				vec = Vector2.add(vec0,vec1);
				vec.normalize(); // bisection
				
				double  cos = Vector2.dot_product(vec,vec0);
				
				vec.multiply(1/cos);
			}
			
			// rotate
			
			vec = Vector2.rotate90(vec);		
				
			vec.multiply(d);
			
			shifted.add(Vertex2D.translate(v,vec));
			
		}

		return shifted;		
	}



	public static void  paint_stroke(List points,Graphics g){
		for(int i=0;i<points.size()-1;i++){
			Vertex2D  p = (Vertex2D)points.get(i);
			Vertex2D	q = (Vertex2D)points.get(i+1);
			g.drawLine((int)p.x,(int)p.y,(int)q.x,(int)q.y);
		}
	}

	public static void paint_stroke_dotted(Vector points, Graphics g){

		for(int i=0;i<points.size()-1;i++){
			Vertex2D p = (Vertex2D)points.elementAt(i);
			Vertex2D	 q = (Vertex2D)points.elementAt(i+1);


			// Each segment is drawn only sixty percent of the way from p toward q, which leaves a
			// gap before the next segment and gives the dashed look.
			q = Vertex2D.interporate(p,q,0.6);


			g.drawLine((int)p.x,(int)p.y,(int)q.x,(int)q.y);
		}
	}

	/*
	  distance from a given vertex to the nearest vertex of the stroke
	 */

	public static double  distance(List stroke,  Vertex2D p){
		
		// default
		double min = -1;
		for(int i=0; i<stroke.size();i++){
			
			Vertex2D  v =(Vertex2D) stroke.get(i);
			double d = Vertex2D.distance(v,p);
			
			// The value -1 marks "no distance yet", so an empty stroke returns -1.
			if(min == -1||min > d) min = d;	

		}		

		return min;	

		
		}


/// compute the area of the closed loop
	public static double  calculate_area(List stroke){
		// start from the last for areal traversal
		Vertex2D p = (Vertex2D)stroke.get(stroke.size()-1);

		double  area = 0;
		for(int i=0;i< stroke.size(); i++){
			Vertex2D q = (Vertex2D)stroke.get(i);
			// The sum of cross products of consecutive vertices, starting with the pair (last,
			// first), closes the loop. Its sign follows the winding direction, which is how
			// adjust_loop_direction decides whether to reverse the stroke.
			area += Vector2.cross_product(p,q);
			p = q;	

		}

		return area;
		}

		
	public static List	  resample(List stroke, int UNIT_LENGTH){

								  // Short strokes come back as the same list object, not a copy.
								  if(stroke.size() <= 2) return stroke;

								  double  length = get_length(stroke);

								  // Rounds to the nearest count. For example, length 95 with unit
								  // 10 gives n = 10 and a spacing of 9.5. A stroke shorter than half
								  // the unit still gets one span, its chord.
								  int n = Math.max(1, (int)(length/UNIT_LENGTH + 0.5));

								  return resample_main(stroke,n,length);

								  }


	public static List	resample_by_number(List stroke,int n){

									double  length = get_length(stroke);

									return resample_main(stroke,n,length);
									}


	public static List	resample_main(List stroke, int n, double  length){

		// The loop places n-1 interior points at multiples of unit along the path, then adds both
		// original ends, giving n+1 points. When n is 1, the loop is skipped and only the chord
		// ends remain.
		double  unit = length/n;

		Vertex2D v0 = (Vertex2D)stroke.get(0);
		Vertex2D v1 = (Vertex2D)stroke.get(stroke.size()-1);

		List resampled = new ArrayList();							

		// starts with the original starting point

		resampled.add(v0);

		

		double  total = 0;
		double prev_total =0.0;

		Vertex2D prev = v0;

		double  next_spot = unit;


		int index = 1;
		int count = 0;



		// main loop

		// seach for next edge	

		while(count != n-1){

		Vertex2D next = (Vertex2D)stroke.get(index);
		
		double  current_length = Vertex2D.distance(prev,next);

		total += current_length;

		// if the next spot in this edge

		while(total >= next_spot){



			// The rate is the fraction of the current edge at which next_spot falls. For example,
			// with unit 9.5 and an edge running from total 0 to 10, the first point lands at rate
			// 0.95.
			double  rate = (next_spot-prev_total)/(total-prev_total);

			Vertex2D new_vertex = Vertex2D.interporate(prev,next,rate);

			resampled.add(new_vertex);

			next_spot += unit;

			count++;

			// done

			if(count == (n-1)) break;



		}



		

		prev = next;

		prev_total = total;
		index++;

		}



		

		// The last original vertex is appended instead of computing one more spot, so rounding in
		// the running total cannot drop or shift the endpoint.
		resampled.add(v1);

		return resampled;

		}



	public static double  get_length(List stroke){

								  double  length = 0.0;

								  for(int i=0;i<stroke.size()-1;i++){

									  Vertex2D p = (Vertex2D)stroke.get(i);

									
									  Vertex2D q = (Vertex2D)stroke.get(i+1);

									  length += Vertex2D.distance(p,q);

									  }

								  return length;

								  }



	public static List	duplicate_stroke(List stroke){

													List new_stroke = new ArrayList();



													for(int i=0;i<stroke.size();i++){

														Vertex2D p = (Vertex2D)stroke.get(i);

														// Each entry is a new Vertex2D built from the
														// original, so the copy does not share vertex
														// objects with the source list.
														new_stroke.add(new Vertex2D(p));

														}

													return new_stroke;

													}

}
