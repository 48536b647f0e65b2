package com.sap.b1i.dblayer;

/** Stand-in for the host's database layer; the adapter does not use its connection. */
public class DBLayer {
	public interface DBConnection {
	}
}
