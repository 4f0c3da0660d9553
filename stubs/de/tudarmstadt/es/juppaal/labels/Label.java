// Stand-in for the jUppaal library (not served by any registry): only what this project calls.
package de.tudarmstadt.es.juppaal.labels;

/**
 * A label of a location or transition, holding its text as written, trimmed.
 */
public class Label {

	private final String text;

	protected Label(String text) {
		this.text = text.trim();
	}

	/**
	 * @return a label of the text, or {@code null} for an absent or empty text
	 */
	public static Label of(String text) {
		return isEmpty(text) ? null : new Label(text);
	}

	static boolean isEmpty(String text) {
		return text == null || text.trim().isEmpty();
	}

	@Override
	public String toString() {
		return text;
	}
}
