/*
 * Serializable message pairing a calculation command with its input matrix and an optional vector.
 * The two-argument constructor leaves data null, so any command needing a right-hand side must use
 * the three-argument form.
 */
package rs.ac.bg.etf.kdp.shared;

import java.io.Serializable;

public class Request implements Serializable {

	private static final long serialVersionUID = 3062433802457211565L;

	private ECalcCommand command;
	private double[][] inMatrix;
	private double[] data;

	public Request(ECalcCommand command, double[][] inMatrix) {
		super();
		this.command = command;
		this.inMatrix = inMatrix;
	}
	
	public Request(ECalcCommand command, double[][] inMatrix, double[] data) {
		super();
		this.command = command;
		this.inMatrix = inMatrix;
		this.data = data;
	}

	public ECalcCommand getCommand() {
		return command;
	}
	public double[][] getInMatrix() {
		return inMatrix;
	}
	public double[] getData() {
		return data;
	}
}
