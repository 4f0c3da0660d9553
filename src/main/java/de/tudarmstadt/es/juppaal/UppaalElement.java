package de.tudarmstadt.es.juppaal;

import org.jdom.Element;

public abstract class UppaalElement {

	protected Element generateXMLElement() {
		Element result = new Element(getXMLElementName());
		return result;
	}

	public abstract String getXMLElementName();

}
