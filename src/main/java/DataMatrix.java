/*
 * Holds the parsed input rows as DataPoint objects, with the row and measure-column counts given
 * when the matrix is created.
 */
import java.util.ArrayList;

/**
 * The input rows, one DataPoint per row. DataReader.readData fills data and sets rows to the
 * number of lines it read.
 */
public class DataMatrix {

	public int rows;
	public int cols;
	public ArrayList<DataPoint> data;
	
	public DataMatrix(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
		
		data = new ArrayList<DataPoint>();
	}
}
