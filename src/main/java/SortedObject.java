/**
 * A value with the row index it came from, ordered by SortedObjectComparator.
 */
public class SortedObject {

	/**
	 * The row index this value came from, so values sorted by size can still be mapped back to
	 * their rows.
	 */
	public int index;
	public double value;
	
	public SortedObject(int index, double value) {
		this.index = index;
		this.value = value;
	}
}
