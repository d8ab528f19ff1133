/*
 * Stand-in for the math library's Equations, which no registry serves: the math is
 * handed on to JAMA. What JAMA throws (a singular matrix) goes to the caller.
 */
package rs.ac.bg.etf.kdp.math;

import Jama.EigenvalueDecomposition;
import Jama.LUDecomposition;
import Jama.Matrix;

public class Equations {

	/**
	 * x with A*x = b
	 */
	public double[] solve(double[][] a, double[] b) {
		return new Matrix(a).solve(new Matrix(b, b.length)).getColumnPackedCopy();
	}

	/**
	 * A*x
	 */
	public double[] calculate(double[][] a, double[] x) {
		return new Matrix(a).times(new Matrix(x, x.length)).getColumnPackedCopy();
	}

	/**
	 * U on and above the diagonal, the multipliers of L below it (pivoted LU).
	 */
	public double[][] getLUDecomposition(double[][] a) {
		LUDecomposition lu = new Matrix(a).lu();
		Matrix l = lu.getL();
		return lu.getU().plus(l.minus(Matrix.identity(l.getRowDimension(), l.getColumnDimension()))).getArray();
	}

	/**
	 * The eigenvalue matrix D followed by the eigenvector matrix V, A*V = V*D.
	 */
	public double[][] getEigenvalueDecomposition(double[][] a) {
		EigenvalueDecomposition eig = new Matrix(a).eig();
		double[][] d = eig.getD().getArray();
		double[][] v = eig.getV().getArray();
		double[][] res = new double[d.length + v.length][];
		System.arraycopy(d, 0, res, 0, d.length);
		System.arraycopy(v, 0, res, d.length, v.length);
		return res;
	}

	public double[][] getInverseMatrix(double[][] a) {
		return new Matrix(a).inverse().getArray();
	}

	public double getMatrixDeterminant(double[][] a) {
		return new Matrix(a).det();
	}
}
