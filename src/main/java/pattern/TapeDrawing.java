package pattern;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import teddy.Vector2;
import teddy.Vertex2D;

import timer.Timer;
import timer.TimerCaller;

/*
  click, move, then click
 */

public class TapeDrawing implements TimerCaller{
	


    public List	stroke = new ArrayList();// series of vertices
	
	/**
	 * Holds the same vertex objects as stroke. get_strokes finds corners by reference, so a corner
	 * must never be a copy.
	 */
	public List	corners = new ArrayList(); // vertices that mark corner

	
	
	public Vertex2D	  last_point; // new line goes here

	public Vertex2D	  goal_point; // follow the mouse

	public Vertex2D	  first_point; // where the stroke started


	public final static int UNIT_LENGTH =10;	

	public final static int RADIUS = 8;	 /// circle around last_point. if a click is in that area and if the mouse was moved since the last_point, you are done	

	/**
	 * A turn whose cosine falls below 0.8, about 37 degrees, marks a corner.
	 */
	public final static double  SHARP_COS =0.8; 

	public final static int START_RADIUS= 20;

    DrawPanel	   drawPanel;
	Timer timer;
	boolean moved; // did the mouse move since previous cursor
	int extended;
	Point	  pressPoint;	
	
	TapeDrawing(DrawPanel dp){

		drawPanel =dp;

	}

	
	public void	  paint(Graphics g){

		g.setColor(Color.red);

		paintStroke(stroke,g);
		if(last_point == null||goal_point == null) return;
		
		
		int r = RADIUS;
		g.drawOval((int)last_point.x-r,(int)last_point.y-r,2*r,2*r);						
		
		
		g.drawOval((int)first_point.x-START_RADIUS,(int)first_point.y-START_RADIUS,2*START_RADIUS
				   ,2*START_RADIUS);

		
		g.setColor(Color.green);
		Graphics2.drawWideLine(g,last_point.x,last_point.y,goal_point.x,goal_point.y,3.0);																 						
	
	}
	
	public  void paintStroke(List stroke,Graphics g){
        for(int i=0;i<stroke.size()-1;i++){
            Vertex2D  p = (Vertex2D)stroke.get(i);
            Vertex2D	q = (Vertex2D)stroke.get(i+1);
            g.drawLine((int)p.x,(int)p.y,(int)q.x,(int)q.y);
			Graphics2.drawWideLine(g,p.x,p.y,q.x,q.y,3.0);
		}	
		
	}
	
		/*
		  need to break up a single stroke (with several marks of angles) into many strokes
		  each separated by marks of angles
		 */	
	public  List get_strokes(){

		List		strokes = new ArrayList(); 

		// do nothing

		if(stroke.size() < 3) return strokes;  		

		List points  = new ArrayList();

		int n = 0;

		// collect until it reaches a vertex

		Vertex2D v =(Vertex2D) stroke.get(n++);
	
	// corners.get(0) is the start point. Each piece runs from one corner to the next and shares
	// its end vertex with the start of the next piece. Every later corner must appear in stroke in
	// order, or the inner loop runs past the end. Points after the last corner are dropped.
	for(int i=1; i<corners.size();i++){
		points = new ArrayList();

		points.add(v);

		Vertex2D next_corner =(Vertex2D) corners.get(i);
		
			
			// go until it reaches a corner

			do{

				v = (Vertex2D)stroke.get(n++);

				points.add(v);
			} while(v != next_corner);


		// add to strokes

			strokes.add(points);
					
		}	

		return strokes;
	}
	

	/*
	  if the stroke goes the other way, reverse it so that all loops share one direction
	 */

	public  void adjust_loop_direction(){

		// get area

		double  area = StrokeAnalyzer.calculate_area(stroke);

		// Zero area is reversed too. corners is reversed along with the stroke so get_strokes
		// still meets them in order.
		if(area>0) return;

		// otherwise, reverse

		stroke = Util.reverse(stroke);
		corners = Util.reverse(corners);

		}
	


	public void start(Point p){



    if(drawPanel.snap_vertex != null){

      // The snap vertex is used by reference, so the stroke shares that object.
      last_point = drawPanel.snap_vertex;

    }

    // create it



    else  {

		last_point = new Vertex2D(p);
		

    }
																  


	stroke.add(last_point);
	corners.add(last_point); // that's a corner
	first_point = last_point;
	goal_point = new Vertex2D(p);

	// start
	
	timer = new Timer(this,200);
	// Each timer tick calls extend.
	timer.turn_on();
	moved = false;
	
	}	


	public void finish(){
		
		if(timer!=null)  timer.turn_off();
		
		
		// New lists replace the old ones rather than clearing them, so a list reference taken
		// earlier keeps its points.
		stroke = new ArrayList();
		corners = new ArrayList();

		
		last_point = null;

		goal_point = null;
		first_point = null;
		
	}
	
	
	
    public void extend(){
		
		// Stops within 10 units of the goal. Each step covers a fifth of the remaining gap; for
		// example, 50 away gives a step of 10, then 8.
		if(Vertex2D.distance(last_point,goal_point)<10) return;
		
		extended++;
		Vector2 vector = new Vector2(last_point,goal_point);
		double  length = vector.length();
		vector.normalize();
		vector.multiply(length/5);
		last_point = Vertex2D.translate(last_point,vector);
		
		stroke.add(last_point);						  

		// situation may have changed. we could add to corner..

		if(stroke.size() > 4){
			
			// Checked only once the stroke has more than 4 points. The reference test stops the
			// same vertex from being added twice.
			Vertex2D v0 = (Vertex2D)stroke.get(stroke.size()-3);

			Vertex2D v1 =(Vertex2D) stroke.get(stroke.size()-2);

			Vertex2D v2= (Vertex2D)stroke.get(stroke.size()-1);

			// if at the corner, add to corner list

			Vector2 vec0 = new Vector2(v0,v1);											
			Vector2 vec1 = new Vector2(v1,v2);
			
			if(Vector2.cos(vec0,vec1)<SHARP_COS){

				// not the same!
				if(corners.get(corners.size()-1) != v1){
					corners.add(v1); // split into 2 strokes there
				}

			}

		}

		}



	public void	tick(){
		

		extend();
		drawPanel.repaint();
	}

	public void	mousePressed(Point p){
		// Restarts the timer so extension resumes for this press, and extended counts the steps
		// made during it. start must have run first.
		extended =0;
		timer.turn_off();				
		timer = new Timer(this,200);
		timer.turn_on();		
		pressPoint = p;		
	}
		
	public boolean	mouseReleased(Point p){

	timer.turn_off();	
	

	// Returns true only when mouseClicked reports the stroke finished.
	if(pressPoint==null||p==null) return false;

   
	// if press and release is close to each other, regard it as click
	
	if(Vertex2D.distance(pressPoint,p)< 10) return mouseClicked(p);	
	

	return false; 

	}


		
		
		
	public void mouseMoved(Point p){

	// moved is set once the pointer leaves RADIUS around last_point, and only start clears it.
	if(Vertex2D.distance(last_point,p) > RADIUS) moved = true;	

	goal_point = new Vertex2D(p);


	drawPanel.repaint();

	}
		
	
		
	/**
	 * Returns true when the stroke is complete: a click back on last_point after moving, or a
	 * segment ending within START_RADIUS of first_point. A press that extended the stroke twice or
	 * more adds no segment.
	 */
	public boolean	mouseClicked(Point p){

		// you've returned to last_point,   that marks the end of a stroke
		if(moved == true&& Vertex2D.distance(last_point,p)<RADIUS){
			
			if(corners.get(corners.size()-1)!=last_point) corners.add(last_point); 

			// done
			
		return true;
		
		}

		

		/// if there has been 2 extensions, it's time to stop

		if(extended>1) return false;

		

		// if last button press and this button press is too close, you're still dragging

		if(moved == false){

			moved= true;
			return false;

		}

		
		// the goal point is the snap point if there is one, otherwise the clicked point
		
	    if(drawPanel.snap_vertex != null ){
			
				goal_point = drawPanel.snap_vertex;
		}
		else {
			goal_point = new Vertex2D(p);
		}


		/// first check before adding

		// if at the corner, add to corner list

		if((corners.get(corners.size()-1)!=last_point)&&stroke.size()>3){

		// The vertex before last_point, which is always the last entry of stroke.
		Vertex2D v0 = (Vertex2D)stroke.get(stroke.size()-2);
		Vertex2D v1 = last_point;
		Vertex2D v2 = goal_point;
		
		Vector2 vec0 = new Vector2(v0,v1);											Vector2 vec1 = new Vector2(v1,v2);

		if(Vector2.cos(vec0,vec1)<SHARP_COS){
		
		corners.add(v1); // split into 2 strokes there

		}
			
		}
	
		// add the new part to the stroke.
	  
		double length = Vertex2D.distance(last_point,goal_point);
		

												   
        // Rounded segment count. For example, length 45 gives n = 5: four interpolated points plus
        // the goal, spaced 9 apart. With n of 0 or 1 only the goal is added.
        int n = (int)(length/UNIT_LENGTH + 0.5);


		for(int i=1;i<n;i++){

			stroke.add(Vertex2D.interporate(last_point, goal_point, (1.0*i)/(n)));												  
    }																  


	
		// goal_point may be the snap vertex itself, which then becomes part of the stroke.
		last_point =goal_point;	  stroke.add(last_point);				

      
if(Vertex2D.distance(first_point,last_point)<START_RADIUS){	
	
	// close the circle

	if(corners.get(corners.size()-1)!=last_point) corners.add(last_point); 
	
	// done

	return true;

	}
		return false;
	}
		


}
