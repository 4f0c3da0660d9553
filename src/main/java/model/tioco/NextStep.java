package model.tioco;

import com.google.common.collect.Range;

import model.zonegraph.DelayActionPair;
import model.zonegraph.Edge;
import model.zonegraph.action.Actions;
import model.zonegraph.action.IAction;

/**
 * {@link NextStep} contains all necessary information, i.e. the
 * zone graph transition, the {@link Range input set}, etc., of
 * a run of the online tester to create an individual, detailed
 * statistic about its state.
 *
 */
public class NextStep {
	/**
	 * transition and delayActionPair stay null for a reset step, so getDelay and getAction throw
	 * NullPointerException on one.
	 */
	private Edge transition;
	private DelayActionPair delayActionPair;
	private boolean isReset;

	/**
	 * Default constructor, which marks the {@link NextStep} as a
	 * {@code reset}.
	 */
	public NextStep() {
		this.isReset = true;
	}

	/**
	 * Constructor of {@link NextStep} containing an individual, detailed
	 * statistic of a run of the online tester.
	 *
	 * @param transition
	 *            the zone graph transition of the step
	 * @param delayActionPair
	 *            a delay-{@link IAction}-pair of the step
	 */
	public NextStep(Edge transition, DelayActionPair delayActionPair) {
		this.transition = transition;
		this.delayActionPair = delayActionPair;
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		if (this.isReset) {
			out.append("reset");
		} else if (this.isAction()) {
			out.append(this.delayActionPair.getAction());
		} else {
			// A non-action step prints the lower endpoint of its delay, so that delay must have a
			// lower bound.
			out.append(this.delayActionPair.getDelay().lowerEndpoint());
		}
		return out.toString();
	}

	/**
	 * @return the allowed delay in the {@link DelayActionPair}
	 */
	public Range<Integer> getDelay() {
		return this.delayActionPair.getDelay();
	}

	/**
	 * @return the {@link IAction} in the {@link DelayActionPair}
	 */
	public IAction getAction() {
		return this.delayActionPair.getAction();
	}

	/**
	 * @return the zone graph {@link Edge transition} of the step
	 */
	public Edge getTransition() {
		return this.transition;
	}

	/**
	 * @return the {@link DelayActionPair}
	 */
	public DelayActionPair getDelayActionPair() {
		return this.delayActionPair;
	}

	/**
	 * @return whether the step represents a non-epsilon action that is
	 *         possible without delay
	 */
	public boolean isAction() {
		// The reset check must come first, because delayActionPair is null for a reset step.
		if (this.isReset) {
			return false;
		}
		// EPSILON is matched by identity.
		return this.delayActionPair.getAction() != Actions.EPSILON
				&& this.delayActionPair.getDelay().contains(0);
	}

	/**
	 * @return whether the step represents an {@link Actions epsilon action}
	 */
	public boolean isEpsilonAction() {
		if (this.isReset) {
			return false;
		}
		return this.delayActionPair.getAction() == Actions.EPSILON;
	}

	/**
	 * @return whether the step is reset
	 */
	public boolean isReset() {
		return this.isReset;
	}

}
