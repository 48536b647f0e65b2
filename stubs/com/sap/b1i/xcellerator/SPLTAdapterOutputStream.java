package com.sap.b1i.xcellerator;

/** Stand-in for the host's reply stream: it collects the reply. */
public class SPLTAdapterOutputStream {
	private StringBuffer reply = new StringBuffer();

	public void startXMLWrapperFragment(String fragment) {
		reply.append(fragment);
	}

	public String toString() {
		return reply.toString();
	}
}
