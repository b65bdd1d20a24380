/**
 * Mutable holder of three public ints (rank, index and bid), with no behaviour.
 */
public class RankToIndex
{
	public int rank;
	public int index;
	public int bid;
}
