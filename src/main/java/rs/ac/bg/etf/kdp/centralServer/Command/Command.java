/*
 * Defines one no-argument, no-result executeCommand operation that command classes implement.
 */
package rs.ac.bg.etf.kdp.centralServer.Command;

public interface Command {

	void executeCommand();
}
