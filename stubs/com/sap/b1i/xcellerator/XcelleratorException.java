package com.sap.b1i.xcellerator;

/** Stand-in for the host's exception. */
public class XcelleratorException extends Exception {
	public XcelleratorException(int code, String message) {
		super(message);
	}

	public XcelleratorException(Throwable cause) {
		super(cause);
	}
}
