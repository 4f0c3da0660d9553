// Stand-in for the jUppaal library (not served by any registry): only what this project calls.
package de.tudarmstadt.es.juppaal;

/**
 * The name of a location.
 */
public class Name {

	private final String name;

	public Name(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
