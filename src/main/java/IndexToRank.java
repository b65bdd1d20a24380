/**
 * Holds a row index and its rank within one column, as readData fills it.
 */
public class IndexToRank {
	public int index;
	public int rank;
}
