package com.sap.b1i.xcellerator;

/** Stand-in for the host's call payload stream, holding its fragments. */
public class SPLTAdapterInputStream {
	private String[] fragments;
	private int next = 0;

	public SPLTAdapterInputStream(String... fragments) {
		this.fragments = fragments;
	}

	/** Appends the next fragment; returns 0 when it was the last one or there was none. */
	public int getNextXMLFragment(StringBuffer payload) {
		if (next < fragments.length)
			payload.append(fragments[next++]);
		return next < fragments.length ? 1 : 0;
	}
}
