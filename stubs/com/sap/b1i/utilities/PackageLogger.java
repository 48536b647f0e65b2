package com.sap.b1i.utilities;

import java.util.logging.Logger;

/** Stand-in for the host's logger factory. */
public class PackageLogger {
	public static Logger getLogger(String name, String bundleName) {
		return Logger.getLogger(name, bundleName);
	}
}
