/*
 * Produces fixed sample outlines as lists of java.awt.Point and hands each to Sweater.sweater,
 * storing it as the current stroke before calling generate with it. Each shape builder walks its
 * outline in fixed pixel steps from a start point, so the point count follows from the side
 * lengths and the step.
 */
package sweater;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import teddy.Vector2;
import teddy.Vertex2D;

/**
 * Built-in test strokes in screen coordinates, handed to Sweater.sweater as if the user had
 * drawn them.
 */
public class InputStrokeExample
{
	/**
	 * Converts Points to Vertex2D objects with the same x and y, keeping their order; an empty
	 * list gives an empty list.
	 */
	public static List convert_from_points_to_vertex2D( List _stroke )
	{
		List stroke = new ArrayList();
        for( int i = 0;
             i < _stroke.size();
             i++ ){
			Point p = ( Point )_stroke.get( i );
			stroke.add(new Vertex2D(p.x,p.y));
        }
		return stroke;
	}
	public static void drawCircle(  )
    {
        List stroke = getCircleStroke();
		Sweater.sweater.stroke = stroke;
		Sweater.sweater.generate( stroke );
    }

    public static void drawBox(  )
    {
        List stroke = getBoxStroke(300,450);
		Sweater.sweater.stroke = stroke;
        Sweater.sweater.generate( stroke );
    }

    public static void drawSlenderBox(  )
    {
        List stroke = getBoxStroke(50,400);
		Sweater.sweater.stroke = stroke;
        Sweater.sweater.generate( stroke );
    } 

	public static void drawConcave(  )
    {
        List stroke = getConcaveStroke();
		Sweater.sweater.stroke = stroke;
        Sweater.sweater.generate( stroke );
    }

	public static void drawStar(  )
    {
        List stroke = getStarStroke();

		// Only the star stroke is printed, one "(x,y)" line per point.
		print_stroke(stroke);
		Sweater.sweater.stroke = stroke;
        Sweater.sweater.generate( stroke );
    }

	private static void print_stroke(List stroke)
	{
		for( int i = 0;
                 i < stroke.size();
                 i++ )
		{
			Point p = ( Point )stroke.get( i );
			System.out.println("("+p.x+","+p.y+")");
		}
	}

	/**
	 * Circle of radius 150 around (250,300): the vector (150,0) is rotated by 360/50 = 7.2 per
	 * step and each point is truncated to int. Because the loop runs while i <= num it yields 51
	 * points, the last one after a full turn, landing back on the first point up to rounding.
	 */
	static List getCircleStroke(  )
    {
        List stroke = new ArrayList(  );
        Point center = new Point( 250, 300 );
        int radius = 150;
        Vector2 vec = new Vector2( radius, 0.0 );
        int num = 50;
        double angle = 360.0 / num;

        for( int i = 0;
                 i <= num;
                 i++ ){
            stroke.add( new Point( ( int )( center.x + vec.x ), 
                                   ( int )( center.y + vec.y ) ) );
            vec = Vector2.rotate( vec, angle );
        } 
        return stroke;
    }

    /**
     * Rectangle with its top-left corner at (100,100), walked along the top, down the right, back
     * along the bottom and up the left, one point every 20 pixels. Each side starts at its corner
     * and stops before the next, so corners are not repeated; drawBox's 300 by 450 gives
     * 15+23+15+23 = 76 points. When a length is not a multiple of 20 the last step of a side is
     * shorter: for width 50 the top points are x = 100, 120, 140 and the right side starts at x =
     * 150.
     */
    static List getBoxStroke(int width, int hight )
    {
        List stroke = new ArrayList(  );
        Point start = new Point( 100, 100 );

		for( int i = 0;
                 i < width;
                 i = i + 20 ){
            stroke.add( new Point( start.x + i, start.y ) );
        } 
        for( int i = 0;
                 i < hight;
                 i = i + 20 ){
            stroke.add( new Point( start.x + width, start.y + i ) );
        } 
        for( int i = 0;
                 i < width;
                 i = i + 20 ){
            stroke.add( new Point( start.x + width - i, start.y + hight ) );
        } 
        for( int i = 0;
                 i < hight;
                 i = i + 20 ){
            stroke.add( new Point( start.x, start.y + hight - i ) );
        } 
        return stroke;
    } 
    /**
     * Outline with a notch cut down from the top edge, one point every 10 pixels from (100,100):
     * across to x 200, down to y 300, across to x 300, up to y 100, across to x 400, down to y
     * 400, back to x 100 and up to the start. The notch spans x 200 to 300 and reaches y 300, and
     * the eight runs give 10+20+10+20+10+30+30+30 = 160 points.
     */
    static List getConcaveStroke(  )
    {
        List stroke = new ArrayList(  );
        Point start = new Point( 100, 100 );
		int length = 100;
		for( int i = 0;
                 i < length;
                 i = i + 10 ){
            stroke.add( new Point( start.x + i, start.y ) );
        } 
        for( int i = 0;
                 i < length*2;
                 i = i + 10 ){
            stroke.add( new Point( start.x + length, start.y + i ) );
        } 
        for( int i = 0;
                 i < length; 
				 i = i+ 10){
            stroke.add( new Point( start.x + length + i, 
								   start.y + length*2 ) );
        } 
        for( int i = 0;
                 i < length*2;
                 i = i + 10 ){
            stroke.add( new Point( start.x + length*2,
								   start.y + length*2 - i ) );
        } 
		for( int i = 0;
                 i < length;
                 i = i + 10 ){
            stroke.add( new Point( start.x + length*2 + i, start.y ) );
        } 
        for( int i = 0;
                 i < length*3;
                 i = i + 10 ){
            stroke.add( new Point( start.x + length*3, start.y + i ) );
        } 
        for( int i = 0;
                 i < length*3; 
				 i = i + 10){
            stroke.add( new Point( start.x + length*3 - i,
								   start.y + length*3 ) );
        } 
        for( int i = 0;
                 i < length*3;
                 i = i + 10 ){
            stroke.add( new Point( start.x, start.y + length*3 - i ) );
        } 

        return stroke;
    }

	/**
	 * Zigzag outline from (300,300): each of six rounds takes 10 steps along vec, turns by 120,
	 * takes 10 more steps, then turns back by 60, so the heading gains 60 per round and six rounds
	 * come to 360. Each run spans 10 times the length of (5,10), about 112 pixels; the rounds
	 * record 120 points, each truncated to int before v.add moves v on.
	 */
	static List getStarStroke(  )
    {
        List stroke = new ArrayList(  );
        Vertex2D v = new Vertex2D(300,300);
		Vector2 vec = new Vector2(5,10);
        int num = 10;

		for (int j = 0;
				 j < 6; 
				 j++)
		{
			for( int i = 0;
					 i < num;
					 i++ ){
				stroke.add(new Point((int)v.x,(int)v.y));
				v.add(vec);
			} 
			vec = Vector2.rotate(vec,120);
			for( int i = 0;
					 i < num;
					 i++ ){
				stroke.add(new Point((int)v.x,(int)v.y));
				v.add(vec);
			}
			vec = Vector2.rotate(vec, -60);
			
		}
        return stroke;
    }
}
