/*
 * Implements Command so it can be run through the shared executeCommand entry point.
 */
package rs.ac.bg.etf.kdp.centralServer.Command;

public class AddWSCommand implements Command {

    @Override
    public void executeCommand() {
    }
}
