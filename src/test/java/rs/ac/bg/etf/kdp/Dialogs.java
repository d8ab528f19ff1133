/*
 * A daemon thread started when the class loads polls all windows every 20 ms; each showing dialog
 * whose content is a JOptionPane gets its message recorded and its value set to answer on the
 * event thread, which closes it. taken hands the recorded messages to a test and clears them.
 */
package rs.ac.bg.etf.kdp;

import java.awt.Window;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Answers the user program's modal dialogs with the set answer and keeps their
 * messages.
 */
public class Dialogs {

	public static final List<String> messages = new CopyOnWriteArrayList<>();
	public static volatile int answer = JOptionPane.YES_OPTION;

	static {
		Thread t = new Thread(() -> {
			// Identity set of panes already answered, so a dialog still showing at the next poll
			// is not recorded or answered twice.
			Set<JOptionPane> answered = Collections.newSetFromMap(new IdentityHashMap<>());
			while (true) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog d && d.isShowing() && d.getContentPane().getComponentCount() > 0
							&& d.getContentPane().getComponent(0) instanceof JOptionPane pane && answered.add(pane)) {
						messages.add(String.valueOf(pane.getMessage()));
						Integer a = answer;
						SwingUtilities.invokeLater(() -> pane.setValue(a));
					}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** The messages shown since the last call. */
	public static List<String> taken() {
		List<String> res = List.copyOf(messages);
		messages.clear();
		return res;
	}
}
