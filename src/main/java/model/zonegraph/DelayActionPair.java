/*
 * Pairs an action with an integer delay range held as a Guava Range. Fixed pairs exist for special
 * actions, and removeDuplicates gathers all delays of one action into a range set and emits one
 * pair per resulting range.
 */
package model.zonegraph;

import com.google.common.collect.Range;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import model.tioco.MyRangeSet;
import model.zonegraph.action.Actions;
import model.zonegraph.action.CustomAction;
import model.zonegraph.action.IAction;

public class DelayActionPair {
	
	/**
	 * These special actions accept any delay from 0 up, i.e. [0..+∞).
	 */
	public static final DelayActionPair ENFORCED_DELTA = new DelayActionPair(Range.atLeast(0), Actions.ENFORCED_DELTA);
	public static final DelayActionPair SAFE_DELTA = new DelayActionPair(Range.atLeast(0), Actions.SAFE_DELTA);
	public static final DelayActionPair PHI = new DelayActionPair(Range.atLeast(0), Actions.PHI);
	
	private final Range<Integer> delay;
	private final IAction action;
	
	public DelayActionPair(Range<Integer> delay, IAction action) {
		this.delay = delay;
		this.action = action;
	}
	
	/**
	 * Groups delays by action, which relies on IAction equality, adds them into one MyRangeSet per
	 * action, and emits a pair for each range that asRanges reports. Output order follows HashMap
	 * iteration rather than input order, and empty input gives an empty list.
	 */
	public static Collection<DelayActionPair> removeDuplicates(Collection<DelayActionPair> pairs) {
		Map<IAction, MyRangeSet> map = new HashMap<>();
		for (DelayActionPair pair : pairs) {
			IAction action = pair.getAction();
			Range<Integer> delay = pair.delay;
			MyRangeSet rangeSet = map.get(action);
			if (rangeSet == null) {
				MyRangeSet newRangeSet = new MyRangeSet();
				newRangeSet.add(delay);
				map.put(action, newRangeSet);
			} else {
				rangeSet.add(delay);
			}
		}
		List<DelayActionPair> result = new ArrayList<>();
		for (Map.Entry<IAction, MyRangeSet> entry : map.entrySet()) {
			for (Range<Integer> interval : entry.getValue().asRanges()) {
				result.add(new DelayActionPair(interval, entry.getKey()));
			}
		}
		return result;
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		// Only custom actions print their delay. A single-point range such as [3..3] prints as
		// just 3, and any other range prints in Range notation.
		if (action instanceof CustomAction) {
			str.append("(");
			if (delay.hasUpperBound() && delay.hasLowerBound() && delay.lowerEndpoint().equals(delay.upperEndpoint())) {
				str.append(delay.lowerEndpoint());
			} else {
				str.append(delay);
			}
			str.append(", ");
			str.append(action);
			str.append(")");
		} else {
			// Other actions print without their delay range.
			str.append(action);
		}
		return str.toString();
	}
	
	/**
	 * Both delay and action count, matching hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DelayActionPair) {
			DelayActionPair other = (DelayActionPair) obj;
			return delay.equals(other.delay) && action.equals(other.action);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(action, delay);
	}
	
	public Range<Integer> getDelay() {
		return delay;
	}
	
	public IAction getAction() {
		return action;
	}

}
