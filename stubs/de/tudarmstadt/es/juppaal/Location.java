// Stand-in for the jUppaal library (not served by any registry): only what this project calls.
package de.tudarmstadt.es.juppaal;

import de.tudarmstadt.es.juppaal.labels.Label;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A location of an {@link Automaton}, with its name, invariant and outgoing transitions.
 */
public class Location {

	private final Name name;
	Label invariant;
	final List<Transition> outgoingTransitions = new ArrayList<>();

	public Location(Automaton automaton, String name) {
		this.name = name == null ? null : new Name(name);
	}

	public Name getName() {
		return name;
	}

	public Label getInvariant() {
		return invariant;
	}

	public List<Transition> getOutgoingTransitions() {
		return outgoingTransitions;
	}

	/**
	 * @return the targets of the outgoing transitions
	 */
	public List<Location> getSuccessors() {
		return outgoingTransitions.stream().map(Transition::getTarget).distinct().collect(Collectors.toList());
	}

	@Override
	public String toString() {
		return String.valueOf(name);
	}
}
