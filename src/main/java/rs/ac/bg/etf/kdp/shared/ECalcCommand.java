package rs.ac.bg.etf.kdp.shared;

import java.util.UnknownFormatConversionException;

public enum ECalcCommand {

	/**
	 * Solves a system of linear equations (Ax = b)
	 */
	solve,
	calculate,
	/**
	 * Gets the lower upper triangular matrix from the original matrix
	 */
	getLUDecomposition,
	/**
	 * Gets eigenvalue and eigenvector of a matrix
	 */
	getEigenvalueDecomposition,
	/**
	 * Gets the inverse of a matrix
	 */
	getInverseMatrix,
	/**
	 * Gets the determinant of a matrix
	 */
	getMatrixDeterminant;

	/**
	 * Matching ignores case. A null string throws NullPointerException, and any other unknown name
	 * throws UnknownFormatConversionException.
	 */
	public static ECalcCommand parseCommand(String commandString) {

		if (commandString.equalsIgnoreCase("solve"))
			return ECalcCommand.solve;
		if (commandString.equalsIgnoreCase("calculate"))
			return ECalcCommand.calculate;
		if (commandString.equalsIgnoreCase("getLUDecomposition"))
			return ECalcCommand.getLUDecomposition;
		if (commandString.equalsIgnoreCase("getEigenvalueDecomposition"))
			return ECalcCommand.getEigenvalueDecomposition;
		if (commandString.equalsIgnoreCase("getInverseMatrix"))
			return ECalcCommand.getInverseMatrix;
		if (commandString.equalsIgnoreCase("getMatrixDeterminant"))
			return ECalcCommand.getMatrixDeterminant;
		throw new UnknownFormatConversionException("Nepoznat tip koji odgovara datom stringu.");
	}

	/**
	 * This must equal the number of constants above, so update it whenever a constant is added or
	 * removed.
	 */
	public static int commandCount() {
		return 6;
	}
}
