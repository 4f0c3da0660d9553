// Stand-in for the jUppaal library (not served by any registry): only what this project calls.
package de.tudarmstadt.es.juppaal.labels;

/**
 * The assignments of a transition, e.g. "x = 0, y = 0".
 */
public class Update extends Label {

	private Update(String text) {
		super(text);
	}

	/**
	 * @return the update of the text, or {@code null} for an absent or empty text
	 */
	public static Update of(String text) {
		return isEmpty(text) ? null : new Update(text);
	}
}
