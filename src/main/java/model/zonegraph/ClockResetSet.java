/*
 * Holds the clocks a transition resets to zero. They are kept in a TreeSet, so iteration is
 * alphabetical and duplicates collapse. Update text is parsed into it, and it can apply its resets
 * to a DBM.
 */
package model.zonegraph;

import com.google.common.collect.BiMap;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class ClockResetSet implements Iterable<String> {

	private final Set<String> clocks;
	/**
	 * Shared instance backed by an immutable empty set, so addClock or addAll on it throws
	 * UnsupportedOperationException.
	 */
	private static final ClockResetSet EMPTY_SET = new ClockResetSet(Collections.emptySet());
	
	public ClockResetSet() {
		this(new TreeSet<String>());
	}

	private ClockResetSet(Set<String> clocks) {
		this.clocks = clocks;
	}

	/**
	 * Only spaces are removed, and each comma piece must read name=0, whose last two characters
	 * are cut off. Example: "x = 0, y=0" yields {x, y}.
	 */
	public ClockResetSet(String def) {
		this();
		if (def.isEmpty()) {
			return;
		}
		for (String str : def.replace(" ", "").split(",")) {
			if (!str.matches("\\w+(=0)")) {
				throw new IllegalArgumentException("Couldn't build ClockResetSet from string: " + def);
			}
			clocks.add(str.substring(0, str.length() - 2));
		}
	}

	/**
	 * Every name must be a key of clockToInt.
	 */
	public void resetDBM(BiMap<String, Integer> clockToInt, DBM dbm) {
		for (String clk : clocks) {
			dbm.reset(clockToInt.get(clk), 0);
		}
	}

	public void addAll(ClockResetSet set) {
		this.clocks.addAll(set.clocks);
	}

	public void addClock(String clk) {
		this.clocks.add(clk);
	}

	public boolean contains(String clk) {
		return this.clocks.contains(clk);
	}

	@Override
	public String toString() {
		return clocks.toString();
	}

	@Override
	public Iterator<String> iterator() {
		return this.clocks.iterator();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ClockResetSet) {
			ClockResetSet other = (ClockResetSet) obj;
			return this.clocks.equals(other.clocks);
		}
		return false;
	}

	public static ClockResetSet emptySet() {
		return EMPTY_SET;
	}

}
