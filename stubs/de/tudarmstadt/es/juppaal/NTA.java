// Stand-in for the jUppaal library (not served by any registry): only what this project calls.
package de.tudarmstadt.es.juppaal;

import de.tudarmstadt.es.juppaal.labels.Label;
import de.tudarmstadt.es.juppaal.labels.Synchronization;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * A network of timed automata read from a UPPAAL XML file: one {@link Automaton} for each template, in file order.
 * Declarations, coordinates and the system are ignored.
 */
public class NTA {

	private final List<Automaton> automata = new ArrayList<>();

	public NTA(String path) {
		SAXBuilder builder = new SAXBuilder();
		// UPPAAL files name a DTD on the web: don't load it
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		try {
			for (Object template : builder.build(new File(path)).getRootElement().getChildren("template")) {
				automata.add(readAutomaton((Element) template));
			}
		} catch (JDOMException | IOException e) {
			throw new IllegalArgumentException("Couldn't read UPPAAL file: " + path, e);
		}
	}

	private static Automaton readAutomaton(Element template) {
		Automaton automaton = new Automaton(template.getChildTextTrim("name"));
		Map<String, Location> byId = new HashMap<>();
		for (Object o : template.getChildren("location")) {
			Element elem = (Element) o;
			Location location = new Location(automaton, elem.getChildTextTrim("name"));
			location.invariant = Label.of(label(elem, "invariant"));
			automaton.addLocation(location);
			byId.put(elem.getAttributeValue("id"), location);
		}
		Element init = template.getChild("init");
		if (init != null) {
			automaton.setInit(byId.get(init.getAttributeValue("ref")));
		}
		for (Object o : template.getChildren("transition")) {
			Element elem = (Element) o;
			Transition transition = new Transition(automaton,
					byId.get(elem.getChild("source").getAttributeValue("ref")),
					byId.get(elem.getChild("target").getAttributeValue("ref")));
			transition.setGuard(label(elem, "guard"));
			transition.setSync(Synchronization.of(label(elem, "synchronisation")));
			transition.addUpdate(label(elem, "assignment"));
		}
		return automaton;
	}

	private static String label(Element elem, String kind) {
		for (Object o : elem.getChildren("label")) {
			Element label = (Element) o;
			if (kind.equals(label.getAttributeValue("kind"))) {
				return label.getText();
			}
		}
		return null;
	}

	public List<Automaton> getAutomata() {
		return automata;
	}
}
