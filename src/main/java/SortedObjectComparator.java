/*
 * Orders SortedObject instances ascending by their value field, returning -1, 0 or 1 from a direct
 * comparison.
 */
import java.util.Comparator;

public class SortedObjectComparator implements Comparator<SortedObject>{

	@Override
	public int compare(SortedObject o1, SortedObject o2) {

		if(o1.value > o2.value)
			return 1;
		else if(o1.value == o2.value)
			return 0;
		else 
			return -1;
	}

}
