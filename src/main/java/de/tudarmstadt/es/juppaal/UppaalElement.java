/*
 * Base for elements that produce a JDOM element named by the subclass.
 */
package de.tudarmstadt.es.juppaal;

import org.jdom.Element;

public abstract class UppaalElement {

	protected Element generateXMLElement() {
		return new Element(getXMLElementName());
	}

	public abstract String getXMLElementName();

}
