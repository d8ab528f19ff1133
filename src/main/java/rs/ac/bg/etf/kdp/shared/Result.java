/*
 * Serializable result holding a matrix, an array or both; each constructor fills only the fields
 * it takes, so the other getter returns null. A single scalar is wrapped as a one-element array.
 */
package rs.ac.bg.etf.kdp.shared;

import java.io.Serializable;

public class Result implements Serializable {

	private static final long serialVersionUID = 4454270517051876040L;

	private double[][] matrix;
	private double[] array;
	
	public Result(double val) {
		array = new double[1];
		array[0] = val;
	}

	public Result(double[] array) {
		this.array = array;
	}

	public Result(double[][] matrix) {
		this.matrix = matrix;
	}
	
	public Result(double[][] matrix, double[] solutions) {
		this.matrix = matrix;
		this.array = solutions;
	}

	public double[][] getMatrix() {
		return matrix;
	}

	public double[] getArray() {
		return array;
	}
	
}
