import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class Binning {
	/**
	 * Orders the dimensions greedily and bins them. The starting group is 0..DimLimit, and the
	 * rest follow. Each dimension's binning is fixed when the next dimension is chosen, by the
	 * lowest CE of that next dimension within the cells built so far. Appends to finalOrder, so it
	 * should arrive empty. Overwrites Constants.DISC_DATA, adds to score[0] and returns bins by
	 * dimension index. The last dimension in finalOrder never gets bins.
	 */
	public static ArrayList<MacroBin>[] discretizeDataPairs(DataMatrix dataMatrix, int DimLimit, double[] CRES, double[] score, ArrayList<Integer> finalOrder) throws Exception {		
		//finalOrder is an empty list
		Constants.DISC_DATA = new int[dataMatrix.rows][dataMatrix.cols]; //discretized points
		// Example: 1000 rows with ALPHA 0.5 give (int)31.62 = 31 before the MAXMAX cap.
		int B = (int)(Math.pow((double)dataMatrix.rows, Constants.ALPHA));
		B = Math.min(B, Constants.MAXMAX);
		int INIT_BIN_COUNT = 0;
		// Integer.MAX_VALUE in Constants.CLUMPS selects one micro bin per distinct value, instead
		// of CLUMPS * B equal-frequency bins.
		if (Constants.CLUMPS == Integer.MAX_VALUE) {
			INIT_BIN_COUNT = Integer.MAX_VALUE;
		} else {
			INIT_BIN_COUNT = Constants.CLUMPS * B;
		}
		System.out.println("INIT_BIN_COUNT = " + INIT_BIN_COUNT);
		int numCols = dataMatrix.cols;
		ArrayList<Integer> dims = new ArrayList<Integer>();
		
		//the following fields serve for each dimension
		ArrayList<Double> distinctValues = new ArrayList<Double>(); //this parameters are set for each dimension
		ArrayList<Integer> distinctValueSupports = new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> memberPointIDs = new ArrayList<ArrayList<Integer>>();
		
		
		//each macro bin stores the pointIDs in references
		@SuppressWarnings("unchecked")
		ArrayList<MacroBin>[] candidateMacroBins = new ArrayList[numCols]; //CandidateMacroBins are equi-depth bins 
		ArrayList<MicroBin> initialMicroBins;
		SortedObject[] sos = null;
		
		
		for (int i = 0; i < numCols; i++) {
			dims.add(new Integer(i));
			distinctValues.clear();
			distinctValueSupports.clear();
			memberPointIDs.clear();
			sos = getDistinctValues(i, dataMatrix, distinctValues, distinctValueSupports, memberPointIDs);
			if (INIT_BIN_COUNT == Integer.MAX_VALUE) {
				initialMicroBins = constructAllBins(dataMatrix, distinctValues, distinctValueSupports, memberPointIDs); //one microBin per distinct value
			} else {
				initialMicroBins = findEqualFrequencyBinning(i, dataMatrix, INIT_BIN_COUNT, sos, distinctValues, distinctValueSupports, memberPointIDs); //for each dim, get equi-depth bins
			}
			candidateMacroBins[i] = convertMicroToMacroBins(initialMicroBins); //Convert micro bins to candidate macro bins
		}
		
		
		ArrayList<ArrayList<Integer>> cells = new ArrayList<ArrayList<Integer>>(); //list of cell, <cell->pointIDs>
		ArrayList<ArrayList<Integer>> cellPointIDs = new ArrayList<ArrayList<Integer>>(); //lit of pointIDs (in the cell)
		@SuppressWarnings("unchecked")
		ArrayList<MacroBin>[] existingMacroBins = new ArrayList[numCols];
		ArrayList<Integer> processedDims = new ArrayList<Integer>();
		
		
		//First, select dim in the first half <DimLimit>
		/*----------------------- First Dim ------------------*/
		double minCE = Double.POSITIVE_INFINITY;
		int firstDim = -1;
		// The strict comparison keeps the lowest index on ties. CRES needs at least DimLimit + 1
		// entries.
		for (int i = 0; i <= DimLimit; i++) {
			if (CRES[i] < minCE) {
				minCE = CRES[i];
				firstDim = i;
			}
		}
		
		finalOrder.add(firstDim); //add the first dim
		System.out.println("dim " + firstDim);
		System.out.println("---------------");
		
		
		//remainingDims
		ArrayList<Integer> remainingDims = new ArrayList<Integer>();
		for (int i = 0; i <= DimLimit; i++) {
			// dims.get(i) is unboxed, so values are compared, not Integer identity.
			if (dims.get(i) != firstDim)
				remainingDims.add(new Integer(i)); //candidate dims
		}
		
		int curLength = 1;
		
	
		
		
		
		/*------------------------ Second Dim ----------------------*/
		/*-compute the second dim with the first selected dim using CMI binning--*/
		double[] cost = new double[1];
		ArrayList<MacroBin> bins = null;
		double minCost = Double.POSITIVE_INFINITY;
		int pos = -1;
		//compute mutual for each dim pair [dim1, curDim]
		for(int i = 0; i < remainingDims.size(); i++) {
			int tmpDimFront = remainingDims.get(i);
			// Every candidate is scored against firstDim's candidate bins. Only the binning from
			// the cheapest candidate is kept for firstDim.
			bins = CMIBinning(tmpDimFront, Math.min(B, candidateMacroBins[firstDim].size()), dataMatrix, candidateMacroBins[firstDim], cost);
			if (cost[0] < minCost) {
				minCost = cost[0];
				existingMacroBins[firstDim] = bins;
				pos = i;
			}
		}
		
		
		
		//Add the second dim
		if (pos != -1) {
			// pos is -1 when 0..DimLimit holds no other dimension; the size check further down
			// then handles the second step. A dimension's column and cells are written only after
			// its binning is final, and processedDims lets MMICBinning condition on it.
			updateDiscreteData(firstDim, existingMacroBins[firstDim], Constants.DISC_DATA);
			updateCells(existingMacroBins[firstDim], cells, cellPointIDs);
			processedDims.add(firstDim);
			
			int secondDim = remainingDims.get(pos);
			remainingDims.remove(pos);
			finalOrder.add(secondDim);
			++curLength; //curLength == 2
			
			
			
			
			
			
			
			
			
			/*---------------------- third <-> DimLimit dims-----------------------*/
			/*-----------compute other dims with conditional mutual>-------*/
			//curDimBack is the selected dimension
			//curDimFront is the candidate dimension
			int tmpDimBack = secondDim; //the selected dimension
			
			
			int MAX_BINS = B;
			
			//the following computes for each dim
			while (curLength <= DimLimit) { //consider the remaining dimensions of the first half, curLength is initially 2
				minCost = Double.POSITIVE_INFINITY;
				pos = -1;
				System.out.println("remaining dims = " + remainingDims.size());
				//each iteration, pick one dim to be selected
				for (int i = 0; i < remainingDims.size(); i++) {
					int tmpDimFront = remainingDims.get(i); //tmpDimFront is the candidate dim
					bins = MMICBinning(tmpDimFront, tmpDimBack, Math.min(MAX_BINS, candidateMacroBins[tmpDimBack].size()), 
							dataMatrix, processedDims, existingMacroBins, candidateMacroBins[tmpDimBack], 
							cells, cellPointIDs, Constants.DISC_DATA, cost);
					if (cost[0] < minCost) {
						minCost = cost[0];
						existingMacroBins[tmpDimBack] = bins;
						pos = i;
					}
				}
				
				// The winning candidate fixes the back dimension's binning, and then becomes the
				// next back dimension.
				updateDiscreteData(tmpDimBack, existingMacroBins[tmpDimBack], Constants.DISC_DATA);
				updateCells(existingMacroBins[tmpDimBack], cells, cellPointIDs);
				processedDims.add(tmpDimBack);
				
				tmpDimBack = remainingDims.get(pos);  //get the the selected dim with minimum conditional MI estimation
				remainingDims.remove(pos);
				finalOrder.add(tmpDimBack);
				
				curLength++;
			}
		} //end of second dim
		
		
		
		
		
		
		/*---------------------- (DimLimit+1 -> dimension) dims -----------------------*/
		//move out the selected dimension
		remainingDims.clear();
		for (int i = DimLimit+1; i < numCols; i++) {
			remainingDims.add(new Integer(i));
		}
		
		
		// The last dimension of the starting group carries the chain into the other group.
		int tmpDimBack = finalOrder.get(finalOrder.size() - 1);
		// Runs only when the starting group holds firstDim alone. No cells exist yet, so
		// CMIBinning is used, and because tmpDimBack equals firstDim, firstDim's slot is the one
		// written.
		if (finalOrder.size() == 1) {
			bins = null;
			minCost = Double.POSITIVE_INFINITY;
			pos = -1;
			for (int i = 0; i < remainingDims.size(); i++) {
				int tmpDimFront = remainingDims.get(i);
				bins = CMIBinning(tmpDimFront, Math.min(B, candidateMacroBins[tmpDimBack].size()), dataMatrix, candidateMacroBins[tmpDimBack], cost);
				if (cost[0] < minCost) {
					minCost = cost[0];
					existingMacroBins[firstDim] = bins;
					pos = i;
				}
			}
			
			score[0] += minCost;
			updateDiscreteData(tmpDimBack, existingMacroBins[tmpDimBack], Constants.DISC_DATA);
			updateCells(existingMacroBins[tmpDimBack], cells, cellPointIDs);
			processedDims.add(firstDim);
			
			tmpDimBack = remainingDims.get(pos);
			remainingDims.remove(pos);
			
			finalOrder.add(tmpDimBack);
			
			curLength++;
		}
		
		
		
		// Runs until every dimension is in finalOrder. Only the other group's steps add to
		// score[0].
		while (curLength < numCols) { //consider the rest of dimensions!
			minCost = Double.POSITIVE_INFINITY;
			pos = -1;
			System.out.println("remaining dims = " + remainingDims.size());
			for (int i = 0; i < remainingDims.size(); i++) {
				int tmpDimFront = remainingDims.get(i);
				bins = MMICBinning(tmpDimFront, tmpDimBack, Math.min(B, candidateMacroBins[tmpDimBack].size()), 
						dataMatrix, processedDims, existingMacroBins, candidateMacroBins[tmpDimBack], 
						cells, cellPointIDs, Constants.DISC_DATA, cost);
				if (cost[0] < minCost) {
					minCost = cost[0];
					existingMacroBins[tmpDimBack] = bins;
					pos = i;
				}
			}
			
			if (pos != -1) {
				score[0] += minCost; //cost is the CMI
			}
			
			updateDiscreteData(tmpDimBack, existingMacroBins[tmpDimBack], Constants.DISC_DATA);
			updateCells(existingMacroBins[tmpDimBack], cells, cellPointIDs);
			processedDims.add(tmpDimBack);
			
			tmpDimBack = remainingDims.get(pos);
			remainingDims.remove(pos);
			finalOrder.add(tmpDimBack);
			
			curLength++;
		}
		
		
		
		
		/*--------------------- Get entropy information --------*/
		double entropy = 0;
		int count = 0;
		for (ArrayList<Integer> cellPoint : cellPointIDs) {
			// Joint entropy of the final cells, in bits. Example: 8 rows in cells of 4, 2 and 2
			// give 0.5*1 + 0.25*2 + 0.25*2 = 1.5.
			entropy -= (cellPoint.size() * 1.0 / dataMatrix.rows) * Math.log(cellPoint.size() * 1.0 / dataMatrix.rows) / Math.log(2.0);
			count += cellPoint.size(); 
		}
		// The cells must hold every row exactly once.
		if (count != dataMatrix.rows) throw new Exception("mismatch!");
		
		double sumMAXCES = 0.0;
		for (int i = DimLimit + 1; i < numCols; i++) {
			sumMAXCES += Constants.MAXCES[i];
		}
		
		
		double logX = 0.0;
		for (int i = 0; i <= DimLimit; i++) {
			// Sums by dimension index over 0..DimLimit. All of these have bins, because each
			// became a back dimension.
			logX += Math.log(existingMacroBins[i].size()) / Math.log(2.0);
		}
		
		double logY = 0.0;
		for (int i = DimLimit + 1; i < numCols - 1; i++) { //note that the last one do not need to count 
			// Goes by position in finalOrder, and stops before the last position, whose dimension
			// was never binned.
			logY += Math.log((double)existingMacroBins[finalOrder.get(i)].size()) / Math.log(2.0);
		}
		
		// The joint entropy cannot exceed log2 of the number of bin combinations, which is logX +
		// logY.
		if (entropy > logX + logY) throw new Exception("wrong computation!");
		
		// Accumulated cost is divided by the other group's MAXCES sum, and entropy by its upper
		// bound. Example: entropy 1.5 with logX + logY = 3 adds 0.5.
		score[0] = score[0] / sumMAXCES + entropy / (logX + logY);
		
		return existingMacroBins;
	}
	
	
	
	/**
	 * Mirror of discretizeDataPairs. The starting group is DimLimit..numCols-1, and the other
	 * group is 0..DimLimit-1; DimLimit belongs to the starting group in both methods.
	 */
	public static ArrayList<MacroBin>[] discretizeDataPairsReverse(DataMatrix dataMatrix, int DimLimit, double[] CRES, double[] score, ArrayList<Integer> finalOrder) throws Exception {		
		//finalOrder is an empty list
		Constants.DISC_DATA = new int[dataMatrix.rows][dataMatrix.cols]; //discretized points
		int B = (int)(Math.pow((double)dataMatrix.rows, Constants.ALPHA));
		B = Math.min(B, Constants.MAXMAX);
		int INIT_BIN_COUNT = 0;
		if (Constants.CLUMPS == Integer.MAX_VALUE) {
			INIT_BIN_COUNT = Integer.MAX_VALUE;
		} else {
			INIT_BIN_COUNT = Constants.CLUMPS * B;
		}
		System.out.println("INIT_BIN_COUNT = " + INIT_BIN_COUNT);
		int numCols = dataMatrix.cols;
		ArrayList<Integer> dims = new ArrayList<Integer>();
		
		//the following fields serve for each dimension
		ArrayList<Double> distinctValues = new ArrayList<Double>(); //this parameters are set for each dimension
		ArrayList<Integer> distinctValueSupports = new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> memberPointIDs = new ArrayList<ArrayList<Integer>>();
		
		
		//each macro bin stores the pointIDs in references
		@SuppressWarnings("unchecked")
		ArrayList<MacroBin>[] candidateMacroBins = new ArrayList[numCols]; //CandidateMacroBins are equi-depth bins 
		ArrayList<MicroBin> initialMicroBins;
		SortedObject[] sos = null;
		
		
		for (int i = 0; i < numCols; i++) {
			dims.add(new Integer(i));
			distinctValues.clear();
			distinctValueSupports.clear();
			memberPointIDs.clear();
			sos = getDistinctValues(i, dataMatrix, distinctValues, distinctValueSupports, memberPointIDs);
			if (INIT_BIN_COUNT == Integer.MAX_VALUE) {
				initialMicroBins = constructAllBins(dataMatrix, distinctValues, distinctValueSupports, memberPointIDs); //one microBin per distinct value
			} else {
				initialMicroBins = findEqualFrequencyBinning(i, dataMatrix, INIT_BIN_COUNT, sos, distinctValues, distinctValueSupports, memberPointIDs); //for each dim, get equi-depth bins
			}
			candidateMacroBins[i] = convertMicroToMacroBins(initialMicroBins); //Convert micro bins to candidate macro bins
		}
		
		
		ArrayList<ArrayList<Integer>> cells = new ArrayList<ArrayList<Integer>>(); //list of cell, <cell->pointIDs>
		ArrayList<ArrayList<Integer>> cellPointIDs = new ArrayList<ArrayList<Integer>>(); //lit of pointIDs (in the cell)
		@SuppressWarnings("unchecked")
		ArrayList<MacroBin>[] existingMacroBins = new ArrayList[numCols];
		ArrayList<Integer> processedDims = new ArrayList<Integer>();
		
		
		//First, select dim in the second half <DimLimit> -> numCols <numCols>
		/*----------------------- First Dim ------------------*/
		double minCE = Double.POSITIVE_INFINITY;
		int firstDim = -1;
		for (int i = DimLimit; i < numCols; i++) {
			if (CRES[i] < minCE) {
				minCE = CRES[i];
				firstDim = i;
			}
		}
		
		finalOrder.add(firstDim); //add the first dim
		System.out.println("dim " + firstDim);
		System.out.println("---------------");
		
		
		//remainingDims
		ArrayList<Integer> remainingDims = new ArrayList<Integer>();
		for (int i = DimLimit; i < numCols; i++) {
			if (dims.get(i) != firstDim)
				remainingDims.add(i); //candidate dims
		}
		
		int curLength = 1;
		
	
		
		
		
		/*------------------------ Second Dim ----------------------*/
		/*-compute the second dim with the first selected dim using CMI binning--*/
		double[] cost = new double[1];
		ArrayList<MacroBin> bins = null;
		double minCost = Double.POSITIVE_INFINITY;
		int pos = -1;
		//compute mutual for each dim pair [dim1, curDim]
		for(int i = 0; i < remainingDims.size(); i++) {
			int tmpDimFront = remainingDims.get(i);
			bins = CMIBinning(tmpDimFront, Math.min(B, candidateMacroBins[firstDim].size()), dataMatrix, candidateMacroBins[firstDim], cost);
			if (cost[0] < minCost) {
				minCost = cost[0];
				existingMacroBins[firstDim] = bins;
				pos = i;
			}
		}
		
		
		
		//Add the second dim
		if (pos != -1) {
			updateDiscreteData(firstDim, existingMacroBins[firstDim], Constants.DISC_DATA);
			updateCells(existingMacroBins[firstDim], cells, cellPointIDs);
			processedDims.add(firstDim);
			
			int secondDim = remainingDims.get(pos);
			remainingDims.remove(pos);
			finalOrder.add(secondDim);
			++curLength; //curLength == 2
			
			
			
			
			
			
			
			
			
			/*---------------------- third <-> (numCols - DimLimit) dims-----------------------*/
			/*-----------compute other dims with conditional mutual>-------*/
			//curDimBack is the selected dimension
			//curDimFront is the candidate dimension
			int tmpDimBack = secondDim; //the selected dimension
			
			
			int MAX_BINS = B;
			
			//the following computes for each dim
			while (curLength < numCols - DimLimit) { //consider the remaining dimensions of the second half, curLength is initially 2
				minCost = Double.POSITIVE_INFINITY;
				pos = -1;
				System.out.println("remaining dims = " + remainingDims.size());
				//each iteration, pick one dim to be selected
				for (int i = 0; i < remainingDims.size(); i++) {
					int tmpDimFront = remainingDims.get(i); //tmpDimFront is the candidate dim
					bins = MMICBinning(tmpDimFront, tmpDimBack, Math.min(MAX_BINS, candidateMacroBins[tmpDimBack].size()), 
							dataMatrix, processedDims, existingMacroBins, candidateMacroBins[tmpDimBack], 
							cells, cellPointIDs, Constants.DISC_DATA, cost);
					if (cost[0] < minCost) {
						minCost = cost[0];
						existingMacroBins[tmpDimBack] = bins;
						pos = i;
					}
				}
				
				updateDiscreteData(tmpDimBack, existingMacroBins[tmpDimBack], Constants.DISC_DATA);
				updateCells(existingMacroBins[tmpDimBack], cells, cellPointIDs);
				processedDims.add(tmpDimBack);
				
				tmpDimBack = remainingDims.get(pos);  //get the the selected dim with minimum conditional MI estimation
				remainingDims.remove(pos);
				finalOrder.add(tmpDimBack);
				
				curLength++;
			}
		} //end of second dim
		
		
		
		
		
		
		/*---------------------- (0 -> DimLimit-1) dims -----------------------*/
		//move out the selected dimension
		remainingDims.clear();
		for (int i = 0; i < DimLimit; i++) {
			remainingDims.add(new Integer(i));
		}
		
		
		int tmpDimBack = finalOrder.get(finalOrder.size() - 1);
		if (finalOrder.size() == 1) {
			bins = null;
			minCost = Double.POSITIVE_INFINITY;
			pos = -1;
			for (int i = 0; i < remainingDims.size(); i++) {
				int tmpDimFront = remainingDims.get(i);
				bins = CMIBinning(tmpDimFront, Math.min(B, candidateMacroBins[tmpDimBack].size()), dataMatrix, candidateMacroBins[tmpDimBack], cost);
				if (cost[0] < minCost) {
					minCost = cost[0];
					existingMacroBins[firstDim] = bins;
					pos = i;
				}
			}
			
			score[0] += minCost;
			updateDiscreteData(tmpDimBack, existingMacroBins[tmpDimBack], Constants.DISC_DATA);
			updateCells(existingMacroBins[tmpDimBack], cells, cellPointIDs);
			processedDims.add(firstDim);
			
			tmpDimBack = remainingDims.get(pos);
			remainingDims.remove(pos);
			
			finalOrder.add(tmpDimBack);
			
			curLength++;
		}
		
		
		
		while (curLength < numCols) { //consider the rest of dimensions!
			minCost = Double.POSITIVE_INFINITY;
			pos = -1;
			System.out.println("remaining dims = " + remainingDims.size());
			for (int i = 0; i < remainingDims.size(); i++) {
				int tmpDimFront = remainingDims.get(i);
				bins = MMICBinning(tmpDimFront, tmpDimBack, Math.min(B, candidateMacroBins[tmpDimBack].size()), 
						dataMatrix, processedDims, existingMacroBins, candidateMacroBins[tmpDimBack], 
						cells, cellPointIDs, Constants.DISC_DATA, cost);
				if (cost[0] < minCost) {
					minCost = cost[0];
					existingMacroBins[tmpDimBack] = bins;
					pos = i;
				}
			}
			
			if (pos != -1) {
				score[0] += minCost; //cost is the CMI
			}
			
			updateDiscreteData(tmpDimBack, existingMacroBins[tmpDimBack], Constants.DISC_DATA);
			updateCells(existingMacroBins[tmpDimBack], cells, cellPointIDs);
			processedDims.add(tmpDimBack);
			
			tmpDimBack = remainingDims.get(pos);
			remainingDims.remove(pos);
			finalOrder.add(tmpDimBack);
			
			curLength++;
		}
		
		
		
		
		/*--------------------- Get entropy information --------*/
		double entropy = 0;
		int count = 0;
		for (ArrayList<Integer> cellPoint : cellPointIDs) {
			entropy -= (cellPoint.size() * 1.0 / dataMatrix.rows) * Math.log(cellPoint.size() * 1.0 / dataMatrix.rows) / Math.log(2.0);
			count += cellPoint.size(); 
		}
		if (count != dataMatrix.rows) throw new Exception("mismatch!");
		
		double sumMAXCES = 0.0;
		for (int i = 0; i < DimLimit; i++) {
			sumMAXCES += Constants.MAXCES[i];
		}
		
		
		double logX = 0.0;
		// Covers finalOrder positions numCols - DimLimit to numCols-2: the other group without the
		// last, unbinned dimension.
		for (int i = numCols - DimLimit; i < numCols - 1; i++) { //note that the last one do not need to count 
			logX += Math.log((double)existingMacroBins[finalOrder.get(i)].size()) / Math.log(2.0);
		}
		
		double logY = 0.0;
		for (int i = DimLimit; i < numCols; i++) {
			// Covers the starting group by dimension index.
			logY += Math.log(existingMacroBins[i].size()) / Math.log(2.0);
		}
		
		if (entropy > logX + logY) throw new Exception("wrong computation!");
		
		score[0] = score[0] / sumMAXCES + entropy / (logX + logY);
		
		return existingMacroBins;
	}
	
	
	
	
	//score a single pair of dimensions
	public static void discretizeDataPairsSingle(DataMatrix dataMatrix, double[] CRES, double[] score, int firstDim, int secondDim) throws Exception {		
		// Scores one pair without touching Constants.DISC_DATA: firstDim is binned against
		// secondDim with CMIBinning. score[0] is added to and then rescaled as a whole, so an
		// incoming nonzero value is divided by MAXCES too.
		int B = (int)(Math.pow((double)dataMatrix.rows, Constants.ALPHA));
		B = Math.min(B, Constants.MAXMAX);
		int INIT_BIN_COUNT = 0;
		if (Constants.CLUMPS == Integer.MAX_VALUE) {
			INIT_BIN_COUNT = Integer.MAX_VALUE;
		} else {
			INIT_BIN_COUNT = Constants.CLUMPS * B;
		}
		System.out.println("INIT_BIN_COUNT = " + INIT_BIN_COUNT);

		//the following fields serve for the first dimension
		ArrayList<Double> distinctValues = new ArrayList<Double>();
		ArrayList<Integer> distinctValueSupports = new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> memberPointIDs = new ArrayList<ArrayList<Integer>>();
		
		
		//each macro bin stores the pointIDs in references
		ArrayList<MacroBin> candidateMacroBins = null; //CandidateMacroBins are equi-depth bins 
		ArrayList<MicroBin> initialMicroBins;
		SortedObject[] sos = getDistinctValues(firstDim, dataMatrix, distinctValues, distinctValueSupports, memberPointIDs);
		if (INIT_BIN_COUNT == Integer.MAX_VALUE) {
			initialMicroBins = constructAllBins(dataMatrix, distinctValues, distinctValueSupports, memberPointIDs); //one microBin per distinct value
		} else {
			initialMicroBins = findEqualFrequencyBinning(firstDim, dataMatrix, INIT_BIN_COUNT, sos, distinctValues, distinctValueSupports, memberPointIDs); //for each dim, get equi-depth bins
		}
		System.out.println("initialMicroBins = " + initialMicroBins.size());
		candidateMacroBins = convertMicroToMacroBins(initialMicroBins); //Convert micro bins to candidate macro bins

		
		System.out.println("dim " + firstDim);
		System.out.println("---------------");
					
	
		
		
		
		/*------------------------ Second Dim ----------------------*/
		/*-compute the second dim with the first selected dim using CMI binning--*/
		double[] cost = new double[1];
		ArrayList<MacroBin> bins = null;
		//compute mutual for the dim pair [firstDim, secondDim]
		bins = CMIBinning(secondDim, Math.min(B, candidateMacroBins.size()), dataMatrix, candidateMacroBins, cost);



		//a negative cost or one above the dimension's CE indicates a failure
		if (cost[0] < 0 || cost[0] > CRES[secondDim])
			throw new Exception("wrong computation!");

		score[0] += cost[0];
		
		double entropy = 0;
		int count = 0;
		for (MacroBin bin : bins) {
			entropy -= (bin.numPoints * 1.0 / dataMatrix.rows) * Math.log(bin.numPoints * 1.0 / dataMatrix.rows) / Math.log(2.0);
			count += bin.numPoints; 
		}
		if (count != dataMatrix.rows) throw new Exception("mismatch!");
		
		// The entropy is in bits. Multiplying by ln 2 compares it in nats with ln of the bin
		// count, which is its maximum.
		if (entropy < 0 || Math.log(2.0) * entropy > Math.log(bins.size())) throw new Exception("wrong computation!");
		
		// Example: 4 equal bins give 2 bits of entropy, and ln2*2/ln4 = 1, the top of the range.
		score[0] = score[0] / Constants.MAXCES[secondDim] + Math.log(2.0) * entropy / Math.log(bins.size());
		
		System.out.println("final bins = " + bins.size());
	}
	
	
	
	
	/**
	 * Greedy ordering over all dimensions, with no split into groups. B has no MAXMAX cap here,
	 * but the binning methods still limit the final bin count to MAXMAX. score[0] gets the first
	 * dimension's CRES plus each step's cost, with no normalization. Needs at least two columns.
	 */
	public static ArrayList<MacroBin>[] discretizeData(DataMatrix dataMatrix, double[] CRES, double[] score, ArrayList<Integer> finalOrder) throws Exception {		
		//finalOrder is an empty list
		Constants.DISC_DATA = new int[dataMatrix.rows][dataMatrix.cols]; //discretized points
		int B = (int)(Math.pow((double)dataMatrix.rows, Constants.ALPHA));
		int INIT_BIN_COUNT = 0;
		if (Constants.CLUMPS == Integer.MAX_VALUE) {
			INIT_BIN_COUNT = Integer.MAX_VALUE;
		} else {
			INIT_BIN_COUNT = Constants.CLUMPS * B;
		}
		int numCols = dataMatrix.cols;
		ArrayList<Integer> dims = new ArrayList<Integer>();
		
		//the following fields serve for each dimension
		ArrayList<Double> distinctValues = new ArrayList<Double>(); //this parameters are set for each dimension
		ArrayList<Integer> distinctValueSupports = new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> memberPointIDs = new ArrayList<ArrayList<Integer>>();
		
		
		@SuppressWarnings("unchecked")
		ArrayList<MacroBin>[] candidateMacroBins = new ArrayList[numCols]; //CandidateMacroBins are equi-depth bins 
		ArrayList<MicroBin> initialMicroBins;
		SortedObject[] sos = null;
		
		
		for (int i = 0; i < numCols; i++) {
			dims.add(new Integer(i));
			distinctValues.clear();
			distinctValueSupports.clear();
			memberPointIDs.clear();
			sos = getDistinctValues(i, dataMatrix, distinctValues, distinctValueSupports, memberPointIDs);
			if (INIT_BIN_COUNT == Integer.MAX_VALUE) {
				initialMicroBins = constructAllBins(dataMatrix, distinctValues, distinctValueSupports, memberPointIDs); //one microBin per distinct value
			} else {
				initialMicroBins = findEqualFrequencyBinning(i, dataMatrix, INIT_BIN_COUNT, sos, distinctValues, distinctValueSupports, memberPointIDs); //for each dim, get equi-depth bins
			}
			candidateMacroBins[i] = convertMicroToMacroBins(initialMicroBins); //Convert micro bins to candidate macro bins
		}
		
		
		ArrayList<ArrayList<Integer>> cells = new ArrayList<ArrayList<Integer>>(); //list of cell, <cell->pointIDs>
		ArrayList<ArrayList<Integer>> cellPointIDs = new ArrayList<ArrayList<Integer>>(); //lit of pointIDs (in the cell)
		@SuppressWarnings("unchecked")
		ArrayList<MacroBin>[] existingMacroBins = new ArrayList[numCols];
		ArrayList<Integer> processedDims = new ArrayList<Integer>();
		
		
		/*----------------------- First Dim ------------------*/
		int numDims = dims.size();
		double minCE = Double.POSITIVE_INFINITY;
		int firstDim = -1;
		for (int i = 0; i < numDims; i++) {
			if (CRES[i] < minCE) {
				minCE = CRES[i];
				firstDim = i;
			}
		}
		
		finalOrder.add(firstDim); //add the first dim
		score[0] += minCE;
		
		System.out.println("dim " + firstDim);
		System.out.println("---------------");
		
		
		//remainingDims
		ArrayList<Integer> remainingDims = new ArrayList<Integer>();
		for (int i = 0; i < numDims; i++) {
			if (dims.get(i) != firstDim)
				remainingDims.add(new Integer(i)); //candidate dims
		}
		
		
		
		
		
		/*------------------------ Second Dim ----------------------*/
		/*-compute the second dim with the first selected dim using CMI binning--*/
		double[] cost = new double[1];
		ArrayList<MacroBin> bins = null;
		double minCost = Double.POSITIVE_INFINITY;
		int pos = -1;
		//compute mutual for each dim pair [dim1, curDim]
		for(int i = 0; i < remainingDims.size(); i++) {
			int tmpDimFront = remainingDims.get(i);
			bins = CMIBinning(tmpDimFront, Math.min(B, candidateMacroBins[firstDim].size()), dataMatrix, candidateMacroBins[firstDim], cost);
			if (cost[0] < minCost) {
				minCost = cost[0];
				existingMacroBins[firstDim] = bins; 
				pos = i;
			}
		}
		
		score[0] += minCost;
		updateDiscreteData(firstDim, existingMacroBins[firstDim], Constants.DISC_DATA);
		updateCells(existingMacroBins[firstDim], cells, cellPointIDs);
		processedDims.add(firstDim);
					
		int secondDim = remainingDims.get(pos);
		remainingDims.remove(pos);
		finalOrder.add(secondDim);
		/*-----------------------------------------------------*/
		
		
		
		
		
		/*-----------compute other dims with conditional mutual>-------*/
		//curDimBack is the selected dimension
		//curDimFront is the candidate dimension
		int tmpDimBack = secondDim;
		int curLength = 2;
		
		//the following computes for each dim
		int MAX_BINS = B;
		// Ends once every dimension is in finalOrder. The dimension picked last never gets bins.
		while (curLength < numDims) {
			minCost = Double.POSITIVE_INFINITY;
			pos = -1;
			System.out.println("remaining dims = " + remainingDims.size());
			for (int i = 0; i < remainingDims.size(); i++) {
				int tmpDimFront = remainingDims.get(i);
				bins = MMICBinning(tmpDimFront, tmpDimBack, Math.min(MAX_BINS, candidateMacroBins[tmpDimBack].size()), 
						dataMatrix, processedDims, existingMacroBins, candidateMacroBins[tmpDimBack], 
						cells, cellPointIDs, Constants.DISC_DATA, cost);
				if (cost[0] < minCost) {
					minCost = cost[0];
					existingMacroBins[tmpDimBack] = bins;
					pos = i;
				}
			}
			
			score[0] += minCost;
			updateDiscreteData(tmpDimBack, existingMacroBins[tmpDimBack], Constants.DISC_DATA);
			updateCells(existingMacroBins[tmpDimBack], cells, cellPointIDs);
			processedDims.add(tmpDimBack);
			
			tmpDimBack = remainingDims.get(pos);
			remainingDims.remove(pos);
			finalOrder.add(tmpDimBack);
			++curLength;
		}
		
		
		return existingMacroBins;
	}
	
	
	
	public static void updateCells(ArrayList<MacroBin> macroBins, ArrayList<ArrayList<Integer>> cells,
			 ArrayList<ArrayList<Integer>> cellPointIDs) {
		// Refines the cells by a new binning. Each existing cell is crossed with each bin: the bin
		// index is appended to the cell key, and the cell's points are intersected with the bin's.
		// Empty intersections are dropped, so with bins covering each point once, the cells stay a
		// partition of the points. With no cells yet, each bin becomes one cell. Example: cell [0]
		// with points {1,2,3} and bins {1,4}, {2,3,5} give [0,0]:{1} and [0,1]:{2,3}.
		int i, j, h, z, k, pointID;
		int numBins = macroBins.size();
		
		// The count is taken before the loop because the first-call branch appends to cells as it
		// goes.
		int curNumCells = cells.size();
		int count, binNumPoints;
		ArrayList<Integer> newCell = null;
		ArrayList<Integer> newCellPointIDs = null;
		ArrayList<Integer> curCell = null;
		ArrayList<Integer> curCellPointIDs = null;
		ArrayList<ArrayList<Integer>> newListCells = new ArrayList<ArrayList<Integer>>();
		ArrayList<ArrayList<Integer>> newListCellPointIDs = new ArrayList<ArrayList<Integer>>();
		MacroBin bin = null;
		
		for (i = 0; i < numBins; i++) {
			bin = macroBins.get(i);
			binNumPoints = bin.numPoints;
			if (curNumCells > 0) {
				
				for (j = 0; j < curNumCells; j++) {
					newCell = new ArrayList<Integer>();
					curCell = cells.get(j);
					int curCellSize = curCell.size();
					for (z = 0; z <curCellSize; z++) {
				 		newCell.add(new Integer(curCell.get(z).intValue()));
					}
					newCell.add(new Integer(i));
					
					curCellPointIDs = cellPointIDs.get(j);
					count = curCellPointIDs.size();
					newCellPointIDs = new ArrayList<Integer>();
					for (h = 0; h < binNumPoints; h++) {
						pointID = bin.pointIDs.get(h).intValue();
						for (k = 0; k < count; k++) {
							int cellPointID = curCellPointIDs.get(k).intValue();
							if (pointID == cellPointID) {
								newCellPointIDs.add(new Integer(pointID));
								break;
							}
						}
					}
					
					if (newCellPointIDs.size() > 0) {
						newListCellPointIDs.add(newCellPointIDs);
						newListCells.add(newCell);
					}
				}
			} else {
				newCell = new ArrayList<Integer>();
				newCell.add(new Integer(i));
				cells.add(newCell);
				
				binNumPoints = bin.numPoints;
				newCellPointIDs = new ArrayList<Integer>();
				for (h = 0; h < binNumPoints; h++) {
					pointID = bin.pointIDs.get(h).intValue();
					newCellPointIDs.add(new Integer(pointID));
				}
				cellPointIDs.add(newCellPointIDs);
			}
		}
		
		// New cells are gathered in separate lists and swapped in only after all bins are done, so
		// cells.get(j) above always reads the old cells.
		if (curNumCells > 0) {
			cells.clear();
			cellPointIDs.clear();
			
			curNumCells = newListCells.size();
			for (i = 0; i < curNumCells; i++) {
				cells.add(newListCells.get(i));
				cellPointIDs.add(newListCellPointIDs.get(i));
			}
		} 
	}
	
	
	/**
	 * Writes each point's bin position into column curDim, so the order of macroBins defines the
	 * codes. Points in no bin keep their earlier value.
	 */
	public static void updateDiscreteData(int curDim, ArrayList<MacroBin> macroBins, int[][] discreteData) {
		int i, j, pointID;
		int numMacroBins = macroBins.size();
		MacroBin macroBin = null;
		
		for (i = 0; i < numMacroBins; i++) {
			macroBin = macroBins.get(i);
			int numPoints = macroBin.pointIDs.size();
			for (j = 0; j < numPoints; j++) {
				pointID = macroBin.pointIDs.get(j).intValue();
				discreteData[pointID][curDim] = i;
			}
		}
	}
	
	
	
	public static SortedObject[] getDistinctValues(int curDim, DataMatrix dataMatrix, ArrayList<Double> distinctValues,
			ArrayList<Integer> distinctValueSupports, ArrayList<ArrayList<Integer>> memberPointIDs) {
		// Sorts the points of curDim with SortedObjectComparator and groups runs of equal values.
		// distinctValues, distinctValueSupports and memberPointIDs get one index-aligned entry per
		// run. Returns the sorted array. Needs at least one row.
		SortedObject[] ret;
		int i, curCount, numRows = dataMatrix.rows;
		double curVal;
		DataPoint curPoint = null;
		SortedObjectComparator c = new SortedObjectComparator();
		SortedObject[] tmp = new SortedObject[numRows];
		
		for (i = 0; i < numRows; i++) {
			curPoint = dataMatrix.data.get(i);
			tmp[i] = new SortedObject(i, curPoint.measures[curDim]);
		}
		
		Arrays.sort(tmp, c);
		ret = tmp;
		curVal = tmp[0].value;
		distinctValues.add(new Double(curVal));
		curCount = 1;
		
		ArrayList<Integer> tmpPointIDs = new ArrayList<Integer>();
		tmpPointIDs.add(new Integer(tmp[0].index));
		for (i = 1; i < numRows; i++) {
			// Equality uses ==, so NaN values never join a run.
			if (tmp[i].value == curVal) {
				++curCount;
				tmpPointIDs.add(new Integer(tmp[i].index));
				// The last run is flushed here on the final row. With a single row the loop never
				// runs, and only distinctValues gets its entry.
				if (i == numRows - 1) {
					distinctValueSupports.add(new Integer(curCount));
					memberPointIDs.add(tmpPointIDs);
				}
			} else {
				// Add to supports
				distinctValueSupports.add(new Integer(curCount));
				memberPointIDs.add(tmpPointIDs);
				
				curVal = tmp[i].value;
				distinctValues.add(new Double(curVal)); //The value of distinct which is differrent from the last value
				
				curCount = 1;
				tmpPointIDs = new ArrayList<Integer>(); //To renew the pointIDs list
				tmpPointIDs.add(new Integer(tmp[i].index));
				if (i == numRows - 1) {
				 	distinctValueSupports.add(new Integer(curCount));
				 	memberPointIDs.add(tmpPointIDs);
				}
			}
		}
		return ret;
	}
	
	
	
	
	//this is the CMI of a second dim
	public static ArrayList<MacroBin> CMIBinning(int secondDim, int MAX_BINS, DataMatrix dataMatrix, ArrayList<MacroBin> candidateMacroBins, double[] cost) throws Exception {
		// Merges adjacent candidate bins of one dimension into 2 to min(MAX_BINS,
		// Constants.MAXMAX) bins, choosing the merge with the lowest weighted CE of secondDim's
		// values inside the bins. dynamicBinningCosts[n][k] holds the best cost for the first n
		// candidates in k bins, dynamicNumPoints[n][k] their point count and dynamicBinnings[n][k]
		// the bins. The chosen bins are returned and their cost goes to cost[0]. With one
		// candidate, or MAX_BINS below 2, the result is a single bin.
		ArrayList<MacroBin> ret = new ArrayList<MacroBin>();
		
		int numTotalMacroBins = candidateMacroBins.size();
		
		@SuppressWarnings("unchecked")
		ArrayList<MacroBin>[][] dynamicBinnings = new ArrayList[numTotalMacroBins + 1][MAX_BINS + 1]; //2D array of Macrobins list, 
		double[][] dynamicBinningCosts = new double[numTotalMacroBins + 1][MAX_BINS + 1];
		int[][] dynamicNumPoints = new int[numTotalMacroBins + 1][MAX_BINS + 1];
		
		MacroBin tmpMergeMacroBin = null;
		MacroBin tmpMergeMacroBinRight = null;
		
		//generate all posible merging
		for (int numFirstMacroBins = 2; numFirstMacroBins <= numTotalMacroBins; numFirstMacroBins++) {
			// Bins followed by partitions: 2
			dynamicBinningCosts[numFirstMacroBins][2] = Double.POSITIVE_INFINITY;
			// Every split point is tried: candidates 0..maxIndex-1 merge into the left bin and
			// maxIndex..numFirstMacroBins-1 into the right. Example: 4 candidates give the splits
			// 1|3, 2|2 and 3|1.
			for (int maxIndex = 1; maxIndex < numFirstMacroBins; maxIndex++) {
				tmpMergeMacroBin = cloneBin(candidateMacroBins.get(0));
				for (int i = 1; i < maxIndex; i++) {
					tmpMergeMacroBin = mergeMacroBins(tmpMergeMacroBin, candidateMacroBins.get(i));
				}
				tmpMergeMacroBinRight = cloneBin(candidateMacroBins.get(maxIndex));
				for (int i = maxIndex + 1; i < numFirstMacroBins; i++) {
					tmpMergeMacroBinRight = mergeMacroBins(tmpMergeMacroBinRight, candidateMacroBins.get(i));
				}
				


				/*--compute the CMI between secondDim and target dim based on two partitions--*/
				int i, c = 0; 
				ArrayList[] dt;
				Integer pid;
				//1. init bid with -1
				for (i = 0; i < dataMatrix.rows; i++) {
					// The bid fields on Constants.RI are shared scratch, so they are reset to -1
					// before every evaluation. A mark left over from an earlier evaluation would
					// put a point into the wrong group, so two evaluations on the same dimension
					// must not overlap.
					Constants.RI[secondDim][i].bid = -1;
				}
				//2. set the bid for the first bin
				for (Iterator<Integer> it = tmpMergeMacroBin.pointIDs.iterator(); it.hasNext();) {
					pid = it.next();
					Constants.RI[secondDim][Constants.IR[secondDim][pid].rank].bid = 0;
				}
				//3. set the bid for the second bin
				for (Iterator<Integer> it = tmpMergeMacroBinRight.pointIDs.iterator(); it.hasNext();) {
					pid = it.next();
					Constants.RI[secondDim][Constants.IR[secondDim][pid].rank].bid = 1;
				}
				//4. construct the 2d array list based on the bid, if there is no, then don't add list in dt
				dt = new ArrayList[2]; //the first is bin0, the second is bin1
				// Entries 0..rows-1 are scanned and only marked ones are kept, so each group's
				// value list comes out in scan order. computeCE is called with hasSorted = true,
				// so this scan order must already be ascending by value.
				for (i = 0; i < dataMatrix.rows; i++) {
					if (Constants.RI[secondDim][i].bid != -1) { //only consider bid is set value
						if (dt[Constants.RI[secondDim][i].bid] == null) {
							dt[Constants.RI[secondDim][i].bid] = new ArrayList<Double>();
						}
						dt[Constants.RI[secondDim][i].bid].add(dataMatrix.data.get(Constants.RI[secondDim][i].index).measures[secondDim]);//add the value to the list
					}			
				}
				//5. conditional CE, just consider the CE of the first bin and the CE of the second bin
				double tmpCost = 0;
				for (i = 0; i < 2; i++) {
					if (dt[i] != null) {
						//conditional on the second dim
						c += dt[i].size();
						// Each group's CE is weighted by its share of the points. Example: groups
						// of 30 and 70 points with CE 0.2 and 0.5 give 0.3*0.2 + 0.7*0.5 = 0.41.
						tmpCost += (dt[i].size() * computeCE( dt[i], true) / (double) (tmpMergeMacroBin.numPoints + tmpMergeMacroBinRight.numPoints) ) ;
					}
				}
				// Every point of both bins must land in exactly one group. A different count means
				// a point was marked twice or not at all, and the evaluation stops.
				if (c != tmpMergeMacroBin.numPoints + tmpMergeMacroBinRight.numPoints) {
					System.out.println(c + " --- " + (tmpMergeMacroBin.numPoints + tmpMergeMacroBinRight.numPoints));
					throw new Exception("not match value");
				}
				/*--------conditional on second dim-------*/

			
				if ( tmpCost < dynamicBinningCosts[numFirstMacroBins][2]  ) {
					dynamicBinningCosts[numFirstMacroBins][2] = tmpCost;
					dynamicNumPoints[numFirstMacroBins][2] = tmpMergeMacroBin.numPoints + tmpMergeMacroBinRight.numPoints; //the total num of points
					
					//6. Add the pair into the candidate bin, there are only two bins during this process
					if (dynamicBinnings[numFirstMacroBins][2] == null) {
						dynamicBinnings[numFirstMacroBins][2] = new ArrayList<MacroBin>();
					} else {
						dynamicBinnings[numFirstMacroBins][2].clear();
					}
					dynamicBinnings[numFirstMacroBins][2].add(tmpMergeMacroBin);
					dynamicBinnings[numFirstMacroBins][2].add(tmpMergeMacroBinRight);
				}
			}
		}
		
		MacroBin optimalNewBin = null;
		for (int numMacroBins = 3; numMacroBins <= MAX_BINS; numMacroBins++) {
			int optimalPosition = 0;
			for (int numFirstMacroBins = numMacroBins; numFirstMacroBins <= numTotalMacroBins; numFirstMacroBins++) {
				dynamicBinningCosts[numFirstMacroBins][numMacroBins] = Double.POSITIVE_INFINITY;
				optimalPosition = -1;
				optimalNewBin = null;
				// Extends the best (numMacroBins-1)-bin split of the first maxIndex candidates
				// with one new bin made of candidates maxIndex..numFirstMacroBins-1. maxIndex
				// starts at numMacroBins-1 because fewer candidates cannot fill numMacroBins-1
				// bins.
				for (int maxIndex = numMacroBins - 1; maxIndex < numFirstMacroBins; maxIndex++) {
					tmpMergeMacroBinRight = cloneBin(candidateMacroBins.get(maxIndex));
					for (int i = maxIndex + 1; i < numFirstMacroBins; i++) {
						tmpMergeMacroBinRight = mergeMacroBins(tmpMergeMacroBinRight, candidateMacroBins.get(i));
					}
					// The earlier point count plus the new bin equals all points of the first
					// numFirstMacroBins candidates.
					int tmpTotalNumPoints = dynamicNumPoints[maxIndex][numMacroBins - 1] + tmpMergeMacroBinRight.numPoints;
					// The earlier cost is rescaled from its own point count to the new total, so
					// the sum stays a point-weighted average. Example: 60 points at cost 0.5 plus
					// a new 40-point bin with CE 1.0 give 0.3 + 0.4 = 0.7.
					double tmpCost = ((dynamicNumPoints[maxIndex][numMacroBins - 1] * dynamicBinningCosts[maxIndex][numMacroBins - 1]) / (double)tmpTotalNumPoints);
					

					/*-------compute the Weigthed average CE of two bins----*/
					//due to conditional MI, there is no need to compute the conditional CE, just compute the CE of the new bin
					int i;
					ArrayList<Double> dt = new ArrayList<Double>();
					Integer pid;
					//1. init bid with -1
					for (i = 0; i < dataMatrix.rows; i++) {
						Constants.RI[secondDim][i].bid = -1;
					}
					//2. set the bid for the new bin
					for (Iterator<Integer> it = tmpMergeMacroBinRight.pointIDs.iterator(); it.hasNext();) {
						pid = it.next();
						Constants.RI[secondDim][Constants.IR[secondDim][pid].rank].bid = 0;
					}
					//3. collect the values of the marked points in rank order
					for (i = 0; i < dataMatrix.rows; i++) {
						if (Constants.RI[secondDim][i].bid != -1) { //only consider bid is set value
							dt.add(dataMatrix.data.get(Constants.RI[secondDim][i].index).measures[secondDim]);//add the value to the list
						}			
					}
					//4. weighted CE of the new bin
					tmpCost += dt.size() * computeCE(dt, true) / (double) tmpTotalNumPoints;
						
					if (dt.size() != tmpMergeMacroBinRight.numPoints) {
						System.out.println(dt.size() + " --- " + tmpMergeMacroBinRight.numPoints);
						throw new Exception("not match value");
					}
					/*-----end of computing-------*/
					
				
					//Choose the one with the minimal new C by add "tmpMergeMacroBinRight" in the original bins
					if (tmpCost < dynamicBinningCosts[numFirstMacroBins][numMacroBins]) {
						dynamicBinningCosts[numFirstMacroBins][numMacroBins] = tmpCost;
						dynamicNumPoints[numFirstMacroBins][numMacroBins] = tmpTotalNumPoints;
						optimalPosition = maxIndex;
						optimalNewBin = tmpMergeMacroBinRight;
					}
				}
				
				//Add the new bin into the original bins
				dynamicBinnings[numFirstMacroBins][numMacroBins] = new ArrayList<MacroBin>();
				for (int i = 0; i < numMacroBins - 1; i++) {
					// The prefix bins are cloned, so each table entry owns its own bin objects and
					// the returned bins share none with other entries.
					tmpMergeMacroBin = cloneBin(dynamicBinnings[optimalPosition][numMacroBins-1].get(i));
					dynamicBinnings[numFirstMacroBins][numMacroBins].add(tmpMergeMacroBin);
				}
				dynamicBinnings[numFirstMacroBins][numMacroBins].add(optimalNewBin);
			}
		}
		
		
		/*----------- Got all number of bins, we need to derive the minimal one ---------*/
		double minCost = Double.POSITIVE_INFINITY;
		int minNumMacroBins = -1;
		// Only bin counts within both MAX_BINS and Constants.MAXMAX are compared. The strict
		// comparison keeps the smaller count on a tie.
		for (int numMacroBins = 2; numMacroBins <= MAX_BINS && numMacroBins <= Constants.MAXMAX; numMacroBins++) {
			if (dynamicBinningCosts[numTotalMacroBins][numMacroBins] < minCost) {
				minCost = dynamicBinningCosts[numTotalMacroBins][numMacroBins];
				minNumMacroBins = numMacroBins;
			}
		}
		
		// Below two bins no table entry is filled, so all candidates form one bin, whose cost is
		// the CE of the whole of secondDim.
		if (minNumMacroBins == -1) {
			tmpMergeMacroBin = cloneBin(candidateMacroBins.get(0));
			for (int i = 1; i < numTotalMacroBins; i++) {
				tmpMergeMacroBin = mergeMacroBins(tmpMergeMacroBin, candidateMacroBins.get(i));
			}
			ret.add(tmpMergeMacroBin);
			cost[0] = Constants.CRES[secondDim];
			return ret;
		}
		
		for (int i = 0; i < minNumMacroBins; i++) {
			ret.add(dynamicBinnings[numTotalMacroBins][minNumMacroBins].get(i));
		}
		
		cost[0] = dynamicBinningCosts[numTotalMacroBins][minNumMacroBins];
		return ret;
	}
	
	
	
	//selecting the next dimension
	public static ArrayList<MacroBin> MMICBinning(int curDimFront, int curDimBack, int MAX_BINS,
			DataMatrix dataMatrix, ArrayList<Integer> processedDims, ArrayList<MacroBin>[] existingMacroBins, 
			ArrayList<MacroBin> candidateMacroBins, ArrayList<ArrayList<Integer>> cells, 
			ArrayList<ArrayList<Integer>> cellPointIDs, int[][] discreteData, double[] cost) throws Exception {
		/*--------------Entropy binnning--------*/
		ArrayList<MacroBin> ret = new ArrayList<MacroBin>();
		// Works like CMIBinning, but the CE of curDimFront is taken inside each cell formed by the
		// processed dimensions, crossed with the new bins of curDimBack. The result is a binning
		// of curDimBack, and its cost goes to cost[0]. Needs at least one cell. With one candidate,
		// or MAX_BINS below 2, the result is a single bin.
		int i;
	
		int[] pointToCell = new int[dataMatrix.rows];
		int incr = 0;
		//map each pointID to the index of the cell containing it
		for (ArrayList<Integer> cell : cellPointIDs) {
			for (Integer pid : cell) {
				// Each point must sit in exactly one cell. A point left out keeps index 0 and is
				// grouped with the first cell.
				pointToCell[pid] = incr;
			}
			incr++;
		}
		int numProcessedDims = processedDims.size();
		int[] procDims = new int[numProcessedDims]; //previous dims
		for (i = 0; i < numProcessedDims; i++) {
			procDims[i] = processedDims.get(i).intValue();
		}
		
	
		int numTotalMacroBins = candidateMacroBins.size();
		@SuppressWarnings("unchecked")
		ArrayList<MacroBin>[][] dynamicBinnings = new ArrayList[numTotalMacroBins + 1][MAX_BINS + 1]; //2D array of Macrobins list, 
		double[][] dynamicBinningCosts = new double[numTotalMacroBins + 1][MAX_BINS + 1];
		int[][] dynamicNumPoints = new int[numTotalMacroBins + 1][MAX_BINS + 1];
		
		MacroBin tmpMergeMacroBin = null;
		MacroBin tmpMergeMacroBinRight = null;
		ArrayList<MacroBin> tmpMacroBins = new ArrayList<MacroBin>();
		ArrayList<Integer> pointIDs = new ArrayList<Integer>();
		
	
		
		//generate all possible merging (two-bins)
		for (int numFirstMacroBins = 2; numFirstMacroBins <= numTotalMacroBins; numFirstMacroBins++) {
			dynamicBinningCosts[numFirstMacroBins][2] = Double.POSITIVE_INFINITY;
			pointIDs.clear();
			//traverse bin
			for (int maxIndex = 1; maxIndex < numFirstMacroBins; maxIndex++) {//the split position, thus the start position is 1
				tmpMacroBins.clear();
				tmpMergeMacroBin = cloneBin(candidateMacroBins.get(0));//starting from the first bin
				for (i = 1; i < maxIndex; i++) { //merge other bins until to maxIndex
					tmpMergeMacroBin = mergeMacroBins(tmpMergeMacroBin, candidateMacroBins.get(i));
				}
				tmpMergeMacroBinRight = cloneBin(candidateMacroBins.get(maxIndex));//the right bin starts from maxIndex
				for (i = maxIndex + 1; i < numFirstMacroBins; i++) { //merge the other bins after maxIndex up to numFirstMacroBins
					tmpMergeMacroBinRight = mergeMacroBins(tmpMergeMacroBinRight, candidateMacroBins.get(i));
				}
				if (maxIndex == 1) {
					for (i = 0; i < tmpMergeMacroBin.numPoints; i++) {
						pointIDs.add(new Integer(tmpMergeMacroBin.pointIDs.get(i)));
					}
					for (i = 0; i < tmpMergeMacroBinRight.numPoints; i++) {
						pointIDs.add(new Integer(tmpMergeMacroBinRight.pointIDs.get(i)));
					}
				}

				
				// tmpMacroBins holds only this split's two bins. computeCorrelation scores
				// curDimFront inside every bin and cell group, weighted over all points of the
				// first numFirstMacroBins candidates.
				tmpMacroBins.add(tmpMergeMacroBin);
				tmpMacroBins.add(tmpMergeMacroBinRight);
				/*----------cost of adding the selected dim------------*/
				//numPoints is the point of the selected dims
				double tmpCost = computeCorrelation(dataMatrix, procDims, discreteData, 
						curDimFront, tmpMacroBins, tmpMergeMacroBin.numPoints + tmpMergeMacroBinRight.numPoints, 
						dataMatrix.rows, cells, cellPointIDs, pointToCell);
				/*----------cost of adding the selected dim------------*/

				if (tmpCost < dynamicBinningCosts[numFirstMacroBins][2] ) {
					dynamicBinningCosts[numFirstMacroBins][2] = tmpCost;
					dynamicNumPoints[numFirstMacroBins][2] = tmpMergeMacroBin.numPoints + tmpMergeMacroBinRight.numPoints;
					
					if (dynamicBinnings[numFirstMacroBins][2] == null) {
						dynamicBinnings[numFirstMacroBins][2] = new ArrayList<MacroBin>();
					} else {
						dynamicBinnings[numFirstMacroBins][2].clear(); //record only the best pair
					}
					dynamicBinnings[numFirstMacroBins][2].add(tmpMergeMacroBin);
					dynamicBinnings[numFirstMacroBins][2].add(tmpMergeMacroBinRight);
				}
			}
		}
		
		for (int numFirstMacroBins = 2; numFirstMacroBins <= numTotalMacroBins; numFirstMacroBins++) {
			// Costs within Constants.MAX_ERROR of zero, and negative costs, are set to 0. This keeps
			// the two-bin base of the table non-negative before the larger bin counts build on it.
			if (Math.abs(dynamicBinningCosts[numFirstMacroBins][2]) < Constants.MAX_ERROR) {
				dynamicBinningCosts[numFirstMacroBins][2] = 0;
			}
			if (dynamicBinningCosts[numFirstMacroBins][2] < 0) {
				dynamicBinningCosts[numFirstMacroBins][2] = 0;
			}
		}
		
		MacroBin optimalNewBin = null;
		for (int numMacroBins = 3; numMacroBins <= MAX_BINS; numMacroBins++) {
			int optimalPosition = 0;
			for (int numFirstMacroBins = numMacroBins; numFirstMacroBins <= numTotalMacroBins; numFirstMacroBins++) {
				dynamicBinningCosts[numFirstMacroBins][numMacroBins] = Double.POSITIVE_INFINITY;
				optimalPosition = -1;
				optimalNewBin = null;
				for (int maxIndex = numMacroBins - 1; maxIndex < numFirstMacroBins; maxIndex++) {
					tmpMergeMacroBinRight = cloneBin(candidateMacroBins.get(maxIndex));
					for (i = maxIndex + 1; i < numFirstMacroBins; i++) {
						tmpMergeMacroBinRight = mergeMacroBins(tmpMergeMacroBinRight, candidateMacroBins.get(i));
					}
					
					// Same weighting as in CMIBinning: the earlier cost is rescaled to the new
					// total before the new bin's share is added.
					int tmpTotalNumPoints = dynamicNumPoints[maxIndex][numMacroBins - 1] + tmpMergeMacroBinRight.numPoints;
					double tmpCost = ((dynamicNumPoints[maxIndex][numMacroBins - 1] * dynamicBinningCosts[maxIndex][numMacroBins - 1]) / (double) tmpTotalNumPoints)
											;
				
					//compute the conditional entropy of curDimFront within each cell for the new bin

					/*------- reduiced to two dims compute ---*/
					int k, c= 0;
					double ce = 0.0;
					ArrayList[] dt;
					Integer pid;
					//1. init bid with -1
					for (k = 0; k < dataMatrix.rows; k++) {
						Constants.RI[curDimFront][k].bid = -1;
					}
					//2. set the bid of each point of the new bin to its cell
					for (Iterator<Integer> it = tmpMergeMacroBinRight.pointIDs.iterator(); it.hasNext();) {
						pid = it.next();
						// The new bin's points are grouped by the cell they fall in, so
						// curDimFront is conditioned on the processed dimensions only within this
						// bin.
						Constants.RI[curDimFront][Constants.IR[curDimFront][pid].rank].bid = pointToCell[pid];
					}
					//3. construct the 2d array list based on the bid, if there is no, then don't add list in dt
					dt = new ArrayList[cellPointIDs.size()]; //one list per cell
					for (k = 0; k < dataMatrix.rows; k++) {
						if (Constants.RI[curDimFront][k].bid != -1) { //only consider bid is set value
							if (dt[Constants.RI[curDimFront][k].bid] == null) {
								dt[Constants.RI[curDimFront][k].bid] = new ArrayList<Double>();
							}
							dt[Constants.RI[curDimFront][k].bid].add(dataMatrix.data.get(Constants.RI[curDimFront][k].index).measures[curDimFront]);//add the value to the list
						}			
					}
					//4. conditional CE, weighted over the cells
					for (k = 0; k < cellPointIDs.size(); k++) {
						if (dt[k] != null) {
							c += dt[k].size();
							// Weights here are cell shares within the new bin. The next step
							// scales them by the bin's share of all points, so each group adds
							// size × CE / tmpTotalNumPoints.
							ce += dt[k].size() * computeCE( dt[k], true) / (double) (tmpMergeMacroBinRight.numPoints) ;
						}
					}
										

					tmpCost += ((tmpMergeMacroBinRight.numPoints * ce) / (double) tmpTotalNumPoints);//conditional entropy
					/*-----end of computing-------*/
					if (c != tmpMergeMacroBinRight.numPoints) {
						System.out.println(c + " --- " + tmpMergeMacroBinRight.numPoints);
						throw new Exception("not match value");
					}
					
					
					if (tmpCost < dynamicBinningCosts[numFirstMacroBins][numMacroBins]) {
						dynamicBinningCosts[numFirstMacroBins][numMacroBins] = tmpCost;
						dynamicNumPoints[numFirstMacroBins][numMacroBins] = tmpTotalNumPoints;
						optimalPosition = maxIndex;
						optimalNewBin = tmpMergeMacroBinRight;
					}
				}
				dynamicBinnings[numFirstMacroBins][numMacroBins] = new ArrayList<MacroBin>();
				for (i = 0; i < numMacroBins - 1; i++) {
					tmpMergeMacroBin = cloneBin(dynamicBinnings[optimalPosition][numMacroBins - 1].get(i));
					dynamicBinnings[numFirstMacroBins][numMacroBins].add(tmpMergeMacroBin);
				}
				dynamicBinnings[numFirstMacroBins][numMacroBins].add(optimalNewBin);
			}
		}
		
		
		/*----------- Got all number of bins, we need to derive the minimal one ---------*/
		double minCost = Double.POSITIVE_INFINITY;
		int minNumMacroBins = -1;
		for (int numMacroBins = 2; numMacroBins <= MAX_BINS && numMacroBins <= Constants.MAXMAX; numMacroBins++) {
			if (dynamicBinningCosts[numTotalMacroBins][numMacroBins] < minCost) {
				minCost = dynamicBinningCosts[numTotalMacroBins][numMacroBins];
				minNumMacroBins = numMacroBins;
			}
		}
		
		// Below two bins no table entry is filled, so all candidates form one bin.
		if (minNumMacroBins == -1) {
			tmpMergeMacroBin = cloneBin(candidateMacroBins.get(0));
			for (i = 1; i < numTotalMacroBins; i++) {
				tmpMergeMacroBin = mergeMacroBins(tmpMergeMacroBin, candidateMacroBins.get(i));
			}
			ret.add(tmpMergeMacroBin);
			cost[0] = computeCorrelation(dataMatrix, procDims, discreteData, curDimFront, ret,
					tmpMergeMacroBin.numPoints, dataMatrix.rows, cells, cellPointIDs, pointToCell);
			return ret;
		}
		
		for (i = 0; i < minNumMacroBins; i++){
			ret.add(dynamicBinnings[numTotalMacroBins][minNumMacroBins].get(i));
		}
		
		cost[0] = dynamicBinningCosts[numTotalMacroBins][minNumMacroBins];
		return ret;
	}
	
	
	
	
	public static double computeCorrelation(DataMatrix dataMatrix, int[] procDims, int[][] discreteData, int curDimFront, 
			ArrayList<MacroBin> bins, int numPointsSoFar, int N, ArrayList<ArrayList<Integer>> cells, 
			ArrayList<ArrayList<Integer>> cellPointIDs, int[] pointToCell) throws Exception {
		// Point-weighted CE of curDimFront over every (bin, cell) group. numPointsSoFar must equal
		// the number of points in bins, or the method throws.
		double ret = 0.0;
		
		/*-----------pointwise computing the correlation --------*/
		Integer pid;
		double[] ce = new double[bins.size()*cellPointIDs.size()];
		ArrayList[] dt = new ArrayList[bins.size()*cellPointIDs.size()];
		for (int i = 0; i < dataMatrix.rows; i++) {
			Constants.RI[curDimFront][i].bid = -1;
		}
		
		for (int i = 0; i < bins.size(); i++) {//each bin
			MacroBin tmpBin = bins.get(i);
			//traverse points in this bin				
			for (Iterator<Integer> it = tmpBin.pointIDs.iterator(); it.hasNext();) {
				pid = it.next();
				// Packs bin i and the cell index into one group index. Example: with 3 cells, bin
				// 1 and cell 2 give 1*3 + 2 = 5.
				Constants.RI[curDimFront][Constants.IR[curDimFront][pid].rank].bid = i*cellPointIDs.size() + pointToCell[pid];
			}
		}
	

		int c = 0;
		for (int i = 0; i < dataMatrix.rows; i++) {
			if (Constants.RI[curDimFront][i].bid != -1) { 
				if (dt[Constants.RI[curDimFront][i].bid] == null) {
					dt[Constants.RI[curDimFront][i].bid] = new ArrayList<Double>();
				}
				dt[Constants.RI[curDimFront][i].bid].add(dataMatrix.data.get(Constants.RI[curDimFront][i].index).measures[curDimFront]);//add the value to the list
			}
			
			//computed the conditional MI based on the CE, supposd there are y1,y2, y3, y4 in one bins
			//conditional MI = weighted CE of (y1), (y2), (y3) and (y4)
		}
		for (int i = 0; i < bins.size()*cellPointIDs.size(); i++) {
			if (dt[i] != null) {
				//conditional on the second dim
				c += dt[i].size();
				ce[i] = (dt[i].size() * computeCE( dt[i], true) / (double) numPointsSoFar);
				ret += ce[i];
			}
		}
		if (c != numPointsSoFar) {
			System.out.println(c + " --- " + numPointsSoFar);
			throw new Exception("not match value");
		}
		
		
		return ret;
	}
	
	
		
	public static ArrayList<MacroBin> convertMicroToMacroBins(ArrayList<MicroBin> initialMicroBins) {
		// Copies each micro bin's bounds and point IDs, in order, into a new macro bin, and sets
		// numPoints from the list size.
		ArrayList<MacroBin> ret = new ArrayList<MacroBin>();
		int i, j, numMicroBins = initialMicroBins.size(), pointID;
		MacroBin tmpMacroBin = null;
		MicroBin tmpMicroBin = null;
		
		//The loop initializes macro bins with all the information from the micro bins
		for (i = 0; i < numMicroBins; i++) {
			tmpMicroBin = initialMicroBins.get(i);
			tmpMacroBin =  new MacroBin(tmpMicroBin.lowerBound, tmpMicroBin.upperBound);
			tmpMacroBin.numPoints = tmpMicroBin.pointIDs.size();
			for (j = 0; j < tmpMacroBin.numPoints; j++) {
				pointID = tmpMicroBin.pointIDs.get(j).intValue(); //information has linked from micro bins to macro bins
				tmpMacroBin.pointIDs.add(new Integer(pointID)); 
			}
			ret.add(tmpMacroBin);
		}
		
		return ret;
	}
	
	
	
	/**
	 * Copies the bounds and point list into a new bin. Throws when numPoints disagrees with the
	 * list size.
	 */
	public static MacroBin cloneBin(MacroBin a) throws Exception {
		MacroBin ret = new MacroBin(a.lowerBound, a.upperBound);
		if (a.numPoints != a.pointIDs.size()) throw new Exception("mismatch!");
		
		ret.numPoints = a.numPoints;
		for (int i = 0; i < a.numPoints; i++) {
			ret.pointIDs.add(new Integer(a.pointIDs.get(i)));
		}
		return ret;
	}
	
	
	
	
	/**
	 * Joins two adjacent bins into one bin spanning a.lowerBound to b.upperBound, with a's points
	 * first and b's after.
	 */
	public static MacroBin mergeMacroBins(MacroBin a, MacroBin b) throws Exception {
		int i;
		if (a.numPoints != a.pointIDs.size()) throw new Exception("mismatch!");
		if (b.numPoints != b.pointIDs.size()) throw new Exception("mismatch!");
		// Bins must be passed in ascending order: a's lower bound may not lie above b's upper
		// bound. Touching or equal bounds are accepted.
		if (a.lowerBound > b.upperBound) {
			throw new Exception("Invalid bin merge");//a must be earlier or in equal order with b
		}
		
		MacroBin ret = new MacroBin(a.lowerBound, b.upperBound);
		ret.numPoints = a.numPoints + b.numPoints;
		// The result takes over a's list instead of copying it, so a's list grows too and
		// a.numPoints no longer matches it. Callers pass a fresh clone or an earlier merge result
		// as a, which leaves the candidate bins unchanged.
		ret.pointIDs = a.pointIDs;
		for (i = 0; i < b.numPoints; i++) { //b should at the end when in comparision with a
			ret.pointIDs.add(new Integer(b.pointIDs.get(i)));
		}
		
		return ret;
	}
	
	
	public static ArrayList<MicroBin> findEqualFrequencyBinning(int curDim, 
			DataMatrix dataMatrix, int numDesiredBins, SortedObject[] tmp) {
		// Cuts the sorted points into runs by position. binCount = floor(numRows / bins), and the
		// last bin takes the remainder. Example: 10 rows and 3 bins give ranks 0-2, 3-5 and 6-9.
		// Equal values can end up in different bins.
		ArrayList<MicroBin> ret = new ArrayList<MicroBin>();
		int i, j, numRows = dataMatrix.rows;
		MicroBin tmpBin = null;
		
		
		int lowerIndex, upperIndex, totalNumBins = numDesiredBins;
		// Never more bins than rows, so each bin gets at least one point.
		if (numDesiredBins > numRows) {
			totalNumBins = numRows;
		}
		
		int binCount = (int)(Math.floor(numRows * 1.0 / totalNumBins));
		
		for (i = 0; i < totalNumBins; i++) {
			//equi-depth binning and the bins are sorted based on the value in the order
			lowerIndex = i * binCount;
			if (i < totalNumBins - 1) {
				upperIndex = (i + 1) * binCount - 1; 
			} else { //last bin takes the remaining points
				upperIndex = numRows - 1;
			}
			
			if (i == 0) {
				//the first bin's lower bound lies below the smallest value
				tmpBin = new MicroBin(tmp[lowerIndex].value - 1, tmp[upperIndex].value); 
			} else {
				tmpBin = new MicroBin(tmp[lowerIndex].value, tmp[upperIndex].value);
			}	
			tmpBin.pointIDs.add(new Integer(tmp[lowerIndex].index));
			for (j = lowerIndex + 1; j <= upperIndex; j++) {
				tmpBin.pointIDs.add(new Integer(tmp[j].index));
			}
			ret.add(tmpBin);
		}
		
		return ret;
	}
	
	
	
	
	public static ArrayList<MicroBin> findEqualFrequencyBinning(int curDim, 
			DataMatrix dataMatrix, int numDesiredBins, SortedObject[] tmp,
			ArrayList<Double> distinctValues, ArrayList<Integer> distinctValueSupports,
			ArrayList<ArrayList<Integer>> memberPointIDs) throws Exception {
		// Builds bins of near-equal point counts from whole distinct values, so equal values never
		// split across bins. The number of bins made can differ from numDesiredBins. Throws if the
		// bins do not hold exactly numRows points.
		ArrayList<MicroBin> ret = new ArrayList<MicroBin>();
		int i, numRows = dataMatrix.rows;
		MicroBin tmpBin = null;
		int totalNumBins = numDesiredBins;
		
		if (numDesiredBins > numRows) {
			totalNumBins = numRows;
		}
		
		//the aim for us to use
		int desiredBinSize = (int)(Math.floor(numRows * 1.0 / (totalNumBins)));
		int curDistinctVal = 0, curBinIndex = 1; 
		
		int[] indices = new int[distinctValues.size()]; //index array based on the number of distinctive values
		/*----assign the index for each value based on curval and curBinIndex----*/
		i = 1;
		int count;
		
		for (curDistinctVal = 0; curDistinctVal < indices.length; curDistinctVal++) {
			count = 0;
			// Entries not yet assigned are still 0 and bin indices start at 1, so only values
			// already placed in the current bin are counted.
			for (int j = 0; j < indices.length; j++) {
				if (indices[j] == curBinIndex) {
					count += distinctValueSupports.get(j);
				}
			}
			// A new bin starts when the current one is non-empty and adding this value's points
			// would not bring it closer to the target. Example: 10 rows, 3 bins, supports 4,1,1,4
			// and target 3. Bin 1 takes the 4. Adding 1 moves away from the target, so bin 2
			// starts with target 6/2 = 3 and takes 1 and 1. Adding 4 to 2 moves away, so bin 3
			// takes the last 4.
			if (count != 0 && (Math.abs(count + distinctValueSupports.get(curDistinctVal) - desiredBinSize) >= 
					Math.abs(count - desiredBinSize)) ) {
				//if add the curDistVal to the bin exceeds the desiredBInSize, then jump to the next bin
				++curBinIndex;
				// i is the 1-based rank of the next unassigned point, so numRows - i + 1 points
				// remain to share among the bins still open.
				desiredBinSize = (int)((numRows - i + 1) * 1.0) / (totalNumBins - curBinIndex + 1);
			}
			indices[curDistinctVal] = curBinIndex;
			i += distinctValueSupports.get(curDistinctVal);
		}
		System.out.println("curBinIndex = " + curBinIndex);
		
		/*-----process the bins and select the condidate macro bins--*/
		curBinIndex = 1;
		int newDistinctVal;
		curDistinctVal = 0;
		// Based on the previous work, we can set the bin information
		while (curDistinctVal < indices.length) {
			// Get to the end of the current bin
			for (i = curDistinctVal + 1; (i < indices.length) && (indices[i] == curBinIndex); i++);
			// i now points past the last value of the current bin. Consecutive values with the
			// same index form one bin.
			newDistinctVal = i; //the time when meting the new differet value
			
			// Bounds are the smallest and largest distinct value in the bin, so neighbouring bins
			// never share a bound value.
			tmpBin = new MicroBin(distinctValues.get(curDistinctVal).doubleValue(),
					distinctValues.get(newDistinctVal-1).doubleValue());
			for (i = curDistinctVal; i < newDistinctVal; i++) {
				for (Integer val : memberPointIDs.get(i)) {
					tmpBin.pointIDs.add(val); //links original points ids with new bins
				}
			}
			ret.add(tmpBin); //add the bin into the bins list
			curDistinctVal = newDistinctVal; //skip directly to the new bins
			++curBinIndex;
		}
		
		
		int count1 = 0;
		for (MicroBin bin : ret) {
			count1 += bin.pointIDs.size();
		}
		if (count1 != numRows)
			throw new Exception("some point is missing!");
		
		
		System.out.println("number of initial bins = " + ret.size());
		return ret;
	}
	
	
	
	
	public static ArrayList<MicroBin> constructAllBins(DataMatrix dataMatrix, ArrayList<Double> distinctValues,
			ArrayList<Integer> distinctValueSupports, ArrayList<ArrayList<Integer>> memberPointIDs) {
		// Makes one bin per distinct value, bounded by the previous distinct value and its own.
		// The first bin's lower bound is its value minus 1. The three lists must be index-aligned,
		// as getDistinctValues builds them.
		ArrayList<MicroBin> ret = new ArrayList<MicroBin>();
		MicroBin tmpBin = null;
		
		int i, totalNumBins = distinctValues.size();
		for (i = 0; i < totalNumBins; i++) {
			if (i == 0) {
				tmpBin = new MicroBin(distinctValues.get(i).doubleValue() - 1.0, distinctValues.get(i).doubleValue());
			} else {
				tmpBin = new MicroBin(distinctValues.get(i - 1).doubleValue(), distinctValues.get(i).doubleValue());
			}	
			int n = memberPointIDs.get(i).size();
			for (int pid = 0; pid < n; pid++) {
				tmpBin.pointIDs.add(new Integer(memberPointIDs.get(i).get(pid)));
			}
			ret.add(tmpBin);
		}
		return ret;
	}
	
	
	/**
	 * Returns minus the sum of gap × F × log F over consecutive sorted values, with F = (i+1)/n
	 * the share at or below vals[i] and logs taken in Constants.LOG_BASE. F lies in (0,1), so the
	 * result is never negative. Fewer than two values give 0. With hasSorted false, the caller's
	 * array is sorted in place. Example in base 2: {0,1} gives 0.5, and {0,0,3} gives 3 × 2/3 ×
	 * 0.585 ≈ 1.17.
	 */
	public static double computeCE(double[] vals, boolean hasSorted) {
		if (vals.length <= 1) return 0.0;
		
		int i, num_items = vals.length;
		
		if ( !hasSorted ) {
			Arrays.sort(vals);
		}
		
		double cre = 0.0, logBase = Math.log(Constants.LOG_BASE);
		for (i = 0; i < num_items - 1; i++) {
			// Equal neighbours would add nothing, so skipping them only saves the log.
			if (vals[i + 1] != vals[i]) {
				cre += (vals[i + 1] - vals[i]) * ((i + 1) / (1.0 * num_items)) * 
						Math.log((i + 1) / (1.0 * num_items)) / logBase;
			}
		}
		
		return -cre;
	}
	
	
	/**
	 * Same shape, using the share above vals[i], (n-i-1)/n. That share stays at least 1/n inside
	 * the loop, so log never sees zero. This overload always uses base 2, while the list overload
	 * uses Constants.LOG_BASE.
	 */
	public static double computeCRE(double[] vals, boolean hasSorted) {
		if (vals.length <= 1) return 0.0;
		
		int i, num_items = vals.length;
		
		if ( !hasSorted ) {
			Arrays.sort(vals);
		}
		
		double cre = 0.0, logBase = Math.log(2);
		for (i = 0; i < num_items - 1; i++) {
			cre += (vals[i + 1] - vals[i]) * ((num_items - i - 1) / (1.0 * num_items)) * 
					Math.log((num_items - i - 1) / (1.0 * num_items)) / logBase;
		}
		
		return -cre;
	}
	

	
	
	
	/**
	 * List overload. Values are copied into a new array, so sorting never reorders the caller's
	 * list.
	 */
	public static double computeCE(ArrayList<Double> arr, boolean hasSorted) {
		if (arr.size() <= 1) return 0.0;
		
		int i, num_items = arr.size();
		double[] vals = new double[num_items];
		for (i = 0; i < num_items; i++) {
			vals[i] = arr.get(i).doubleValue();
		}
		
		if (!hasSorted) {
			Arrays.sort(vals);
		}
		
		double cre = 0.0, logBase = Math.log(Constants.LOG_BASE);
		for (i = 0; i < num_items - 1; i++) {
			if (vals[i + 1] != vals[i]) {
				cre += (vals[i + 1] - vals[i]) * ((i + 1) / (1.0 * num_items)) * 
						Math.log((i + 1) / (1.0 * num_items)) / logBase;
			}
		}
		
		return -cre;
	}
	
	
	public static double computeCRE(ArrayList<Double> arr, boolean hasSorted) {
		if (arr.size() <= 1) return 0.0;
		
		int i, num_items = arr.size();
		double[] vals = new double[num_items];
		for (i = 0; i < num_items; i++) {
			vals[i] = arr.get(i).doubleValue();
		}
		
		if (!hasSorted) {
			Arrays.sort(vals);
		}
		
		double cre = 0.0, logBase = Math.log(Constants.LOG_BASE);
		for (i = 0; i < num_items - 1; i++) {
			if (vals[i + 1] != vals[i]) {
				cre += (vals[i + 1] - vals[i]) * ((num_items - i - 1) / (1.0 * num_items)) * 
						Math.log((num_items - i - 1) / (1.0 * num_items)) / logBase;
			}
		}
		
		return -cre;
	}
}
