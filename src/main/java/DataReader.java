/*
 * Loads a delimited numeric file into a DataMatrix and fills shared statistics in Constants.
 * readData parses dataMatrix.rows lines and tracks each column's min and max. It then min-max
 * scales every column into [0, 1]. Finally it sorts each column to fill the rank tables and stores
 * each column's computeCE score in CRES and MAXCES. Constants.IR and Constants.RI must already be
 * allocated as [cols][rows] before the call.
 */
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Scanner;

public class DataReader {
	
	public static void readData(String fileName, DataMatrix dataMatrix) throws Exception {
		try (Scanner scanner = new Scanner(new FileInputStream(fileName))) {
			String s = null;
			int rows = dataMatrix.rows;
			int cols = dataMatrix.cols;
			
			String[] vals = new String[cols+1];
			DataPoint newPoint = null;
			int i, j;
			int count = 0;
			Constants.CRES = new double[cols];
			Constants.MAXCES = new double[cols];
			
			for (i = 0; i < cols; i++) {
				Constants.MAXCES[i] = 0.0;
			}
			
			double[] maxDims = new double[cols];
			double[] minDims = new double[cols];
			for (i = 0; i < cols; i++) {
				maxDims[i] = Double.NEGATIVE_INFINITY;
				minDims[i] = Double.POSITIVE_INFINITY;
			}
			
			for (i = 0; i < rows; i++) {
				s = scanner.nextLine();
				// split treats the delimiter as a regular expression. A line with the wrong field
				// count is printed and aborts the read.
				vals = s.split(Constants.FIELD_DELIMITER);
				if (vals.length != cols){
					System.out.println(s);
					throw new Exception("Invalid input!");
				}
				    
				s = null;
				newPoint = new DataPoint(cols);
				for (j = 0; j < cols; j++) {
					newPoint.measures[j] = Double.parseDouble(vals[j]);
					if (newPoint.measures[j] > maxDims[j]) {
						maxDims[j] = newPoint.measures[j];
					}
					if (newPoint.measures[j] < minDims[j]) {
						minDims[j] = newPoint.measures[j];
					}
				}
				
				dataMatrix.data.add(newPoint);	            
			    vals = null;
			    count++;
			}
			
			rows = count;
			Constants.NUM_ROWS = count;
			dataMatrix.rows = count;
			System.out.println(count);
			
			double UPPER_VAL = 1.0;
			
			// min-max normalize each column into [0, UPPER_VAL]
			for (i = 0; i < rows; i++) {
				newPoint = dataMatrix.data.get(i);
				for (j = 0; j < cols; j++) {
					// A constant column has zero range, so it maps to 0 rather than dividing by
					// zero. Otherwise, with min 2 and max 6, the value 3 becomes (3-2)/(6-2) =
					// 0.25.
					if (maxDims[j] == minDims[j]) {
						newPoint.measures[j] = 0.0;
					}
					else {
						newPoint.measures[j] = UPPER_VAL * (newPoint.measures[j] - minDims[j]) / (maxDims[j] - minDims[j]);
					}
					
					// Clamping stops rounding from pushing a value just outside [0, UPPER_VAL].
					if (newPoint.measures[j] > UPPER_VAL) {
						newPoint.measures[j] = UPPER_VAL;
					}
					else if (newPoint.measures[j] < 0.0) {
						newPoint.measures[j] = 0.0;
					}
					
					Constants.MAXCES[j] += newPoint.measures[j] / rows;
				}
			}
			
			double[] dimData = new double[rows];
			
			SortedObjectComparator c = new SortedObjectComparator();
			SortedObject[] so = new SortedObject[rows];
			for (i = 0; i < cols; i++) {
				for (j = 0; j < rows; j++) {
					so[j] = new SortedObject(j, dataMatrix.data.get(j).measures[i]);
				}
				
				// After sorting a column's (row, value) pairs, position j holds the row of rank j.
				// IR then maps row to rank, and RI maps rank to row.
				Arrays.sort(so, c);
				for (j = 0; j < rows; j ++) {
					dimData[j] = so[j].value;
					Constants.IR[i][so[j].index].index = so[j].index;
					Constants.IR[i][so[j].index].rank = j;

					Constants.RI[i][j].rank = j;
					Constants.RI[i][j].index = so[j].index;
				}
				// dimData is already in the comparator's order, so computeCE skips its own sort.
				Constants.CRES[i] = computeCE(dimData, true);
				Constants.MAXCES[i] = Constants.CRES[i];
			}
		}
		catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * For each gap between sorted neighbours, adds gap * F * log2 F with F = (i+1)/n, then negates
	 * the sum. For {0, 0.5, 1} the terms are about -0.264 and -0.195, so it returns 0.459. Fewer
	 * than two values give 0. With hasSorted false, the caller's array is sorted in place.
	 */
	public static double computeCE(double[] vals, boolean hasSorted) {
		if (vals.length <= 1) {
			return 0.0;
		}
		
		int num_items = vals.length;
		if (hasSorted == false) {
			Arrays.sort(vals);
		}
		
		double cre = 0.0;
		double logBase = Math.log(2.0);
		
		for (int i= 0; i < num_items-1; i++) {
			cre += (vals[i+1] - vals[i]) * ((i+1)/(1.0 * num_items)) * Math.log((i+1)/(1.0 * num_items)) / logBase;
		}
		
		return -cre;
	}
	
	/**
	 * Works like computeCE, but each gap is weighted by the fraction above it, (n-i-1)/n. For {0,
	 * 0.5, 1} the two terms swap, and the result is again about 0.459.
	 */
	public static double computeCRE(double[] vals, boolean hasSorted) {
		if (vals.length <= 1) {
			return 0.0;
		}
		
		int num_items = vals.length;
		if (hasSorted == false) {
			Arrays.sort(vals);
		}
		
		double cre = 0.0;
		double logBase = Math.log(2.0);
		
		for (int i= 0; i < num_items-1; i++) {
			cre += (vals[i+1] - vals[i]) * ((num_items-i-1)/(1.0 * num_items)) * Math.log((num_items-i-1)/(1.0 * num_items)) / logBase;
		}
		
		return -cre;
	}
}
