package com.sap.b1i.xcellerator;

import java.util.Properties;

/** Stand-in for the host's adapter settings, read from a properties file. */
public class AdapterProperties extends Properties {
}
