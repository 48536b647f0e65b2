package com.sap.b1i.utilities;

import javax.xml.parsers.DocumentBuilderFactory;

/** Stand-in for the host's XML parser settings. */
public class XMLProfiles {
	public DocumentBuilderFactory getDocumentBuilderFactory(boolean namespaceAware) throws UtilException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(namespaceAware);
		return dbf;
	}
}
