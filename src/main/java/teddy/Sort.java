/*
 * Sorts objects in ascending order of matching Double keys: the list pair is zipped into [object,
 * key] arrays, those are quicksorted recursively, and only the objects are returned.
 */
package teddy;

import sweater.Util;
import java.util.ArrayList;
import java.util.List;

public class Sort {

	public static List sort( List objects, List values ){
		List pairs = new ArrayList();
		for (int i=0; i<objects.size(); i++ ){
			Object[] pair = new Object[2];
			pair[0] = objects.get(i);
			pair[1] = values.get(i);
			pairs.add( pair );
		}

		// values must hold a Double at each index of objects, because the pair sort casts pair[1].
		pairs = sort(pairs);

		List result = new ArrayList();
		for (int i=0; i<pairs.size(); i++ ){
			Object[] pair = (Object[])(pairs.get(i));
			result.add( pair[0] );
		}
	
		return result;
	}
	
	public static List sort( List pairs )
	{
		if ( pairs.size() < 2 )
			return pairs;
		
		Object[] pivot_pair = (Object[])(pairs.get(0));
		double pivot = ((Double)(pivot_pair[1])).doubleValue();
		List smaller = new ArrayList();
		List larger = new ArrayList();
		for( int i=1; i<pairs.size(); i++ ){
			Object[] pair = (Object[])(pairs.get(i));
			// Keys equal to the pivot go to smaller, so the pivot lands after them: keys a=2, b=1,
			// c=2 come out as b, c, a.
			if ( ((Double)(pair[1])).doubleValue() > pivot )
				larger.add(pair);
			else
				smaller.add(pair);
		}
		smaller = sort( smaller );
		larger = sort( larger );
		
		List result = smaller;
		result.add( pivot_pair );
		result = Util.connect( result, larger );

		return result;
	}
	
}
