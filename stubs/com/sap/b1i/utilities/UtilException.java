package com.sap.b1i.utilities;

/** Stand-in for the host's utility exception. */
public class UtilException extends Exception {
}
