// Stand-in for the jUppaal library (not served by any registry): only what this project calls.
package de.tudarmstadt.es.juppaal;

import de.tudarmstadt.es.juppaal.labels.Label;
import de.tudarmstadt.es.juppaal.labels.Synchronization;
import de.tudarmstadt.es.juppaal.labels.Update;

/**
 * A transition between two locations; it adds itself to its automaton and to the outgoing transitions of its source.
 */
public class Transition {

	private final Location source;
	private final Location target;
	private Label guard;
	private Synchronization sync;
	private Update update;

	public Transition(Automaton automaton, Location source, Location target) {
		this.source = source;
		this.target = target;
		automaton.getTransitions().add(this);
		source.outgoingTransitions.add(this);
	}

	public Location getSource() {
		return source;
	}

	public Location getTarget() {
		return target;
	}

	public Label getGuard() {
		return guard;
	}

	public String getGuardAsString() {
		return guard == null ? "" : guard.toString();
	}

	public void setGuard(String guard) {
		this.guard = Label.of(guard);
	}

	public Synchronization getSync() {
		return sync;
	}

	public void setSync(Synchronization sync) {
		this.sync = sync;
	}

	public Update getUpdate() {
		return update;
	}

	/**
	 * Appends the assignments to those of this transition.
	 */
	public void addUpdate(String assignments) {
		Update added = Update.of(assignments);
		if (added != null) {
			update = update == null ? added : Update.of(update + ", " + added);
		}
	}
}
