/*
 * One atomic clock constraint: a clock name compared with an integer. It can be parsed from model
 * text, rebuilt from a DBM entry, or split into complementary pieces that partition the clock's
 * values.
 */
package model.zonegraph;

import java.util.ArrayList;
import java.util.List;

public class ClockConstraint {

	private String clock;
	private CmpType type;
	private int bound;

	ClockConstraint(String clock, CmpType type, int bound) {
		this.clock = clock;
		this.type = type;
		this.bound = bound;
	}

	/**
	 * All whitespace is stripped first, so "x <= 5" and "x<=5" parse alike.
	 */
	public ClockConstraint(String def) {
		parseDefinition(def.replaceAll("\\s", ""));
	}

	/**
	 * Reads the entry as an upper bound, so the type is always LESS_THAN or LESS_OR_EQUAL. An
	 * infinite entry keeps Integer.MAX_VALUE as its bound.
	 */
	public ClockConstraint(String clock, DBMEntry dbmEntry) {
		this.clock = clock;
		this.bound = dbmEntry.getBound();
		this.type = dbmEntry.isStrict() ? CmpType.LESS_THAN : CmpType.LESS_OR_EQUAL;
	}

	private void parseDefinition(String def) {
		// Only a word, one operator and an unsigned integer are accepted, so negative bounds and
		// compound text throw.
		if (!def.matches("\\w+(<|<=|==|>=|>)\\d+")) {
			throw new IllegalArgumentException("Couldn't create clock constraint from string: " + def);
		}
		// Two-character operators come first in the alternation, so "x<=5" splits into x and 5
		// rather than leaving "=5".
		String[] splitted = def.split("<=|==|>=|<|>");
		clock = splitted[0];
		bound = Integer.parseInt(splitted[1]);
		// <= and >= are tested before < and >, because those also occur inside them.
		if (def.contains("<=")) {
			type = CmpType.LESS_OR_EQUAL;
		} else if (def.contains(">=")) {
			type = CmpType.GREATER_OR_EQUAL;
		} else if (def.contains("<")) {
			type = CmpType.LESS_THAN;
		} else if (def.contains(">")) {
			type = CmpType.GREATER_THAN;
		} else {
			type = CmpType.EQUALS;
		}
	}

	/**
	 * Returns this same instance together with its complement pieces, ordered from smaller to
	 * larger clock values. Example: x>=3 gives [x<3, x>=3], and x==3 gives [x<3, x==3, x>3].
	 */
	public List<ClockConstraint> calculateSplit() {
		List<ClockConstraint> split = new ArrayList<>(2);
		switch (this.type) {
		case EQUALS:
			split.add(new ClockConstraint(this.clock, CmpType.LESS_THAN, this.bound));
			split.add(this);
			split.add(new ClockConstraint(this.clock, CmpType.GREATER_THAN, this.bound));
			break;
		case GREATER_OR_EQUAL:
			split.add(new ClockConstraint(this.clock, CmpType.LESS_THAN, this.bound));
			split.add(this);
			break;
		case GREATER_THAN:
			split.add(new ClockConstraint(this.clock, CmpType.LESS_OR_EQUAL, this.bound));
			split.add(this);
			break;
		case LESS_OR_EQUAL:
			split.add(this);
			split.add(new ClockConstraint(this.clock, CmpType.GREATER_THAN, this.bound));
			break;
		case LESS_THAN:
			split.add(this);
			split.add(new ClockConstraint(this.clock, CmpType.GREATER_OR_EQUAL, this.bound));
			break;
		default:
			throw new UnsupportedOperationException();
		}
		return split;
	}

	@Override
	public String toString() {
		return clock + " " + type + " " + bound;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ClockConstraint) {
			ClockConstraint other = (ClockConstraint) obj;
			return bound == other.bound && type == other.type && clock.equals(other.clock);
		}
		return false;
	}

	public String getClock() {
		return clock;
	}

	public CmpType getType() {
		return type;
	}

	public int getBound() {
		return bound;
	}
}
