/*
 * Holds a value interval and the ids of the points in it. The id list starts empty.
 */
import java.util.ArrayList;

public class MicroBin {

	public double lowerBound;
	public double upperBound;
	public ArrayList<Integer> pointIDs;
	
	public MicroBin(double lowerBound, double upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
		
		pointIDs = new ArrayList<Integer>();
	}
}
