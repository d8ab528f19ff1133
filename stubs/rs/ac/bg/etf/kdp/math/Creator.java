/*
 * Stand-in for the math library's Creator, which no registry serves: it hands out
 * the stand-in Connector and Equations of this folder.
 */
package rs.ac.bg.etf.kdp.math;

public class Creator {

	public static Connector createConnector() {
		return new Connector();
	}

	public static Equations createEquations() {
		return new Equations();
	}
}
