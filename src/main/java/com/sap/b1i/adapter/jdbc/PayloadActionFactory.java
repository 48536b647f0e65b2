package com.sap.b1i.adapter.jdbc;

/** Picks the old schema action from the payload's root element. */
class PayloadActionFactory {
	static PayloadAction getInstance(String callPayload) throws Exception {
		String root = Utilities.getRootElement(callPayload).getNodeName();
		if ("Query".equals(root))
			return new QueryAction();
		if ("Update".equals(root))
			return new UpdateAction();
		throw new IllegalArgumentException("Unknown root element '" + root + "'");
	}
}
