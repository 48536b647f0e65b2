package com.sap.b1i.xcellerator;

/** Stand-in for the host's callback handed to an adapter. */
public interface AdapterCallback {
	void doWAL(Object redoInfo, Object undoInfo);
}
