package model.ta;

import de.tudarmstadt.es.juppaal.Automaton;
import de.tudarmstadt.es.juppaal.Location;
import de.tudarmstadt.es.juppaal.Name;
import de.tudarmstadt.es.juppaal.Transition;
import de.tudarmstadt.es.juppaal.labels.Synchronization;

import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import model.zonegraph.ClockResetSet;

/**
 * Builds the product into the fields product and map, and each create call replaces both, so one
 * instance must not run two create calls at the same time.
 */
public class ProductFactory {

	/**
	 * The constructed {@link Automaton} product in the making.
	 */
	private Automaton product;

	/**
	 * Maps a pair of locations from the two original TA to a single location in
	 * the new product TA.
	 */
	private Map<PairOfLocations, Location> map;

	/**
	 * <p>
	 * Creates the synchronous product A / B of two TAs.
	 * </p>
	 * <p>
	 * The parallel product uses a lazy approach: First, only the joined initial
	 * state is constructed. After that, only locations that are reachable via a
	 * synchronized edge are created; obviously unreachable parts thus aren't
	 * part of the product.
	 * </p>
	 * 
	 * @param a
	 *            TA
	 * @param b
	 *            TA
	 * @param name
	 *            the name of the resulting product TA.
	 * @return the synchronous product A / B of two TAs.
	 */
	public Automaton create(Automaton a, Automaton b, String name) {
		product = new Automaton(name);

		Set<PairOfLocations> visited = new HashSet<>();

		Deque<PairOfLocations> queue = new LinkedList<>();

		map = new HashMap<>();

		// first location to add to queue: join of A's and B's initial locations
		PairOfLocations initPair = new PairOfLocations(a.getInit(), b.getInit());
		queue.add(initPair);
		// The initial product location is created here, before the loop, so getLocation finds it
		// in the map when initPair is polled.
		product.setInit(getLocation(initPair));

		while (!queue.isEmpty()) {
			PairOfLocations pair = queue.poll();

			// A pair is queued once for every matching transition pair that leads to it, so it can
			// be polled several times; this check gives each product location its outgoing
			// transitions only once.
			if (visited.contains(pair)) {
				continue;
			}

			Location v = pair.first;
			Location w = pair.second;

			// safe because of getLocation(...) and .setInit(...) in previous
			// iteration
			Location loc = getLocation(pair);

			for (Transition t1 : v.getOutgoingTransitions()) {
				for (Transition t2 : w.getOutgoingTransitions()) {
					// Only transitions with the same sync type and channel name are combined; a
					// transition with no partner in the other TA is left out of the product.
					if (equal(t1.getSync(), t2.getSync())) {
						combineTransitions(t1, t2, loc);

						// combineTransitions has already created the target location, so
						// getLocation returns that same location when this pair is polled.
						queue.add(new PairOfLocations(t1.getTarget(),
								t2.getTarget()));
					}
				}
			}
			visited.add(pair);
		}

		return product;
	}

	/**
	 * This helper method checks two {@link Synchronization Synchronizations}
	 * for equality.
	 * 
	 * @param s1
	 *            a {@link Synchronization} of a {@link Transition}
	 * @param s2
	 *            a {@link Synchronization} of a {@link Transition}
	 * @return whether both {@link Synchronization Synchronizations} are equal.
	 */
	private static boolean equal(Synchronization s1, Synchronization s2) {
		// A missing sync is rejected here rather than being treated as an unsynchronized move.
		if (s1 == null || s2 == null) {
			throw new RuntimeException("A transition must always have an action");
		}
		return s1.getSyncType().equals(s2.getSyncType())
				&& s1.getChannelName().equals(s2.getChannelName());
	}

	/**
	 * Returns the corresponding location for the pair of locations if it
	 * already exists, otherwise creates and saves a new location.
	 * 
	 * @param pair
	 *            pair of locations
	 * @return the corresponding location for the pair of locations
	 */
	private Location getLocation(PairOfLocations pair) {
		// One location per pair: the same pair reached by different paths maps to a single
		// location, with keys matched through PairOfLocations' equals and hashCode.
		return map.computeIfAbsent(pair, p -> {

			// create new location based on product
			Location l = new Location(product, combineNames(pair));

			product.addLocation(l);

			return l;
		});
	}

	/**
	 * Combines the two location names of the pair.
	 * 
	 * @param pair
	 *            pair of locations
	 * @return combined name
	 */
	private static String combineNames(PairOfLocations pair) {
		Name name1 = pair.first.getName();
		Name name2 = pair.second.getName();
		if(name1==null||name2==null){
			throw new RuntimeException("Every location of a TA must have a name");
		}

		// For example, locations named a and b give a_b.
		return name1.toString() + "_" + name2.toString();
	}

	/**
	 * Combines two transitions resulting in a new one. The clock resets and
	 * guards are merged.
	 * 
	 * @param t1
	 *            first {@link Transition}
	 * @param t2
	 *            second {@link Transition}
	 * @param src
	 *            source {@link Location}
	 * @return combined {@link Transition} of {@code t1} and {@code t2}
	 */
	private Transition combineTransitions(Transition t1, Transition t2,
			Location src) {
		Location target = getLocation(new PairOfLocations(t1.getTarget(),
				t2.getTarget()));
		Transition transition = new Transition(product, src, target);
		// Taking t1's sync is enough, because equal() has already matched the sync type and
		// channel of both transitions.
		transition.setSync(t1.getSync());
		transition.addUpdate(combineResets(t1, t2));
		transition.setGuard(combineGuards(t1, t2));
		return transition;
	}

	/**
	 * This method combines the clock resets of two {@link Transition
	 * Transitions}.
	 * 
	 * @param t1
	 *            a {@link Transition}
	 * @param t2
	 *            a {@link Transition}
	 * @return the combined resets as a comma separated update string
	 */
	private static String combineResets(Transition t1, Transition t2) {
		// Only the clock names are kept, and each is written back as a reset to 0; if neither
		// transition has an update, the result is the empty string.
		ClockResetSet resets = new ClockResetSet();
		// Join the set of clocks that are supposed to be reset on both
		// transitions.
		if (t1.getUpdate() != null) {
			resets.addAll(new ClockResetSet(t1.getUpdate().toString()));
		}
		if (t2.getUpdate() != null) {
			resets.addAll(new ClockResetSet(t2.getUpdate().toString()));
		}
		// Convert set to comma separated string.
		StringBuilder resetStr = new StringBuilder();
		Iterator<String> iter = resets.iterator();
		// Example: clocks x and y give "x = 0, y = 0", in the set's iteration order.
		if (iter.hasNext()) {
			resetStr.append(iter.next() + " = 0");
			while (iter.hasNext()) {
				resetStr.append(", " + iter.next() + " = 0");
			}
		}
		return resetStr.toString();
	}

	/**
	 * This method combines the guards of two {@link Transition Transitions}.
	 * 
	 * @param t1
	 *            a {@link Transition}
	 * @param t2
	 *            a {@link Transition}
	 * @return the combined guard as a comma separated string
	 */
	private static String combineGuards(Transition t1, Transition t2) {
		String s1 = t1.getGuardAsString();
		String s2 = t2.getGuardAsString();
		// An empty guard adds no constraint, so the other guard is returned unchanged; for example
		// "x < 3" and "y >= 1" give "x < 3, y >= 1".
		if (s1.isEmpty()) {
			return s2;
		} else if (s2.isEmpty()) {
			return s1;
		} else {
			return s1 + ", " + s2;
		}
	}
}
