import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

public class PairsSingleMixed
{

	public static void main(String[] args)
	{
		try
		{
			// totalMemory is the heap currently reserved by the JVM, not its maximum.
			long heapSize = Runtime.getRuntime().totalMemory();
			System.out.println("Heap Size = "+heapSize);
			
			readInputString(args);

			/**
			 * Read and Parse the input data
			 */
			System.out.println("start reading input data...");
			String[] x = new String[Constants.NUM_ROWS];
			double[] y = new double[Constants.NUM_ROWS];
			readData(Constants.FILE_INPUT, x, y);
			// Lines with "?" were skipped, so only the first Constants.NUM_ROWS entries were parsed.
			x = Arrays.copyOf(x, Constants.NUM_ROWS);
			y = Arrays.copyOf(y, Constants.NUM_ROWS);
			System.out.println("end reading input data...");
			
			/**
			 * Compute the entropy of X and group its equal values into cells
			 */

			double entropy,CRES,MAXCE;

			ArrayList<ArrayList<Integer>> cells = new ArrayList<ArrayList<Integer>>();
			ArrayList<ArrayList<Integer>> cellPointIDs = new ArrayList<ArrayList<Integer>>();

			// computeEntropy sorts its array in place, so a copy is passed to keep x in file row
			// order.
			String [] xx = new String[x.length];
			for(int i =0;i<xx.length;i++)
				xx[i] = new String(x[i]);
			entropy = computeEntropy(xx,cells,cellPointIDs,false); 
			
			// Compute the residual cumulative entropy of the input variable Y, on a copy so that y
			// stays in file row order.
			CRES = computeCE(y.clone(),false);
			// Compute the maximum cumulative entropy possible
			MAXCE = 0;
			// y is normalised to [0, 1], so this sums to its mean m; m=1 cannot occur because a
			// constant column becomes all zeros.
			for(int i=0;i<y.length;i++)
				MAXCE += y[i]/y.length;
			// This uses the natural log, not bits. For example, m=0.5 gives 0.5*0.693=0.347, and
			// m=0.9 gives 0.23.
			MAXCE =  (1-MAXCE)*Math.abs(Math.log(1-MAXCE));
			// The floor of 0.25 also covers m=0, where the product is 0.
			MAXCE = Math.max(0.25, MAXCE);

			
			System.out.println("start discretization...");

			BufferedWriter writerRuntime = new BufferedWriter(new FileWriter(new File(Constants.FILE_RUNTIME_OUTPUT)));
			long start = System.currentTimeMillis();							

			/**
			 * Compute the amount of information Y contains about X
			 */
			double [] score = new double[1];
			// A one-element array acts as an out parameter that the call writes the score into.
			score[0]=0;
			BinningCat.discretizeDataPairsSingle(x,y, entropy,CRES,MAXCE,cells,cellPointIDs,score);
			double xcausesy = score[0];
					
			/**
			 * Compute the amount of information X contains about Y
			 */

			score[0]=0;
			BinningCat.computeConditionalCMI(y,cellPointIDs,entropy,CRES,MAXCE,score);
			double ycausesx = score[0];

			long end = System.currentTimeMillis();
	

			/**
			 * Write the score to disk
			 */
			if(xcausesy < ycausesx)
				writerRuntime.write("->");
			else if(ycausesx < xcausesy)
				writerRuntime.write("<-");
			// When the two scores are equal, no arrow is written and the first line stays empty.
			writerRuntime.newLine();
			writerRuntime.write(Double.toString(xcausesy)+" --- "+Double.toString(ycausesx));
			writerRuntime.newLine();
			writerRuntime.write(Long.toString(end - start));
			writerRuntime.flush();
			writerRuntime.close();	

		}catch(Exception ex){ex.printStackTrace();}
	}

	/**
	 * Flags are matched only up to the second-to-last argument, so a flag with no value after it
	 * counts as absent. The first occurrence wins. The first four flags are required; the rest
	 * keep their Constants values when absent.
	 */
	public static void readInputString(String [] args) throws Exception
	{
		int i,size = args.length-1;
		boolean found = false;
		for(i=0;i<size;i++)
			if(args[i].equals("-FILE_INPUT"))
			{
				Constants.FILE_INPUT = args[i+1];
				found  = true;
				break;
			}
		if(found == false)
			throw new Exception("Missing -FILE_INPUT");



		found = false;
		for(i=0;i<size;i++)
			if(args[i].equals("-FILE_RUNTIME_OUTPUT"))
			{
				Constants.FILE_RUNTIME_OUTPUT = args[i+1];
				// The output file is emptied here, before any data is read.
				File f = new File(Constants.FILE_RUNTIME_OUTPUT);
				if(f.exists())
					f.delete();
				f.createNewFile();
				found  = true;
				break;
			}
		if(found == false)
			throw new Exception("Missing -FILE_RUNTIME_OUTPUT");

		found = false;
		for(i=0;i<size;i++)
			if(args[i].equals("-NUM_ROWS"))
			{
				Constants.NUM_ROWS = Integer.parseInt(args[i+1]);
				found  = true;
				break;
			}
		if(found == false)
			throw new Exception("Missing -NUM_ROWS");

		found = false;
		for(i=0;i<size;i++)
			if(args[i].equals("-NUM_MEASURE_COLS"))
			{
				Constants.NUM_MEASURE_COLS = Integer.parseInt(args[i+1]);
				found  = true;
				break;
			}
		if(found == false)
			throw new Exception("Missing -NUM_MEASURE_COLS");

		found = false;
		for(i=0;i<size;i++)
			if(args[i].equals("-FIELD_DELIMITER"))
			{
				Constants.FIELD_DELIMITER = args[i+1];
				found  = true;
				break;
			}


		found = false;
		for(i=0;i<size;i++)
			if(args[i].equals("-ALPHA"))
			{
				Constants.ALPHA = Double.parseDouble(args[i+1]);
				found  = true;
				break;
			}

		found = false;
		for(i=0;i<size;i++)
			if(args[i].equals("-CLUMPS"))
			{
				Constants.CLUMPS = Integer.parseInt(args[i+1]);
				found  = true;
				break;
			}

	}

	/**
	 * Exactly x.length lines are read, and a shorter file makes nextLine throw. Lines containing
	 * "?" are skipped and not counted.
	 */
	public static void readData(String fileName,String [] x,double [] y) throws Exception
	{
		try(Scanner scanner = new Scanner(new FileInputStream(fileName)))
		{
			String s = null;
			int rows = x.length;
			String []vals = new String[2];
			int count = 0;
			double maxY = Double.NEGATIVE_INFINITY;
			double minY = Double.POSITIVE_INFINITY;
			for(int r=0;r<rows;r++)
			{
				s = scanner.nextLine();
				if(s.contains("?"))
					continue;
				// split takes a regular expression, so a delimiter with regex metacharacters must
				// be escaped.
				vals = s.split(Constants.FIELD_DELIMITER);
				if(vals.length!=2)
				{
					System.out.println(s);
					throw new Exception("Invalid input!");
				}

				s = null;

				
				x[count]=new String(vals[0]);
				y[count]=Double.parseDouble(vals[1]);
				if(y[count]>maxY)
					maxY = y[count];
				if(y[count]<minY)
					minY=y[count];
				vals = null;
				count++;
			}

			rows = count;
			// This keeps only the count of lines actually parsed.
			Constants.NUM_ROWS=count;

			/**
			 * Convert the measure column to the 0 - UPPER_VAL range
			 */
			double UPPER_VAL = 1;
			// Min-max scaling, for example min 2, max 6 and value 5 give 0.75. The clamp keeps
			// rounding inside [0, 1].
			for(int i=0;i<rows;i++)
			{
				if(maxY == minY) // if the column has only one distinct value
					y[i] = 0;
				else
					y[i] = UPPER_VAL*(y[i]-minY)/(maxY - minY);
				if(y[i]>UPPER_VAL)
					y[i]=UPPER_VAL;
				else if(y[i]<0)
					y[i]=0;

			}			
		}catch(Exception ex){throw ex;}		
	}




	/** Compute the residual cumulative entropy (in bits).
	 CRE = - \int_{0}^{\infty} S(x) \log S(x) dx, where S(x) = P(X > x) is the survival function.
	 The values are sorted in place unless hasSorted is true.
	 */

	public static double computeCE(double  []vals,boolean hasSorted)
	{
		// Fewer than two values have no gaps, so the result is 0.
		if(vals.length <=1)
			return 0;

		int num_items = vals.length;

		if(hasSorted == false)
			Arrays.sort(vals);

		double cre = 0;
		double logBase = Math.log(2.0);
		// Each gap is weighted by F*log2(F), with F=(i+1)/n the share of values at or below it.
		// For example, {0, 1} gives 0.5. Equal values add nothing.
		for(int i=0;i<num_items-1;i++)
			cre = cre + (vals[i+1]-vals[i])*((i+1)/(1.0*num_items))*Math.log((i+1)/(1.0*num_items))/logBase;

		return -cre;
	}


	/** Computes the entropy (in bits) of the values,
		H = - \sum^{l}_{i=1} \frac{l_i}{n} \log \frac{l_i}{n}
	where l_i is the number of occurrences of the i-th distinct value.

	Each run of equal values in the sorted array forms one cell: its first
	index is added to cells and the row ids of its values in the unsorted
	array to cellPointIDs.

	@param vals :- The input variable; sorted in place unless hasSorted is true

	@return The entropy
	 */

	public static double computeEntropy(String [] vals,ArrayList<ArrayList<Integer>> cells,ArrayList<ArrayList<Integer>> cellPointIDs,boolean hasSorted)
	{
		// Here no cells are added, so cells stays empty.
		if(vals.length <=1)
			return 0;

		int num_items = vals.length;

		// ids[i] is the row of the i-th sorted value.
		Integer [] ids = new Integer[num_items];
		for(int i=0;i<num_items;i++)
			ids[i] = i;
		// Equal values must be adjacent so that they can be grouped into cells
		if(hasSorted == false)
		{
			Arrays.sort(ids, (a, b) -> vals[a].compareTo(vals[b]));
			Arrays.sort(vals);
		}
		double entropy = 0;
		double logBase = Math.log(2.0);
		String curVal = vals[0];
		int count = 1;
		ArrayList <Integer> c = new ArrayList<Integer>();
		c.add(0);

		ArrayList<Integer> pids = new ArrayList<Integer>();
		pids.add(ids[0]);

		for(int i=1;i<num_items;i++)
			if(vals[i].equals(curVal))
			{
				count++;
				pids.add(ids[i]);
			}
			else
			{
				// For example, a,a,b gives 0.918 bits.
				entropy = entropy - count*1.0/num_items * Math.log(count*1.0/num_items)/logBase;
				curVal = vals[i];
				count = 1;
				// cells holds positions in the sorted array, cellPointIDs the rows.
				cells.add(c);
				cellPointIDs.add(pids);

				c = new ArrayList<Integer>();
				c.add(i);
				
				pids = new ArrayList<Integer>();
				pids.add(ids[i]);
			}
		
		cells.add(c);
		cellPointIDs.add(pids);
		
		//handle the last ones
		entropy = entropy - count*1.0/num_items * Math.log(count*1.0/num_items)/logBase;
		return entropy;
	}
}
