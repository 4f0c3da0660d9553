// Stand-in for the jUppaal library (not served by any registry): only what this project calls.
package de.tudarmstadt.es.juppaal;

import java.util.ArrayList;
import java.util.List;

/**
 * A timed automaton (a UPPAAL template): its locations, transitions and initial location.
 */
public class Automaton {

	private final String name;
	private final List<Location> locations = new ArrayList<>();
	private final List<Transition> transitions = new ArrayList<>();
	private Location init;

	public Automaton(String name) {
		this.name = name;
	}

	public Location getInit() {
		return init;
	}

	public void setInit(Location init) {
		this.init = init;
	}

	public List<Location> getLocations() {
		return locations;
	}

	public List<Transition> getTransitions() {
		return transitions;
	}

	public void addLocation(Location location) {
		locations.add(location);
	}

	/**
	 * @return the location of that name, or {@code null} if there is none
	 */
	public Location getLocation(String name) {
		return locations.stream().filter(l -> name.equals(String.valueOf(l.getName()))).findFirst().orElse(null);
	}

	@Override
	public String toString() {
		return name;
	}
}
