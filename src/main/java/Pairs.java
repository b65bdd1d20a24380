/*
 * Picks a causal direction between two columns by scoring both orders with Binning and favouring
 * the lower score. main parses flags into Constants, allocates the IR and RI tables that readData
 * fills, loads and scales the data, and passes the CRES scores to Binning. The forward call uses
 * MAXDIMX and the reverse call uses MAXDIMX+1. Each call writes its score into a one-element
 * array. The output file gets '->' for a lower forward score, '<-' for a lower reverse score, and
 * nothing on a tie. Both scores and the elapsed milliseconds follow.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

public class Pairs {
	public static void main(String[] args) {
		try {
			long heapSize = Runtime.getRuntime().totalMemory();
			System.out.println("Heap Size = " + heapSize);
            
			readInputString(args);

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
			BufferedWriter writerRuntime = new BufferedWriter(new FileWriter(new File(Constants.FILE_RUNTIME_OUTPUT)));
			
			long start = System.currentTimeMillis();
			
			// A one-element array lets Binning return the score through its argument.
			double[] score = new double[1];
			score[0] = 0.0;
						
			ArrayList<Integer> finalOrder = new ArrayList<Integer>();
			Binning.discretizeDataPairs(dataMatrix, Constants.MAXDIMX, Constants.CRES, score, finalOrder);
			double xcausesy = score[0];
			
			// Resetting the score and using a fresh order list keeps the reverse call from
			// starting with the forward call's results.
			score[0] = 0.0;
			finalOrder = new ArrayList<Integer>();
			Binning.discretizeDataPairsReverse(dataMatrix, Constants.MAXDIMX+1, Constants.CRES, score, finalOrder);
			double ycausesx = score[0];
			
			long end = System.currentTimeMillis();
			
			// Unlike IGCI, the smaller score wins here.
			if (xcausesy < ycausesx) {
				writerRuntime.write("->");
			}
			else if (ycausesx < xcausesy) {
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
	 * The first match wins, and each flag needs a value after it. The input, output, row and
	 * column flags are required. FIELD_DELIMITER, ALPHA, CLUMPS and MAXDIMX are optional and keep
	 * prior Constants values when absent.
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
			    
			    // The output file is deleted and recreated empty before any data is read.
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
		
		
		found = false;
		for (i = 0; i < total; i++) {
			if (args[i].equals("-ALPHA")) {
			    Constants.ALPHA = Double.parseDouble(args[i+1]);
			    found = true;
			    break;
			}
		}
		
		
		found = false;
		for (i = 0; i < total; i++) {
			if (args[i].equals("-CLUMPS")) {
			    Constants.CLUMPS = Integer.parseInt(args[i+1]);
			    found = true;
			    break;
			}
		}
		
		found = false;
		for (i = 0; i < total; i++) {
			// MAXDIMX feeds both Binning calls; the reverse call gets MAXDIMX+1.
			if (args[i].equals("-MAXDIMX")) {
			    Constants.MAXDIMX = Integer.parseInt(args[i+1]);
			    found = true;
			    break;
			}
		}
	}
}
