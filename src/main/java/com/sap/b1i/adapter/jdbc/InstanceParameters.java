/*
 * A plain holder that does no checking: each setter stores its argument exactly as given, null or
 * empty strings included, and a field that was never set reads back as null.
 */
package com.sap.b1i.adapter.jdbc;

/** Connection settings of one adapter instance. */
class InstanceParameters {
	private String driverName;
	private String url;
	private String username;
	private String password;

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
