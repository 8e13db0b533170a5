/*
 * Groups objects into disjoint sets held in the shared static list sets, where each set is itself
 * a list of members and membership is found by a linear scan. find returns the set holding an
 * object and creates and registers a singleton set when no set holds it, so even a lookup can grow
 * sets. add_set joins every item's set into the first item's set.
 * re_order_sets_according_to_prev_sets reorders sets so that sets overlapping earlier groupings
 * come first, then records the result as prev_sets.
 */
package rigid;

import java.util.ArrayList;
import java.util.List;

public class MergeFindSet extends ArrayList{
	public static ArrayList sets = new ArrayList();

	public static void init(){
		sets = new ArrayList(100);
	}

	/**
	 * The list must be non-empty because element 0 is read unconditionally; each later item's set
	 * is folded into the first item's set, which stays the target throughout.
	 */
	public static void add_set(List objects){
		Object first = objects.get(0);
		MergeFindSet first_set = MergeFindSet.find(first);
		for(int i=1; i<objects.size(); i++){
			Object item = objects.get(i);
			MergeFindSet item_set = MergeFindSet.find(item);
			if(first_set != item_set){
				MergeFindSet.merge(first_set, item_set);
			}
		}
	}

	public static MergeFindSet find(Object object){
		for(int i=0; i<sets.size(); i++){
			MergeFindSet set = (MergeFindSet)sets.get(i);
			if(set.contains(object)){
				return set;
			}
		}
		// No set holds the object, so a singleton set is created and registered here, making each
		// queried object a member afterwards.
		MergeFindSet set = new MergeFindSet();
		set.add(object);
		sets.add(set);
		return set;
	}

	public static void merge(MergeFindSet into, MergeFindSet from){
		for(int i=0; i<from.size(); i++){
			Object object = from.get(i);
			if(!into.contains(object)){
				into.add(object);
			}
		}
		sets.remove(from);
	}

	MergeFindSet(){
	}

	public static void show(){
		System.out.println("MFSET");
		for(int j=0; j<sets.size(); j++){
			ArrayList set = (ArrayList)sets.get(j);
			System.out.println("set ");
			for(int i=0; i<set.size(); i++){
				// Members are cast to Face, so this only works when the sets hold faces.
				System.out.print(" " + ((Face)set.get(i)).index);
			}
			System.out.println();
		}
	}

	public static ArrayList prev_sets = new ArrayList();

	/**
	 * For each previous set in order, every current set sharing at least one member is moved to
	 * the front, and sets matching no previous set are appended at the end.
	 */
	public static void re_order_sets_according_to_prev_sets(){
		ArrayList re_ordered_sets = new ArrayList();
		for(int i=0; i<prev_sets.size(); i++){
			ArrayList prev_set = (ArrayList)prev_sets.get(i);
			for(int j=0; j<sets.size(); j++){
				ArrayList set = (ArrayList)sets.get(j);
				if(intersects(prev_set, set)){
					re_ordered_sets.add(set);
					sets.remove(set);
					// The removal shifts later sets down one place, so the index steps back to
					// avoid skipping the next set.
					j--;
				}
			}
		}
		for(int i=0; i<sets.size(); i++){
			re_ordered_sets.add(sets.get(i));
		}
		sets = re_ordered_sets;
		// Both names now point to the same list, which becomes the reference ordering for the next
		// call.
		prev_sets = sets;
	}

	public static boolean intersects(ArrayList set0, ArrayList set1){
		for(int i=0; i<set0.size(); i++){
			if(set1.contains(set0.get(i))){
				return true;
			}
		}
		return false;
	}

}
