/*
 * Small list and Vector helpers. reverse, duplicate and connect build new lists, while append adds
 * into its first argument and returns it. The Vector checks compare elements by contains, and mod
 * wraps an index into a range by repeated steps.
 */
package pattern;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Util {
	public static List reverse(List list){
		List new_list = new ArrayList();
		
		int size = list.size();
		
		for(int i = 0; i< size; i++){
			
			new_list.add(list.get(size-i-1));
			
		}		
		return new_list;
	}



		public static List	duplicate(List list){
					   // This copies the list but not its elements, which stay shared.
					   return new ArrayList(list);
					   
		}		
		
		
    /*
	  connect two lists of vertices into a new list
	 */
		public static List	connect(List list0, List list1){
					  		List new_list = duplicate(list0);

						int size = list1.size();
																						   for(int i=0;i<size;i++){
																				 						 new_list.add(list1.get(i));
																								  }
							
														   return new_list;
						
						}

		public static List	append(List list0, List list1){

		
						int size = list1.size();
						for(int i=0;i<size;i++){
						list0.add(list1.get(i));
						}
							
						return list0;
						
						}
		

	public static boolean	isSubsetVector(Vector a, Vector b){
		// Order and duplicates do not matter here. An empty a always gives true.
		for(int i = 0; i< a.size(); i++) if(b.contains(a.elementAt(i)) ==false) return false;
		return true;
		

	}
	
	/**
	 * m must be positive, or the loop never ends. The result lies in [0, m). For example, mod(-1,
	 * 5) is 4 and mod(12, 5) is 2. The loop runs once per multiple of m that must be removed.
	 */
	public static int 	mod(int n,int m){


		while(n<0||n>=m){

			if(n>=m) n -= m;
			if(n<0) n += m;


			
		}

		

		return n;
	}

	
    public static boolean  equivalentVector(Vector v0,Vector v1){
								   // Equal sizes plus membership of each v0 element in v1 is
								   // enough here, so [a, a] and [a, b] count as equivalent.
								   if(v0.size()!=v1.size()) return false;
								   for(int i=0;i<v0.size();i++){
									   Object a = v0.elementAt(i);
									   if(v1.contains(a)==false) return false;
								   }
								   return true;
								   }

    
	public static void printVector(Vector vector){
		int size = vector.size();
		for(int i =0; i< size; i++){
			System.out.print("," + vector.elementAt(i));
		}
		System.out.println("");
		}
		
}
