/*
 * Discretizes a numeric column y into bins that are contiguous in sorted order, choosing them to
 * minimise the conditional entropy of a categorical column x, and folds those bins into a grid of
 * cells. discretizeDataPairsSingle drives the pipeline: getDistinctValues sorts and groups y, and
 * constructAllBins or findEqualFrequencyBinning builds fine initial bins. convertMicroToMacroBins
 * turns those into merge candidates, CMIBinning merges neighbours by dynamic programming, and
 * updateCells intersects the result with the existing cells. Results come back through mutable
 * arguments: cells and cellPointIDs are rewritten in place, and score is a one-element
 * accumulator. computeEntropy and computeCE supply the discrete and cumulative entropies that the
 * scores are built from.
 */
import java.util.ArrayList;
import java.util.Arrays;

public class BinningCat
{
    /**
     * Requires x and y to be aligned by point index, and cells and cellPointIDs to be parallel
     * lists describing the cube built so far. Both lists are replaced by their intersection with
     * the new bins, and score[0] is replaced by the normalised score.
     */
    public static void discretizeDataPairsSingle(String[] x, double[] y, double entropy, double CRES, double MAXCE, ArrayList<ArrayList<Integer>> cells, ArrayList<ArrayList<Integer>> cellPointIDs, double[] score)
    throws Exception
    {
        /* 1. Initialize bins */

        double logX = Math.log(cells.size())/Math.log(2.0);
        // With the defaults, n = 1000 points gives 1000^0.3 ≈ 7.94, so B = 7, which the MAXMAX cap
        // of 5 then lowers to 5.
        int B = (int) Math.pow(y.length, Constants.ALPHA);   // number of bins used to discretize a continuous variable
        B = Math.min(B, Constants.MAXMAX);

        int INIT_BIN_COUNT = 0;
        // Integer.MAX_VALUE in CLUMPS means no limit and is carried as a sentinel instead of being
        // multiplied, which would overflow; with the defaults the count is 10 * 5 = 50.
        if (Constants.CLUMPS==Integer.MAX_VALUE)
            INIT_BIN_COUNT = Integer.MAX_VALUE;
        else
            INIT_BIN_COUNT = Constants.CLUMPS*B;
        System.out.println("INIT_BIN_COUNT = "+INIT_BIN_COUNT);

	    /* find distinct values */
        ArrayList<Double> distinctValues = new ArrayList<Double>();  // ordered distinct values
        ArrayList<Integer> distinctValueSupports = new ArrayList<Integer>();  // supports of ordered distinct values
        ArrayList<ArrayList<Integer>> memberPointIDs = new ArrayList<ArrayList<Integer>>(); // set of point ids corresponding to each distinct value

        ArrayList<MacroBin> candidateMacroBins = null;
        ArrayList<MicroBin> initialMicroBins = null;

        // Fills the three lists in parallel, one entry per distinct y value; the returned sorted
        // array is only needed by the equal-frequency path.
        SortedObject[] sos = getDistinctValues(y, distinctValues, distinctValueSupports, memberPointIDs);

        if (INIT_BIN_COUNT==Integer.MAX_VALUE) //infinity
        {
            initialMicroBins = constructAllBins(y, distinctValues, distinctValueSupports, memberPointIDs);
        }
        else {
            initialMicroBins = findEqualFrequencyBinning(y, INIT_BIN_COUNT, sos, distinctValues, distinctValueSupports, memberPointIDs);
        }

        System.out.println("initialMicroBins = "+initialMicroBins.size());
        candidateMacroBins = convertMicroToMacroBins(initialMicroBins);

        /* 2. CMI-based Bin reduction */
        double[] cost = new double[1];
        score[0] = score[0] + CRES;
        // Capping the bin count at the number of candidates keeps CMIBinning from reading table
        // entries for more groups than candidates; those entries are never filled and hold the
        // default cost 0.
        ArrayList<MacroBin> bins = CMIBinning(Math.min(B, candidateMacroBins.size()), x,
                candidateMacroBins, cost);

        // cost is the weighted entropy of x inside the bins, so a value below 0 or above the
        // entropy passed in aborts the run.
        if (cost[0] < 0 || cost[0] > entropy) // error
        {
            throw new Exception("wrong computation!");
        }

        // logY uses the final bin count, while logX was taken from cells before updateCells
        // rewrites that list, so this ordering matters.
        double logY = Math.log(bins.size())/Math.log(2.0);
        score[0] = score[0]+cost[0];

        updateCells(bins,cells,cellPointIDs);

        double jointEntropy = 0;
        int count = 0;
        for (ArrayList<Integer> cellPoint: cellPointIDs)
        {
            // Each cell adds -p log2 p, where p is its share of all points.
            jointEntropy = jointEntropy - cellPoint.size()*1.0/y.length*Math.log(cellPoint.size()*1.0/y.length)/Math.log(2.0);
            count += cellPoint.size();   // in order to test mismatch
        }

        // The cells must account for every row, so their sizes have to add up to y.length.
        if (count!=y.length)
            throw new Exception("mismatch!");
        // Example: if score + CRES + cost is 3, MAXCE is 4, there was one old cell (logX = 0),
        // there are 4 new bins (logY = 2) and the joint entropy is 1.5, the score becomes 3/4 +
        // 1.5/2 = 1.5.
        score[0] = score[0]/(MAXCE+logX)+jointEntropy/(logX+logY);

        System.out.println("final bins = "+bins.size());
    }

    /**
     * Scores a binning given as lists of point IDs by the cumulative entropy of y inside each bin,
     * without changing the bins; score[0] ends as (score + entropy + weighted CE)/(MAXCE + log2 k)
     * plus entropy/log2 k, where k is the number of bins.
     */
    public static void computeConditionalCMI(double[] y, ArrayList<ArrayList<Integer>> bins, double entropy, double CRES, double MAXCE, double[] score) throws Exception
    {
        score[0] = score[0]+entropy;
        double cmi = 0;

        double[] values = null;
        for (ArrayList<Integer> pids: bins)
        {
            values = new double[pids.size()];
            int count = 0;
            for (Integer id: pids)
                values[count++] = y[id];

            // Weights each bin's cumulative entropy by its share of all points; values is a fresh
            // copy, so the sort inside computeCE leaves y untouched.
            cmi = cmi + values.length*computeCE(values, false)/y.length;
        }

        score[0] = score[0] + cmi;
        // Math.log(2.0)*entropy/Math.log(k) equals entropy/log2(k); with 4 bins and entropy 3 that
        // term is 1.5.
        score[0] = score[0]/(MAXCE+Math.log(bins.size())/Math.log(2.0))+Math.log(2.0)*entropy/Math.log(bins.size());

        System.out.println("final bins = "+bins.size());
    }

    //based on the MacroBins discovered, update cube information
    public static void updateCells(ArrayList<MacroBin> macroBins, ArrayList<ArrayList<Integer>> cells, ArrayList<ArrayList<Integer>> cellPointIDs)
    {
        // Crosses every bin with every existing cell: each new cell is the old cell's bin-index
        // tuple with the bin index appended, holding the points the two share. Example: cells
        // [0]:{1,2} and [1]:{3,4} crossed with bins 0:{1,3} and 1:{2,4} give [0,0]:{1}, [1,0]:{3},
        // [0,1]:{2}, [1,1]:{4}.
        int numBins = macroBins.size();
        int curNumCells = cells.size();

        ArrayList<Integer> newCell = null;
        ArrayList<Integer> newCellPointIDs = null;
        ArrayList<Integer> curCell = null;
        ArrayList<Integer> curCellPointIDs = null;

        ArrayList<ArrayList<Integer>> newListCells = new ArrayList<ArrayList<Integer>>();
        ArrayList<ArrayList<Integer>> newListCellPointIDs = new ArrayList<ArrayList<Integer>>();

        MacroBin bin = null;
        for (int i=0; i < numBins; i++)   // for each discovered bin
        {
            bin = macroBins.get(i);
            int binNumPoints = bin.numPoints;
            // curNumCells was read before the loop, so later bins still take the empty-cube branch
            // even though this branch appends to cells directly.
            if (curNumCells > 0) // cube is non-empty
            {
                for (int j=0; j < curNumCells; j++) // for each old cell
                {
                    newCell = new ArrayList<Integer>();   // new cell containing old cell and bin i
                    //clone cur cell
                    curCell = cells.get(j);
                    int curCellSize = curCell.size();
                    for (int z=0; z < curCellSize; z++)
                        newCell.add(new Integer(curCell.get(z).intValue()));

                    newCell.add(new Integer(i));
                    curCellPointIDs = cellPointIDs.get(j);
                    int count = curCellPointIDs.size();
                    newCellPointIDs = new ArrayList<Integer>();
                    int pointID, cellPointID;
                    // The intersection is a nested scan costing bin points times cell points;
                    // matches keep the bin's point order, and break stops at the first hit.
                    for (int h=0; h < binNumPoints; h++)
                    {
                        pointID = bin.pointIDs.get(h).intValue();
                        for (int k=0; k < count; k++)
                        {
                            cellPointID = curCellPointIDs.get(k).intValue();
                            if (pointID==cellPointID)
                            {
                                newCellPointIDs.add(new Integer(pointID));
                                break;
                            }
                        }
                    }
                    // Empty intersections create no cell, so the cube holds only occupied cells.
                    if (newCellPointIDs.size() > 0)
                    {
                        newListCellPointIDs.add(newCellPointIDs);
                        newListCells.add(newCell);
                    }
                }
            }
            else
            {
                newCell = new ArrayList<Integer>();
                newCell.add(new Integer(i));
                cells.add(newCell);
                binNumPoints = bin.numPoints;
                newCellPointIDs = new ArrayList<Integer>();
                int pointID;
                for (int h=0; h < binNumPoints; h++)
                {
                    pointID = bin.pointIDs.get(h).intValue();
                    newCellPointIDs.add(new Integer(pointID));
                }
                cellPointIDs.add(newCellPointIDs);
            }
        }

        // The lists are cleared and refilled instead of reassigned, so the caller's references see
        // the new cells.
        if (curNumCells > 0)
        {
            cells.clear();
            cellPointIDs.clear();

            curNumCells = newListCells.size();
            for (int i=0; i < curNumCells; i++)
            {
                cells.add(newListCells.get(i));
                cellPointIDs.add(newListCellPointIDs.get(i));
            }
        }
    }

    /**
     * Writes each point's bin number, which is the bin's position in macroBins, into column curDim
     * of discreteData; points in no bin keep their old value.
     */
    public static void updateDiscreteData(int curDim, ArrayList<MacroBin> macroBins, int[][] discreteData)
    {
        int numMacroBins = macroBins.size();

        MacroBin macroBin = null;
        for (int i=0; i < numMacroBins; i++)
        {
            macroBin = macroBins.get(i);
            int numPoints = macroBin.pointIDs.size();
            for (int j=0; j < numPoints; j++)
            {
                int pointID = macroBin.pointIDs.get(j).intValue();
                discreteData[pointID][curDim] = i;
            }
        }
    }

    /**
     * Requires a non-empty y, since tmp[0] is read unconditionally. With an ascending comparator,
     * y = {3,1,3,2} gives values [1,2,3], supports [1,1,2] and members [[1],[3],[0,2]];
     * Arrays.sort on objects is stable, so tied points keep their index order.
     */
    public static SortedObject[] getDistinctValues(double[] y, ArrayList<Double> distinctValues, ArrayList<Integer> distinctValueSupports,
                                                   ArrayList<ArrayList<Integer>> memberPointIDs)
    {
        int numRows = y.length;
        SortedObjectComparator comparator = new SortedObjectComparator();
        SortedObject[] tmp = new SortedObject[numRows];

        for (int i=0; i < numRows; i++)
            tmp[i] = new SortedObject(i, y[i]);

        Arrays.sort(tmp, comparator);   // sort in ascending order
        double curVal = tmp[0].value;
        distinctValues.add(new Double(curVal));
        int curCount = 1;
        ArrayList<Integer> tmpPointIDs = new ArrayList<Integer>();
        tmpPointIDs.add(new Integer(tmp[0].index));

        for (int i=1; i < numRows; i++)
        {
            // Equal neighbours extend the current run; a run is recorded only when a different
            // value arrives or the last row is reached.
            if (tmp[i].value==curVal)
            {
                curCount++;
                tmpPointIDs.add(new Integer(tmp[i].index));
                // The final run has no following value to close it, so it is recorded here.
                if (i==numRows-1)   // last point
                {
                    distinctValueSupports.add(new Integer(curCount));
                    memberPointIDs.add(tmpPointIDs);
                }
            }
            else // get new distinct value
            {
                distinctValueSupports.add(new Integer(curCount));
                memberPointIDs.add(tmpPointIDs);
                curVal = tmp[i].value;
                distinctValues.add(new Double(curVal));
                curCount = 1;
                tmpPointIDs = new ArrayList<Integer>();
                tmpPointIDs.add(new Integer(tmp[i].index));
                if (i==numRows-1) // last point
                {
                    distinctValueSupports.add(new Integer(curCount));
                    memberPointIDs.add(tmpPointIDs);
                }
            }
        }

        return tmp;
    }

    /**
     * Dynamic programming over the candidate bins in order: entry [m][k] holds the best split of
     * the first m candidates into k contiguous groups. Best means the lowest point-weighted
     * entropy of x inside the groups. The chosen cost is returned through cost[0], and MAX_BINS
     * must not exceed the number of candidates.
     */
    public static ArrayList<MacroBin> CMIBinning(int MAX_BINS, String[] x,
            ArrayList<MacroBin> candidateMacroBins, double[] cost) throws Exception
    {
        ArrayList<MacroBin> ret = new ArrayList<MacroBin>();

        int numTotalMacroBins = candidateMacroBins.size();
        // Rows index m, the number of candidates used, and columns index k, the number of groups;
        // entries with k greater than m are never filled.
        ArrayList<MacroBin>[][] dynamicBinnings = new ArrayList[numTotalMacroBins+1][MAX_BINS+1]; // stores minimum binnings for number of macro bins and number of bins
        double[][] dynamicBinningCosts = new double[numTotalMacroBins+1][MAX_BINS+1]; // stores minimum costs for binnings
        int[][] dynamicNumPoints = new int[numTotalMacroBins+1][MAX_BINS+1];   // stores total number of points for binnings
        MacroBin tmpMergeMacroBin = null;
        MacroBin tmpMergeMacroBinRight = null;

        // The base case k = 2 tries every split point maxIndex, putting candidates 0..maxIndex-1
        // on the left and maxIndex..m-1 on the right.
        for (int numFirstMacroBins=2; numFirstMacroBins <= numTotalMacroBins; numFirstMacroBins++)
        {
            //find the best split point into two bins
            dynamicBinningCosts[numFirstMacroBins][2] = Double.POSITIVE_INFINITY;
            for (int maxIndex=1; maxIndex < numFirstMacroBins; maxIndex++)
            {
                //merge the left side
                tmpMergeMacroBin = cloneBin(candidateMacroBins.get(0));
                for (int i=1; i < maxIndex; i++)
                    tmpMergeMacroBin = mergeMacroBins(tmpMergeMacroBin, candidateMacroBins.get(i));

                //merge the right side
                tmpMergeMacroBinRight = cloneBin(candidateMacroBins.get(maxIndex));
                for (int i=maxIndex+1; i < numFirstMacroBins; i++)
                    tmpMergeMacroBinRight = mergeMacroBins(tmpMergeMacroBinRight, candidateMacroBins.get(i));


                String[] leftValues = new String[tmpMergeMacroBin.numPoints];
                String[] rightValues = new String[tmpMergeMacroBinRight.numPoints];

                for (int i=0; i < tmpMergeMacroBin.numPoints; i++)
                    leftValues[i] = x[tmpMergeMacroBin.pointIDs.get(i)];
                for (int i=0; i < tmpMergeMacroBinRight.numPoints; i++)
                    rightValues[i] = x[tmpMergeMacroBinRight.pointIDs.get(i)];

                // Weighted average entropy; e.g. a left side with x = {a,a,b} (entropy ≈ 0.918)
                // and a right side with x = {c} (entropy 0) give (3·0.918 + 0)/4 ≈ 0.689.
                double tmpCost = (tmpMergeMacroBin.numPoints*computeEntropy(leftValues, false)+tmpMergeMacroBinRight.numPoints*computeEntropy(rightValues, false))
                        /(tmpMergeMacroBin.numPoints+tmpMergeMacroBinRight.numPoints);

                if (tmpCost < 0.0)
                    throw new Exception("wrong computation = "+tmpCost);
                if (tmpCost < dynamicBinningCosts[numFirstMacroBins][2])
                {
                    dynamicBinningCosts[numFirstMacroBins][2] = tmpCost;
                    dynamicNumPoints[numFirstMacroBins][2] = tmpMergeMacroBin.numPoints+tmpMergeMacroBinRight.numPoints;

                    if (dynamicBinnings[numFirstMacroBins][2]==null)
                        dynamicBinnings[numFirstMacroBins][2] = new ArrayList<MacroBin>();
                    else
                        dynamicBinnings[numFirstMacroBins][2].clear();
                    dynamicBinnings[numFirstMacroBins][2].add(tmpMergeMacroBin);
                    dynamicBinnings[numFirstMacroBins][2].add(tmpMergeMacroBinRight);
                }
            }
        }

        MacroBin optimalNewBin = null;
        // For k ≥ 3 the last group is candidates maxIndex..m-1, and the rest reuses the best
        // (k-1)-group split of the first maxIndex candidates.
        for (int numMacroBins=3; numMacroBins <= MAX_BINS; numMacroBins++)
        {
            for (int numFirstMacroBins=numMacroBins; numFirstMacroBins <= numTotalMacroBins; numFirstMacroBins++)
            {
                dynamicBinningCosts[numFirstMacroBins][numMacroBins] = Double.POSITIVE_INFINITY;
                int optimalPosition = -1;
                optimalNewBin = null;

                // maxIndex starts at k-1 because the first maxIndex candidates must fill k-1
                // non-empty groups.
                for (int maxIndex=numMacroBins-1; maxIndex < numFirstMacroBins; maxIndex++)
                {
                    tmpMergeMacroBinRight = cloneBin(candidateMacroBins.get(maxIndex));
                    for (int i=maxIndex+1; i < numFirstMacroBins; i++)
                        tmpMergeMacroBinRight = mergeMacroBins(tmpMergeMacroBinRight, candidateMacroBins.get(i));

                    int tmpTotalNumPoints = dynamicNumPoints[maxIndex][numMacroBins-1]+tmpMergeMacroBinRight.numPoints;
                    // Re-weights the stored prefix cost by its point count so both parts share the
                    // new total as denominator; e.g. a prefix of 6 points at cost 0.5 plus a last
                    // group of 2 points with entropy 1 gives (3 + 2)/8 = 0.625.
                    double tmpCost = dynamicNumPoints[maxIndex][numMacroBins-1]*dynamicBinningCosts[maxIndex][numMacroBins-1]/tmpTotalNumPoints;

                    String[] rightValues = new String[tmpMergeMacroBinRight.numPoints];
                    for (int h=0; h < tmpMergeMacroBinRight.numPoints; h++)
                        rightValues[h] = x[tmpMergeMacroBinRight.pointIDs.get(h)];
                    tmpCost = tmpCost+tmpMergeMacroBinRight.numPoints*computeEntropy(rightValues, false)/tmpTotalNumPoints;

                    if (tmpCost < 0.0)
                        throw new Exception("wrong computation = "+tmpCost);
                    if (tmpCost < dynamicBinningCosts[numFirstMacroBins][numMacroBins])
                    {
                        dynamicBinningCosts[numFirstMacroBins][numMacroBins] = tmpCost;
                        dynamicNumPoints[numFirstMacroBins][numMacroBins] = tmpTotalNumPoints;
                        optimalPosition = maxIndex;
                        optimalNewBin = tmpMergeMacroBinRight;
                    }
                }

                // Prefix bins are copied, so each table entry owns its own bin objects.
                dynamicBinnings[numFirstMacroBins][numMacroBins] = new ArrayList<MacroBin>();
                for (int i=0; i < numMacroBins-1; i++)
                {
                    tmpMergeMacroBin = cloneBin(dynamicBinnings[optimalPosition][numMacroBins-1].get(i));
                    dynamicBinnings[numFirstMacroBins][numMacroBins].add(tmpMergeMacroBin);
                }
                dynamicBinnings[numFirstMacroBins][numMacroBins].add(optimalNewBin);
            }
        }

        // find the final result corresponding to minimum cost
        double minCost = Double.POSITIVE_INFINITY;
        int minNumMacroBins = -1;
        // Only splits of all candidates are compared; the strict < keeps the smaller bin count on
        // ties, and MAXMAX caps k once more.
        for (int numMacroBins=2; numMacroBins <= MAX_BINS && numMacroBins <= Constants.MAXMAX; numMacroBins++)
        {
            if (dynamicBinningCosts[numTotalMacroBins][numMacroBins] < minCost)
            {
                minCost = dynamicBinningCosts[numTotalMacroBins][numMacroBins];
                minNumMacroBins = numMacroBins;
            }
        }

        // Below two bins no table entry is filled, so all candidates form one bin and the cost is
        // the entropy of all of x.
        if (minNumMacroBins == -1)
        {
            tmpMergeMacroBin = cloneBin(candidateMacroBins.get(0));
            for (int i=1; i < numTotalMacroBins; i++)
                tmpMergeMacroBin = mergeMacroBins(tmpMergeMacroBin, candidateMacroBins.get(i));
            ret.add(tmpMergeMacroBin);
            // x is cloned because computeEntropy sorts its argument in place.
            cost[0] = computeEntropy(x.clone(), false);
            return ret;
        }

        for (int i=0; i < minNumMacroBins; i++)
            ret.add(dynamicBinnings[numTotalMacroBins][minNumMacroBins].get(i));

        cost[0] = dynamicBinningCosts[numTotalMacroBins][minNumMacroBins];

        return ret;
    }


    /**
     * Shannon entropy in bits of the string multiset, found by counting runs of equal strings
     * after sorting. Sorts vals in place unless hasSorted is set, and zero or one value gives 0.
     * Example: {b,a,b,a} sorts to a,a,b,b, two runs of half each, for an entropy of 1.
     */
    public static double computeEntropy(String[] vals, boolean hasSorted)
    {
        if (vals.length <= 1)
            return 0.0;

        int num_items = vals.length;
        if (!hasSorted)
            Arrays.sort(vals);

        double entropy = 0.0;
        double logBase = Math.log(2.0);
        String curVal = vals[0];
        int count = 1;

        for (int i=1; i < num_items; i++)
        {
            if (vals[i].equals(curVal))
                count++;
            else
            {
                entropy = entropy - (count*1.0/num_items)*Math.log((count*1.0/num_items))/logBase;
                curVal = vals[i];
                count = 1;
            }
        }
        entropy = entropy - (count*1.0/num_items)*Math.log((count*1.0/num_items))/logBase;
        return entropy;
    }

    /**
     * Builds one macro bin per micro bin in the same order, copying bounds and point IDs and
     * setting numPoints to the ID count.
     */
    public static ArrayList<MacroBin> convertMicroToMacroBins(ArrayList<MicroBin> initialMicroBins)
    {
        ArrayList<MacroBin> ret = new ArrayList<MacroBin>();

        int numMicroBins = initialMicroBins.size();
        MacroBin tmpMacroBin = null;
        MicroBin tmpMicroBin = null;
        for (int i=0; i < numMicroBins; i++)
        {
            tmpMicroBin = initialMicroBins.get(i);
            tmpMacroBin = new MacroBin(tmpMicroBin.lowerBound, tmpMicroBin.upperBound);
            tmpMacroBin.numPoints = tmpMicroBin.pointIDs.size();

            int pointID;
            for (int j=0; j < tmpMacroBin.numPoints; j++)
            {
                pointID = tmpMicroBin.pointIDs.get(j).intValue();
                tmpMacroBin.pointIDs.add(new Integer(pointID));
            }
            ret.add(tmpMacroBin);
        }
        return ret;
    }

    /**
     * Deep-copies the ID list, so merging into the copy leaves the source bin unchanged; a
     * numPoints that disagrees with the list size throws.
     */
    public static MacroBin cloneBin(MacroBin bin) throws Exception
    {
        MacroBin ret = new MacroBin(bin.lowerBound, bin.upperBound);
        if (bin.numPoints != bin.pointIDs.size())
            throw new Exception("mismatch!");

        ret.numPoints = bin.numPoints;

        for (int i=0; i < bin.numPoints; i++)
            ret.pointIDs.add(new Integer(bin.pointIDs.get(i).intValue()));

        return ret;
    }

    /**
     * Joins two adjacent bins into one spanning left's lower bound to right's upper bound; a
     * reversed pair, where left's lower bound is above right's upper bound, throws.
     */
    public static MacroBin mergeMacroBins(MacroBin left, MacroBin right) throws Exception
    {
        if (left.numPoints != left.pointIDs.size())
            throw new Exception("mismatch!");
        if (right.numPoints != right.pointIDs.size())
            throw new Exception("mismatch!");

        if (left.lowerBound > right.upperBound) // error
            throw new Exception("Invalid bin merge");

        MacroBin ret = new MacroBin(left.lowerBound, right.upperBound);
        ret.numPoints = left.numPoints+right.numPoints;
        // The result shares left's list and appends right's IDs to it, so left is consumed: its
        // list grows while its numPoints does not, and passing it again trips the mismatch check.
        ret.pointIDs = left.pointIDs;
        for (int i=0; i < right.numPoints; i++)
            ret.pointIDs.add(new Integer(right.pointIDs.get(i).intValue()));

        return ret;
    }

    /**
     * Greedily groups whole distinct values into bins of roughly equal size; a value's points
     * never split across bins, so the result can have more or fewer bins than requested.
     */
    public static ArrayList<MicroBin> findEqualFrequencyBinning(double[] y, int numDesiredBins,
                                                                SortedObject[] tmp, ArrayList<Double>  distinctValues,
                                                                ArrayList<Integer> distinctValueSupports, ArrayList<ArrayList<Integer>> memberPointIDs) throws Exception
    {
        ArrayList<MicroBin> ret = new ArrayList<MicroBin>();

        int numRows = y.length;
        int totalNumBins = numDesiredBins;  //number of bins based on given parameter
        if (numDesiredBins > numRows)
            totalNumBins = numRows;

        // There is at most one bin per row; e.g. 10 rows and 3 bins give a target size of 3.
        int desiredBinSize = (int) Math.floor(numRows*1.0/totalNumBins);  // desired size of each bin
        int[] indices = new int[distinctValues.size()];

        int i=1;
        int curDistinctVal = 0;
        int curBinIndex = 1;

        // Phase one labels each distinct value with a bin number starting at 1, rescanning all
        // labels each time to total the current bin, which is quadratic in the number of distinct
        // values.
        while (curDistinctVal < indices.length)
        {

            int count = 0;
            for (int j=0; j < indices.length; j++)
            {
                if (indices[j]==curBinIndex)
                    count+=distinctValueSupports.get(j).intValue();
            }
            if (count!=0)
            {
                // Opens a new bin when adding this value would not bring the bin closer to the
                // target. Example with supports [4,1,5] and target 5: value 1 joins bin 1 since
                // |4+1-5| = 0 < |4-5| = 1, while value 2 opens bin 2 since |5+5-5| = 5 ≥ 0.
                if (Math.abs(count+distinctValueSupports.get(curDistinctVal).intValue()-desiredBinSize) >= Math.abs(count-desiredBinSize))
                    curBinIndex++;
            }
            indices[curDistinctVal] = curBinIndex;
            i = i + distinctValueSupports.get(curDistinctVal).intValue();
            curDistinctVal++;
        }

        MicroBin tmpBin = null;
        curBinIndex = 1;
        curDistinctVal = 0;
        // Phase two turns each run of equal labels into a MicroBin bounded by its first and last
        // distinct value; labels rise by one per run, matching curBinIndex.
        while (curDistinctVal < indices.length)
        {
            int newDistinctVal = indices.length;   // the last run ends at the end of the values
            for (i=curDistinctVal+1; i < indices.length; i++)
            {
                if (indices[i]!=curBinIndex)
                {
                    newDistinctVal = i;
                    break;
                }
            }
            tmpBin = new MicroBin(distinctValues.get(curDistinctVal).doubleValue(),
                    distinctValues.get(newDistinctVal-1).doubleValue());
            for (i=curDistinctVal; i < newDistinctVal; i++)
            {
                for (Integer val: memberPointIDs.get(i))
                    tmpBin.pointIDs.add(val.intValue());
            }

            ret.add(tmpBin);
            curDistinctVal = newDistinctVal;
            curBinIndex++;
        }
        int count = 0;
        for (MicroBin bin: ret)
            count+=bin.pointIDs.size();
        // The bins must account for all rows.
        if (count!=numRows)
            throw new Exception("some point is missing!");
        System.out.println("number of initial bins = "+ret.size());

        return ret;
    }

    /**
     * Finest binning: one MicroBin per distinct value, holding that value's points.
     */
    public static ArrayList<MicroBin> constructAllBins(double[] y, ArrayList<Double>  distinctValues, ArrayList<Integer> distinctValueSupports, ArrayList<ArrayList<Integer>> memberPointIDs)
    {
        ArrayList<MicroBin> ret = new ArrayList<MicroBin>();

        // construct all bins (finest), where each bin contains the same value
        MicroBin tmpBin = null;
        int totalNumBins = distinctValues.size();   // number of finest bins = number of distinct values

        for (int i=0; i < totalNumBins; i++)
        {
            // The lower bound is the previous distinct value, or the value minus 1 for the first,
            // so values [2,5,9] give bounds (1,2), (2,5) and (5,9).
            if (i==0)
                tmpBin = new MicroBin(distinctValues.get(i).doubleValue()-1, distinctValues.get(i).doubleValue());
            else
                tmpBin = new MicroBin(distinctValues.get(i-1).doubleValue(), distinctValues.get(i).doubleValue());

            for (int n=memberPointIDs.get(i).size(), pid=0; pid < n; pid++)
                tmpBin.pointIDs.add(new Integer(memberPointIDs.get(i).get(pid).intValue()));
            ret.add(tmpBin);
        }
        return ret;
    }

    /**
     * Cumulative entropy of the sample: over sorted values, sums gap × F × log F with F = (i+1)/n
     * in base LOG_BASE, then negates the sum so the result is non-negative. Sorts vals in place
     * unless hasSorted is set, and zero or one value gives 0.
     */
    public static double computeCE(double[] vals, boolean hasSorted)
    {

        if (vals.length <= 1)
            return 0.0;

        int num_items = vals.length;
        if (!hasSorted)
            Arrays.sort(vals);

        double cre = 0.0;
        double logBase = Math.log(Constants.LOG_BASE);
        for (int i=0; i < num_items-1; i++)
        {
            if(vals[i+1] != vals[i])
                cre += (vals[i+1]-vals[i])*((i+1)/(1.0*num_items))*Math.log((i+1)/(1.0*num_items))/logBase;
        }
        return -cre;
    }
}
