/*
 * This class defines constants used in the program
 */
public class Constants
{
    /**
     * Base of the logarithm in computeCE; the other entropies in BinningCat use base 2 regardless
     * of this value.
     */
    public static int LOG_BASE = 2;

    public static int LP_NORM = 2;

    public static double MTC = 0.0;

    public static final double MAX_ERROR = 1e-5;

    public static int MAXDIMX = 2;

    public static int[][] DISC_DATA = null;

    public static double[] CRES = null;

    public static double[] MAXCES = null;

    public static String FILE_INPUT;
    public static String FILE_RUNTIME_OUTPUT;
    public static String FILE_CP_OUTPUT;

    public static int NUM_ROWS;
    public static int NUM_MEASURE_COLS;
    public static String FIELD_DELIMITER=";";

    /* Binning parameters */
    public static double ALPHA = 0.3;
    /**
     * The initial bin count is CLUMPS times the bin cap B; Integer.MAX_VALUE instead makes one
     * initial bin per distinct value.
     */
    public static int CLUMPS = 10;
    /**
     * Caps B and the bin counts CMIBinning compares, so binning yields at most this many bins.
     */
    public static int MAXMAX = 5;

    public static int METHOD=0;
    public static final int MAC = 0;

    public static IndexToRank[][] IR;
    public static RankToIndex[][] RI;
}
