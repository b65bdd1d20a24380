/**
 * Holds one point's measure values in an array sized by numMeasures; the second constructor copies
 * the first numMeasures values from another point.
 */
public class DataPoint 
{
    public double[] measures; // measure values

    public DataPoint(int numMeasures)
    {
        if (numMeasures > 0) 
        {
            this.measures = new double[numMeasures];	
        }	  
    }

    public DataPoint(DataPoint p, int numMeasures)
    {
    	if (numMeasures > 0) 
        {
    		this.measures = new double[numMeasures];
    	}
    	for (int i=0; i < numMeasures; i++)
    		this.measures[i] = p.measures[i];
    }
}
