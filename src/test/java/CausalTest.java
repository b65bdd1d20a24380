/*
 * Runs the causal-direction programs end to end and calls their binning and entropy helpers
 * directly. Input files are written to a JUnit temporary folder and passed to each program's main
 * through the same flag array. The three-line output file is then read back as a verdict, two
 * scores and a runtime. All tests share the static settings in Constants, which resetSettings
 * restores before each test. read follows the programs' setup order, allocating the rank tables
 * before DataReader.readData fills them. Assertions check properties such as row partitions, bin
 * counts and order invariance rather than exact scores.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CausalTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Constants is static and shared by every test. Tests and each main's flag parsing overwrite
	 * it, so without this reset a test's result would depend on which tests ran before it.
	 */
	@Before
	public void resetSettings() {
		Constants.FIELD_DELIMITER = ";";
		Constants.ALPHA = 0.3;
		Constants.CLUMPS = 10;
		Constants.MAXMAX = 5;
		Constants.MAXDIMX = 2;
		Constants.LOG_BASE = 2;
	}

	/* ---------- helpers ---------- */

	private String write(String name, List<String> lines) throws Exception {
		// The folder is emptied after each test, so names only need to be unique within one test.
		File f = tmp.newFile(name);
		Files.write(f.toPath(), lines);
		return f.getPath();
	}

	// Column 0 is Gaussian, each later column a noisy sine of the one before it.
	private List<String> numericRows(int n, int cols, long seed) {
		// A fixed seed makes the rows repeatable. Each column is built from the one before it, so
		// column 0 causes column 1. For example, v = 0.5 gives sin(1.0) ≈ 0.841 plus noise.
		Random r = new Random(seed);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			double v = r.nextGaussian();
			StringBuilder line = new StringBuilder(Double.toString(v));
			for (int j = 1; j < cols; j++) {
				v = Math.sin(2.0 * v) + 0.2 * r.nextGaussian();
				line.append(';').append(v);
			}
			rows.add(line.toString());
		}
		return rows;
	}

	/**
	 * Splitting on ";" assumes the default delimiter that resetSettings sets. The column becomes
	 * the constant 3 in every row.
	 */
	private List<String> constantColumn(List<String> rows, int col) {
		List<String> ret = new ArrayList<String>();
		for (String row : rows) {
			String[] vals = row.split(";");
			vals[col] = "3";
			ret.add(String.join(";", vals));
		}
		return ret;
	}

	/**
	 * These four flags are always supplied. Any further flag/value pairs are appended after them.
	 */
	private String[] args(String in, String out, int rows, int cols, String... more) {
		List<String> a = new ArrayList<String>(Arrays.asList("-FILE_INPUT", in, "-FILE_RUNTIME_OUTPUT", out,
				"-NUM_ROWS", Integer.toString(rows), "-NUM_MEASURE_COLS", Integer.toString(cols)));
		a.addAll(Arrays.asList(more));
		return a.toArray(new String[0]);
	}

	/**
	 * Every program is expected to write exactly three lines: verdict, scores, and a whole number
	 * on the third line; parseLong throws if that number is not a long. Callers reuse one output
	 * path, so it must be read before the next main overwrites it.
	 */
	private List<String> output(String out) throws Exception {
		List<String> lines = Files.readAllLines(new File(out).toPath());
		assertEquals(lines.toString(), 3, lines.size());
		Long.parseLong(lines.get(2));
		return lines;
	}

	private double[] scores(List<String> lines) {
		// The first score is for x to y and the second for y to x.
		String[] parts = lines.get(1).split(" --- ");
		return new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
	}

	/**
	 * Negating both scores when smaller wins lets one comparison serve both rules. For example,
	 * with scores 0.2 and 0.5 and largerWins false, -0.2 > -0.5 gives "->". Equal scores must give
	 * an empty verdict.
	 */
	private void assertVerdict(List<String> lines, boolean largerWins) {
		double[] s = scores(lines);
		double xy = largerWins ? s[0] : -s[0];
		double yx = largerWins ? s[1] : -s[1];
		assertEquals(xy > yx ? "->" : (yx > xy ? "<-" : ""), lines.get(0));
	}

	// Reads a file the way the programs do, with the rank tables allocated first.
	private DataMatrix read(String file, int rows, int cols) throws Exception {
		// readData writes rank entries into IR and RI, so both tables must be cols by rows and
		// filled with objects before it runs.
		Constants.NUM_ROWS = rows;
		Constants.IR = new IndexToRank[cols][rows];
		Constants.RI = new RankToIndex[cols][rows];
		for (int i = 0; i < cols; i++) {
			for (int j = 0; j < rows; j++) {
				Constants.IR[i][j] = new IndexToRank();
				Constants.RI[i][j] = new RankToIndex();
			}
		}
		DataMatrix dataMatrix = new DataMatrix(rows, cols);
		DataReader.readData(file, dataMatrix);
		return dataMatrix;
	}

	private MacroBin bin(double lower, double upper, Integer... ids) {
		MacroBin b = new MacroBin(lower, upper);
		b.pointIDs.addAll(Arrays.asList(ids));
		// numPoints is kept equal to the number of ids, which is consistent with code that reads
		// the count rather than the list.
		b.numPoints = ids.length;
		return b;
	}

	private void assertEachRowOnce(List<? extends List<Integer>> groups, int rows) {
		List<Integer> all = new ArrayList<Integer>();
		for (List<Integer> g : groups)
			all.addAll(g);
		// After sorting, the list equals 0..rows-1 only if every row appears exactly once, so this
		// checks both for duplicates and for missing rows.
		Collections.sort(all);
		assertEquals(rows, all.size());
		for (int i = 0; i < rows; i++)
			assertEquals(i, all.get(i).intValue());
	}

	/* ---------- one test a job ---------- */

	@Test
	public void generateDataWritesRowsOfXdimPlusYdimNumbers() throws Exception {
		String out = new File(tmp.getRoot(), "gen.txt").getPath();
		// 40 rows with 3 plus 2 values per line should give 5 space-separated numbers.
		GenerateData.main(new String[] { out, "40", "3", "2", "0.1", "1" });
		List<String> lines = Files.readAllLines(new File(out).toPath());
		assertEquals(40, lines.size());
		for (String line : lines) {
			String[] vals = line.split(" ");
			assertEquals(5, vals.length);
			for (String v : vals)
				Double.parseDouble(v);
		}
	}

	@Test
	public void igciLargerScoreWins() throws Exception {
		String in = write("in.txt", numericRows(200, 2, 1));
		String out = tmp.getRoot() + "/out.txt";
		IGCI.main(args(in, out, 200, 2));
		assertVerdict(output(out), true);
	}

	@Test
	public void pairsSingleSmallerScoreWins() throws Exception {
		String in = write("in.txt", numericRows(200, 2, 2));
		String out = tmp.getRoot() + "/out.txt";
		// The smaller score wins here, whereas IGCI uses the larger.
		PairsSingle.main(args(in, out, 200, 2));
		assertVerdict(output(out), false);

		// A constant column gives one bin and no verdict.
		PairsSingle.main(args(write("const.txt", constantColumn(numericRows(200, 2, 2), 0)), out, 200, 2));
		assertEquals("", output(out).get(0));
	}

	@Test
	public void pairsScoresTwoGroups() throws Exception {
		String in = write("in4.txt", numericRows(200, 4, 3));
		String out = tmp.getRoot() + "/out.txt";
		Pairs.main(args(in, out, 200, 4, "-MAXDIMX", "1"));
		assertVerdict(output(out), false);

		// With one column a side Pairs scores what PairsSingle scores.
		String in2 = write("in2.txt", numericRows(200, 2, 4));
		// The same file and output path are used by both programs, so their scores can be compared
		// to within rounding.
		Pairs.main(args(in2, out, 200, 2, "-MAXDIMX", "0"));
		double[] pairs = scores(output(out));
		PairsSingle.main(args(in2, out, 200, 2));
		assertArrayEquals(scores(output(out)), pairs, 1e-9);

		// A constant column still produces two scores; only the verdict's agreement with them is
		// checked.
		Pairs.main(args(write("const.txt", constantColumn(numericRows(200, 4, 3), 1)), out, 200, 4, "-MAXDIMX", "0"));
		assertVerdict(output(out), false);
	}

	@Test
	public void pairsSingleMixedIgnoresRowOrderAndQuestionMarks() throws Exception {
		Random r = new Random(5);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 80; i++) {
			int c = r.nextInt(4);
			// The first column is a category from "abcd" and the second a number that shifts by
			// 0.3 per category, so y depends on x.
			rows.add("abcd".charAt(c) + ";" + (c * 0.3 + 0.2 * r.nextGaussian()));
		}
		String out = tmp.getRoot() + "/out.txt";
		PairsSingleMixed.main(args(write("a.txt", rows), out, 80, 2));
		List<String> first = output(out).subList(0, 2);

		Collections.shuffle(rows, r);
		PairsSingleMixed.main(args(write("b.txt", rows), out, 80, 2));
		assertEquals(first, output(out).subList(0, 2));

		// The row with "?" is expected to be skipped, so raising NUM_ROWS to 81 must leave the
		// scores unchanged.
		rows.add(30, "?;0.3");
		PairsSingleMixed.main(args(write("c.txt", rows), out, 81, 2));
		assertEquals(first, output(out).subList(0, 2));

		// A constant y gives one bin, so both directions score the same.
		PairsSingleMixed.main(args(write("d.txt", constantColumn(rows, 1)), out, 81, 2));
		assertEquals("", output(out).get(0));
		// The delta of 0.0 demands exactly equal scores, not just close ones.
		assertEquals(scores(output(out))[0], scores(output(out))[1], 0.0);
	}

	@Test
	public void discretizeDataBinsEveryColumnButTheLast() throws Exception {
		Constants.ALPHA = 0.5;
		Constants.CLUMPS = 2;
		// ALPHA and CLUMPS are set before read, so the binning below sees them.
		DataMatrix dataMatrix = read(write("in.txt", numericRows(150, 4, 6)), 150, 4);
		ArrayList<Integer> order = new ArrayList<Integer>();
		ArrayList<MacroBin>[] bins = Binning.discretizeData(dataMatrix, Constants.CRES, new double[1], order);
		ArrayList<Integer> sorted = new ArrayList<Integer>(order);
		Collections.sort(sorted);
		assertEquals(Arrays.asList(0, 1, 2, 3), sorted);
		// The last column in order is skipped. Every earlier column must have between 2 and MAXMAX
		// bins.
		for (int i = 0; i < order.size() - 1; i++) {
			int n = bins[order.get(i)].size();
			assertTrue("column " + order.get(i) + " has " + n + " bins", n >= 2 && n <= Constants.MAXMAX);
		}
	}

	@Test
	public void entropyMeasures() {
		assertEquals(0.459, DataReader.computeCE(new double[] { 0, 0.5, 1 }, true), 5e-4);
		assertEquals(0.459, DataReader.computeCRE(new double[] { 1, 0, 0.5 }, false), 5e-4);
		assertEquals(0.5, Binning.computeCE(new double[] { 1, 0 }, false), 1e-12);
		// With LOG_BASE 2, two categories of frequency 1/2 each give -2 × 0.5 × log2(0.5) = 1.
		assertEquals(1.0, BinningCat.computeEntropy(new String[] { "b", "a", "b", "a" }, false), 1e-12);
	}

	/* ---------- rules and error paths ---------- */

	@Test
	public void readInputStringRequiresFlagsAndKeepsAbsentOptions() throws Exception {
		// The output path is required, so parsing stops with this message before any file is read.
		Exception ex = assertThrows(Exception.class,
				() -> IGCI.readInputString(new String[] { "-FILE_INPUT", "x", "-NUM_ROWS", "3", "-NUM_MEASURE_COLS", "2" }));
		assertEquals("Missing -FILE_RUNTIME_OUTPUT", ex.getMessage());

		Constants.ALPHA = 0.7;
		// ALPHA and MAXDIMX are not passed and keep their earlier values (0.7 and the reset 2),
		// while CLUMPS and FIELD_DELIMITER are overwritten.
		Pairs.readInputString(args("x", tmp.getRoot() + "/o.txt", 3, 2, "-CLUMPS", "4", "-FIELD_DELIMITER", " "));
		assertEquals(0.7, Constants.ALPHA, 0.0);
		assertEquals(2, Constants.MAXDIMX);
		assertEquals(4, Constants.CLUMPS);
		assertEquals(" ", Constants.FIELD_DELIMITER);
	}

	@Test
	public void readDataScalesColumnsAndRanksRows() throws Exception {
		DataMatrix dataMatrix = read(write("in.txt", Arrays.asList("1;5;2", "3;5;4", "2;5;6")), 3, 3);
		// Each column is scaled to (v - min) / (max - min). Column 0 holds 1, 3, 2, so it becomes
		// 0, 1, 0.5. The constant column 1 becomes 0 and column 2 (2, 4, 6) becomes 0, 0.5, 1.
		assertArrayEquals(new double[] { 0, 0, 0 }, dataMatrix.data.get(0).measures, 1e-12);
		assertArrayEquals(new double[] { 1, 0, 0.5 }, dataMatrix.data.get(1).measures, 1e-12);
		assertArrayEquals(new double[] { 0.5, 0, 1 }, dataMatrix.data.get(2).measures, 1e-12);
		// Ranks count from 0 by ascending value. In column 0 the value 3 ranks 2 and the value 2
		// ranks 1.
		assertEquals(2, Constants.IR[0][1].rank);
		assertEquals(1, Constants.IR[0][2].rank);
		// RI must invert IR: the row stored at a row's rank is that row again.
		for (int c = 0; c < 3; c++)
			for (int row = 0; row < 3; row++)
				assertEquals(row, Constants.RI[c][Constants.IR[c][row].rank].index);

		// The second line has two fields where three are expected.
		String bad = write("bad.txt", Arrays.asList("1;2;3", "1;2"));
		Exception ex = assertThrows(Exception.class, () -> read(bad, 2, 3));
		assertEquals("Invalid input!", ex.getMessage());
	}

	@Test
	public void equalFrequencyBinningKeepsEqualValuesTogether() throws Exception {
		// The values are four 0.1s, one 0.2, one 0.3 and four 0.4s. Three bins of sizes 4, 2 and 4
		// keep each repeated value within a single bin.
		double[] values = { 0.4, 0.1, 0.2, 0.1, 0.4, 0.3, 0.1, 0.4, 0.1, 0.4 };
		DataMatrix dataMatrix = new DataMatrix(values.length, 1);
		for (double v : values) {
			DataPoint p = new DataPoint(1);
			p.measures[0] = v;
			dataMatrix.data.add(p);
		}
		ArrayList<Double> distinct = new ArrayList<Double>();
		ArrayList<Integer> supports = new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> members = new ArrayList<ArrayList<Integer>>();
		SortedObject[] sos = Binning.getDistinctValues(0, dataMatrix, distinct, supports, members);
		ArrayList<MicroBin> bins = Binning.findEqualFrequencyBinning(0, dataMatrix, 3, sos, distinct, supports, members);

		assertEquals(3, bins.size());
		int[] sizes = { 4, 2, 4 };
		List<List<Integer>> ids = new ArrayList<List<Integer>>();
		for (int i = 0; i < 3; i++) {
			assertEquals(sizes[i], bins.get(i).pointIDs.size());
			ids.add(bins.get(i).pointIDs);
		}
		assertEachRowOnce(ids, values.length);

		// The last bin holds two distinct values and stays one bin.
		distinct.clear();
		supports.clear();
		members.clear();
		sos = BinningCat.getDistinctValues(values, distinct, supports, members);
		// With two bins, the four 0.1s and the 0.2 fill the first five points, leaving 0.3 and the
		// four 0.4s, which is 5 points.
		bins = BinningCat.findEqualFrequencyBinning(values, 2, sos, distinct, supports, members);
		assertEquals(2, bins.size());
		assertEquals(5, bins.get(1).pointIDs.size());
	}

	@Test
	public void cmiBinningStaysWithinMaxmaxAndTheColumnsCE() throws Exception {
		Constants.MAXMAX = 3;
		DataMatrix dataMatrix = read(write("in.txt", numericRows(120, 2, 7)), 120, 2);
		ArrayList<Double> distinct = new ArrayList<Double>();
		ArrayList<Integer> supports = new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> members = new ArrayList<ArrayList<Integer>>();
		SortedObject[] sos = Binning.getDistinctValues(0, dataMatrix, distinct, supports, members);
		ArrayList<MacroBin> candidates = Binning.convertMicroToMacroBins(
				Binning.findEqualFrequencyBinning(0, dataMatrix, 12, sos, distinct, supports, members));

		double[] cost = new double[1];
		// Starting from 12 equal-frequency candidates, the result must keep between 2 and MAXMAX
		// (3) bins, cover all 120 rows, and report a cost no larger than CRES[1].
		ArrayList<MacroBin> bins = Binning.CMIBinning(1, 6, dataMatrix, candidates, cost);
		assertTrue(bins.size() >= 2 && bins.size() <= 3);
		List<List<Integer>> ids = new ArrayList<List<Integer>>();
		for (MacroBin b : bins)
			ids.add(b.pointIDs);
		assertEachRowOnce(ids, 120);
		assertTrue(cost[0] >= 0 && cost[0] <= Constants.CRES[1]);
	}

	@Test
	public void mergeMacroBinsRejectsBinsOutOfOrder() {
		// The first bin lies above the second, so the merge is refused.
		Exception ex = assertThrows(Exception.class, () -> Binning.mergeMacroBins(bin(0.5, 0.9, 1), bin(0.1, 0.3, 2)));
		assertEquals("Invalid bin merge", ex.getMessage());
	}

	@Test
	public void updateCellsKeepsAPartitionOfTheRows() {
		ArrayList<ArrayList<Integer>> cells = new ArrayList<ArrayList<Integer>>();
		ArrayList<ArrayList<Integer>> cellPointIDs = new ArrayList<ArrayList<Integer>>();
		// The second call splits the cells of the first by the new bins: {0,1,2} and {3,4,5}
		// against {0,3} and {1,2,4,5} give {0}, {1,2}, {3} and {4,5}. The test expects {1,2} at
		// index 2.
		Binning.updateCells(new ArrayList<MacroBin>(Arrays.asList(bin(0, 0.5, 0, 1, 2), bin(0.5, 1, 3, 4, 5))), cells, cellPointIDs);
		Binning.updateCells(new ArrayList<MacroBin>(Arrays.asList(bin(0, 0.5, 0, 3), bin(0.5, 1, 1, 2, 4, 5))), cells, cellPointIDs);
		assertEquals(4, cells.size());
		assertEquals(Arrays.asList(1, 2), cellPointIDs.get(2));
		assertEachRowOnce(cellPointIDs, 6);
	}

	@Test
	public void pairsSingleWithOneMicroBinPerValue() throws Exception {
		String in = write("in.txt", numericRows(30, 2, 8));
		String out = tmp.getRoot() + "/out.txt";
		// CLUMPS of Integer.MAX_VALUE allows as many micro bins as needed, so each distinct value
		// can get its own. The scores must still be finite numbers.
		PairsSingle.main(args(in, out, 30, 2, "-CLUMPS", "2147483647"));
		for (double s : scores(output(out)))
			assertTrue(Double.isFinite(s));
	}
}
