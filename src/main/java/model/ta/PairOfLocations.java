/*
 * Holds two locations in final fields, with equality and hashing by content, so equal pairs behave
 * alike in hashed collections.
 */
package model.ta;

import de.tudarmstadt.es.juppaal.Location;

import java.util.Objects;

/**
 * A pair of {@link Location Locations}; the second may be {@code null}.
 */
public class PairOfLocations {

	public final Location first;
	public final Location second;

	public PairOfLocations(Location first, Location second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PairOfLocations) {
			PairOfLocations other = (PairOfLocations) obj;
			// Objects.equals treats two null second locations as equal, so such pairs still match.
			return Objects.equals(first, other.first) && Objects.equals(second, other.second);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}
}
