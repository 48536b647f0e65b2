package com.sap.b1i.xcellerator;

/** Stand-in for the host's ping result. */
public class PingResult {
	private boolean success;
	private String resultTxt;

	public PingResult(boolean success) {
		this.success = success;
	}

	public void setResultTxt(String resultTxt) {
		this.resultTxt = resultTxt;
	}

	public String toString() {
		return (success ? "success" : "failed") + (resultTxt == null ? "" : ": " + resultTxt);
	}
}
