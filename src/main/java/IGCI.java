/*
 * Picks a causal direction between the first two columns. For each column it sums the natural logs
 * of the gaps between its sorted, normalized values. main parses flags into Constants, allocates
 * the rank tables readData needs, loads and scales the data, then times the two sums. The output
 * file gets '->' when the first sum is larger, '<-' when the second is, and nothing on a tie. Both
 * sums and the elapsed milliseconds follow.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

public class IGCI {
	public static void main(String[] args) {
		try {
			long heapSize = Runtime.getRuntime().totalMemory();
			System.out.println("Heap Size = " + heapSize);
            
			readInputString(args);

			// Built before IR and RI are filled, since readData takes its row and column counts
			// from it.
			DataMatrix dataMatrix = new DataMatrix(Constants.NUM_ROWS, Constants.NUM_MEASURE_COLS);
			
			Constants.IR = new IndexToRank[Constants.NUM_MEASURE_COLS][Constants.NUM_ROWS];
			Constants.RI = new RankToIndex[Constants.NUM_MEASURE_COLS][Constants.NUM_ROWS];
			for (int i = 0; i < Constants.NUM_MEASURE_COLS; i++) {
				for (int j = 0; j < Constants.NUM_ROWS; j++) {
					Constants.IR[i][j] = new IndexToRank();
					Constants.RI[i][j] = new RankToIndex();
				}
			}
		    
			System.out.println("start reading input data...");			    
			DataReader.readData(Constants.FILE_INPUT, dataMatrix);
			System.out.println("end reading input data...");
			
			System.out.println("start discretization...");
			// FileWriter truncates the file that readInputString already recreated.
			BufferedWriter writerRuntime = new BufferedWriter(new FileWriter(new File(Constants.FILE_RUNTIME_OUTPUT)));
			
			long start = System.currentTimeMillis();
			
			double[] x = new double[Constants.NUM_ROWS];
			double xcausesy = 0.0;
			for (int i = 0; i < x.length; i++) {
				x[i] = dataMatrix.data.get(i).measures[0];
			}
			Arrays.sort(x);
			for (int i = 0; i < x.length - 1; i++) {
				// Equal neighbours are skipped because log(0) is negative infinity. For sorted {0,
				// 0.5, 1} the sum is 2*ln 0.5 ≈ -1.386.
				xcausesy += x[i+1] == x[i] ? 0 : Math.log(x[i+1] - x[i]);
			}
			
			double[] y = new double[Constants.NUM_ROWS];
			double ycausesx = 0.0;
			for (int i = 0; i < y.length; i++) {
				y[i] = dataMatrix.data.get(i).measures[1];
			}
			Arrays.sort(y);
			for (int i = 0; i < y.length - 1; i++) {
				ycausesx += y[i+1] == y[i] ? 0 : Math.log(y[i+1] - y[i]);
			}
			
			long end = System.currentTimeMillis();
			
			if (xcausesy > ycausesx) {
				writerRuntime.write("->");
			}
			else if (ycausesx > xcausesy) {
				writerRuntime.write("<-");
			}
			writerRuntime.newLine();
			
			writerRuntime.write(Double.toString(xcausesy) + " --- " + Double.toString(ycausesx));
			writerRuntime.newLine();
			writerRuntime.write(Long.toString(end-start));
		    writerRuntime.flush();
		    writerRuntime.close();
		    
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	
	}
	
	/**
	 * The scan stops at args.length-1, so each matched flag has a value after it. The first match
	 * wins. The input, output, row and column flags are required. A missing FIELD_DELIMITER keeps
	 * whatever Constants already holds.
	 */
	public static void readInputString(String[] args) throws Exception {
		int total = args.length - 1;
		boolean found = false;
		
		int i;
		
		for (i = 0; i < total; i++) {
			if (args[i].equals("-FILE_INPUT")) {
			    Constants.FILE_INPUT = args[i+1];
			    found = true;
			    break;
			}
		}
		
		if (found == false) {
			throw new Exception("Missing -FILE_INPUT");
		}	
		
		found = false;
		for (i = 0; i < total; i++) {
			if (args[i].equals("-FILE_RUNTIME_OUTPUT")) {
			    Constants.FILE_RUNTIME_OUTPUT = args[i+1];
			    
			    // Any existing output file is deleted and recreated empty before the run.
			    File f = new File(Constants.FILE_RUNTIME_OUTPUT);
			    if (f.exists()) {
			    	f.delete();
			    }
			    f.createNewFile();
			    
			    found = true;
			    break;
			}
		}
		
		if (found == false) {
			throw new Exception("Missing -FILE_RUNTIME_OUTPUT");
		}
		
		
		found = false;
		for (i = 0; i < total; i++) {
			if (args[i].equals("-NUM_ROWS")) {
			    // NUM_ROWS is passed to the DataMatrix and sizes the rank tables.
			    Constants.NUM_ROWS = Integer.parseInt(args[i+1]);
			    found = true;
			    break;
			}
		}
		
		if (found == false) {
			throw new Exception("Missing -NUM_ROWS");
		}
		
		
		found = false;
		for (i = 0; i < total; i++) {
			if (args[i].equals("-NUM_MEASURE_COLS")) {
			    Constants.NUM_MEASURE_COLS = Integer.parseInt(args[i+1]);
			    found = true;
			    break;
			}
		}
		
		if (found == false) {
			throw new Exception("Missing -NUM_MEASURE_COLS");
		}
		
		
		found = false;
		for (i = 0; i < total; i++) {
			if (args[i].equals("-FIELD_DELIMITER")) {
			    Constants.FIELD_DELIMITER = args[i+1];
			    found = true;
			    break;
			}
		}
		
	}
}
