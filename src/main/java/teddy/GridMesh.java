/*
 * Fills a 2D polygon, given as double[]{x,y} boundary points, with a roughly uniform triangle
 * mesh. Staggered grid points are generated over the bounding box, points too close to a boundary
 * point are dropped, and the rest are triangulated together with the boundary. Any edge that cuts
 * straight across between two non-neighbouring boundary points gets its midpoint added as an extra
 * inner point, and the polygon is triangulated again. The result is a list of [vertices,
 * undirected edges as int pairs, faces as int triples], or null if either triangulation throws.
 */
package teddy;

import java.util.ArrayList;
import java.util.List;

import triangle.Triangle;

public class GridMesh{

  public static List create_mesh(ArrayList boundary_points,double unit_length){
    
    ArrayList inner_points = generate_grid_vertices_in_bbox(boundary_points,unit_length);
    // The threshold is half a grid step, measured only to boundary points, not to boundary
    // segments.
    inner_points = remove_nearby_points(inner_points,boundary_points,unit_length/2.0);

    ArrayList[] result=null;
    try{
      // result[0] holds vertex coordinates and result[1] holds int[3] triangles indexing into
      // them.
      result = Triangle.triangulate_polygon_with_inner_vertices(boundary_points,inner_points);
    }catch(Exception e){
      System.err.println("can not trianglate");
      return null;
    }
    ArrayList vertices = result[0];
    ArrayList vertex_faces = result[1];
    
     ArrayList edges = new ArrayList();

    // initialize edges
    for(int i=0;i<vertex_faces.size();i++){
      int[] vertex_face = (int[])vertex_faces.get(i);
      int v0=vertex_face[0];
      int v1=vertex_face[1];
      int v2=vertex_face[2];

      find_edge(v0,v1,edges);
      find_edge(v1,v2,edges);
      find_edge(v2,v0,edges);
    }

    // devine the trangles
    int n_boundary_points = boundary_points.size();
    // The code takes the first n_boundary_points entries of vertices to be the boundary, so the
    // inner points are everything after them.
    inner_points=new ArrayList();
    for(int i=n_boundary_points;i<vertices.size();i++){
      inner_points.add(vertices.get(i));
    }

    // add midpoints of edges joining two non-adjacent boundary points
    for(int i=0;i<edges.size();i++){
      int[] edge =(int[]) edges.get(i);
      // The edge is a chord when both ends are boundary points whose indices are neither
      // consecutive nor the first/last pair. For example, with 10 boundary points, {2,5} gets a
      // midpoint but {0,9} does not.
      if(edge[0]<n_boundary_points && edge[1]<n_boundary_points
	 && Math.abs(edge[1]-edge[0])!=1 && Math.abs(edge[1]-edge[0])!=n_boundary_points-1){

	double[] v0=(double[])vertices.get(edge[0]);
	double[] v1=(double[])vertices.get(edge[1]);
	double[] mid_vertex = {(v0[0]+v1[0])/2.0,
			      (v0[1]+v1[1])/2.0};
	inner_points.add(mid_vertex);
      }
    }

    // retriangulate
    try{
      result = Triangle.triangulate_polygon_with_inner_vertices(boundary_points,inner_points);
    }catch(Exception e){
      System.err.println("can not trianglate");
      return null;
    }
    vertices = result[0];
    vertex_faces = result[1];
    // The first edge list served only to find chords; it is rebuilt here from the new faces.
    edges = new ArrayList();
    // initialize edges
    for(int i=0;i<vertex_faces.size();i++){
      int[] vertex_face = (int[])vertex_faces.get(i);
      int v0=vertex_face[0];
      int v1=vertex_face[1];
      int v2=vertex_face[2];

      find_edge(v0,v1,edges);
      find_edge(v1,v2,edges);
      find_edge(v2,v0,edges);
    }

    ArrayList mesh= new ArrayList();

    mesh.add(vertices);
    mesh.add(edges);
    mesh.add(vertex_faces);
    return mesh;

  } 
     
     /**
      * Undirected linear search: {v0,v1} matches a stored {v1,v0}. If absent, the pair is appended
      * and its new index returned, so building the list costs time quadratic in the edge count.
      */
     static int find_edge(int v0,int v1,List edges){
       for(int i=0;i<edges.size();i++){
	 int[] edge =(int[])edges.get(i);
	 if(edge[0]==v0 && edge[1]==v1 || edge[0]==v1 && edge[1]==v0){
	   return i;
	 }
       }
       int[] edge={v0,v1};
       edges.add(edge);
       return edges.size()-1;
     }
     /**
      * With an empty point list the span is -Infinity, so neither loop runs and no points are
      * produced.
      */
     static ArrayList generate_grid_vertices_in_bbox(ArrayList converted_points,double grid_size){
       double min_x = Double.MAX_VALUE;
       double min_y = Double.MAX_VALUE;
       double max_x = -Double.MAX_VALUE;
       double max_y = -Double.MAX_VALUE;
     
       for(int i=0;i<converted_points.size();i++){
	 double[] p=(double[])converted_points.get(i);
	 if(p[0]<min_x)min_x=p[0];
       if(p[1]<min_y)min_y=p[1];
       if(p[0]>max_x)max_x=p[0];
       if(p[1]>max_y)max_y=p[1];
       }
       System.out.println("min_x"+min_x+"min_y"+min_y+"max_x"+max_x+"max_y"+max_y);
       double lx = grid_size;
       // Rows sit sqrt(3)/2 steps apart, and the alternating ±lx/4 shift puts neighbouring rows
       // half a step out of line, giving near-equilateral triangles.
       double ly = lx*1.7320508/2; // sqrt(3)/2
       ArrayList grid_points = new ArrayList();
       int sign=1;

       System.out.println("max_y-min_y="+(max_y-min_y)/ly);
       System.out.println("max_x-min_x="+(max_x-min_x)/lx);
       for(int y=0;y<(max_y-min_y)/ly;y++){
	 // The count per row rounds up: a width of 10 with lx=2 gives 5 points, while 10.5 gives 6.
	 for(int x=0;x<(max_x-min_x)/lx;x++){
	   double[] p={min_x+x*lx+lx/4.0*sign,min_y+y*ly};
	   grid_points.add(p);
	 }
	 sign*=-1;
       }
       return grid_points;
     }
     static ArrayList remove_nearby_points(ArrayList inner_points,ArrayList converted_points, double threshold){
       ArrayList remaining_points=new ArrayList();
     
       for(int i=0;i<inner_points.size();i++){
	 double[] p=(double[])inner_points.get(i);
	 if(far_enough(p,converted_points,threshold)){
	   remaining_points.add(p);
	 }
       }
       return remaining_points;
     }
     static boolean far_enough(double[] p,ArrayList converted_points,double threshold){
       double threshold_squared=threshold*threshold;
       for(int i=0;i<converted_points.size();i++){
	 double[] q=(double[])converted_points.get(i);
	 // Squared distances are compared to avoid a square root; a point exactly at the threshold is
	 // kept.
	 if((p[0]-q[0])*(p[0]-q[0]) +(p[1]-q[1])*(p[1]-q[1]) < threshold_squared){
	   return false;
	 }
       }
       return true;
     }
}
