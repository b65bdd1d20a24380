/*
 * Writes a synthetic data set. Each of the n rows holds xdim mixed Gaussian inputs followed by
 * ydim noisy nonlinear outputs, separated by spaces, with no newline after the last row. The
 * arguments are file, n, xdim, ydim, noise sigma and type, in that order.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Random;

public class GenerateData {
	public static void main(String[] args) {
		try {
			String file = args[0];
			int n = Integer.parseInt(args[1]);
			int xdim = Integer.parseInt(args[2]);
			int ydim = Integer.parseInt(args[3]);
			double sigmanoise = Double.parseDouble(args[4]);
			int type = Integer.parseInt(args[5]);
			
			double[][] data = createData(n, xdim, ydim, sigmanoise, type);
			
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File(file)));
			
			for (int i = 0; i < n; i++) {
				for (int j = 0; j < xdim; j++) {
					writer.write(Double.toString(data[i][j]) + " ");
				}
				for (int j = 0; j < ydim; j++) {
					if (j != ydim - 1) {
						writer.write(Double.toString(data[i][j+xdim]) + " ");
					}
					else {
						writer.write(Double.toString(data[i][j+xdim]));
					}	
				}
				if (i != n - 1) {
				    writer.newLine();
				}
			}
			
			writer.flush();
			writer.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Mixing weights are drawn fresh for every row. Output j reads u[j], and u has xdim entries,
	 * so ydim must not exceed xdim.
	 */
	public static double[][] createData(int n, int xdim, int ydim, double sigmanoise, int type) {
		Random r = new Random();
		double[][] data = new double[n][xdim+ydim];
		double[] z = new double[xdim];
		double[] u = new double[xdim];

		for (int i = 0; i < n; i++) {
			for (int j = 0; j < xdim; j++) {
				z[j] = r.nextGaussian();
			}
			for (int j = 0; j < xdim; j++) {
				data[i][j] = 0.0;
				for (int k = 0; k < xdim; k++) {
					data[i][j] += r.nextDouble()*z[k]; // random mixing
				}
			}
			for (int j = 0; j < xdim; j++) {
				u[j] = 0.0;
				for (int k = 0; k < xdim; k++) {
					u[j] += r.nextDouble()*0.5*data[i][k]; // random mixing
				}
			}
			// Type 0 gives sin(2u). Type 1 gives sin(u) plus a scaled sum of three tanh terms. Any
			// other type gives u squared. Each adds Gaussian noise scaled by sigmanoise.
			for (int j = 0; j < ydim; j++) {
				if (type == 0) {
					data[i][j+xdim] = Math.sin(2.0*u[j]) + r.nextGaussian()*sigmanoise;
				}
				else if (type == 1) {
					data[i][j+xdim] = Math.sin(u[j]) + 0.333*(Math.tanh(2.0*u[j]) + Math.tanh(3.0*u[j]+1.0) + Math.tanh(4.0*u[j]+2.0)) + r.nextGaussian()*sigmanoise;
				}
				else {
					data[i][j+xdim] = Math.pow(u[j], 2) + r.nextGaussian()*sigmanoise;
				}
			}
		}

		return data;
	}
}
