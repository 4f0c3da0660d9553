// Stand-in for the jUppaal library (not served by any registry): only what this project calls.
package de.tudarmstadt.es.juppaal.labels;

/**
 * A synchronisation "name?" (input) or "name!" (output).
 */
public class Synchronization extends Label {

	private Synchronization(String text) {
		super(text);
	}

	/**
	 * @return the synchronisation of the text, or {@code null} for an absent or empty text
	 */
	public static Synchronization of(String text) {
		return isEmpty(text) ? null : new Synchronization(text);
	}

	public String getChannelName() {
		return toString().substring(0, toString().length() - 1).trim();
	}

	/**
	 * @return "?" for an input, "!" for an output
	 */
	public String getSyncType() {
		return toString().substring(toString().length() - 1);
	}
}
