/*
 * Holds a value interval and the ids of its points. The constructor leaves numPoints and name at
 * their defaults.
 */
import java.util.ArrayList;

public class MacroBin {

	public double lowerBound;
	public double upperBound;
	public int numPoints;
	public ArrayList<Integer> pointIDs;
	public String name;
	
	public MacroBin(double lowerBound, double upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
		
		pointIDs = new ArrayList<Integer>();
	}
}
