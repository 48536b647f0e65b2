package com.sap.b1i.adapter.jdbc;

/** Holds version identification of the JDBC adapter. */
public class Version {
	static final String LIB_VERS = "1.3.8";
	
	private static final String packageName = "com.sap.b1i.adapter.jdbc";
	private static String version = null;
	
	/**
	 * Computed once and then cached. "<n/a>" stands in when the package is not loaded or has no title, giving
	 * "1.3.8 (<n/a>)".
	 */
	public static String getVersion() {
		if (version == null) {
			String title = "<n/a>";
			Package pkg = Package.getPackage(packageName);

			if (pkg != null && pkg.getImplementationTitle() != null)
				title = pkg.getImplementationTitle();
			
			version = LIB_VERS + " (" + title + ")";
		}
		return version;
	}
	
	public static void main(String[] args) {
		System.out.println("B1iP JDBC Adapter, " + getVersion());
	}
}
