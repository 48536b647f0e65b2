package com.sap.b1i.xcellerator;

/** Stand-in for the host's step address; the adapter does not read it. */
public interface IPOStepURI {
}
