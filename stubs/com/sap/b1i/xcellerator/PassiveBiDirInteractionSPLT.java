package com.sap.b1i.xcellerator;

import com.sap.b1i.dblayer.DBLayer;

/** Stand-in for the host's adapter interface: the host calls the adapter through it. */
public interface PassiveBiDirInteractionSPLT {
	void call(SPLTAdapterInputStream callPayload, SPLTAdapterOutputStream replyPayload,
			IPOStepURI currUri, DBLayer.DBConnection dbConn, int sagaChunking) throws XcelleratorException;
	void afterCreate(AdapterProperties globalSettings, AdapterProperties instanceSettings,
			AdapterCallback callback, String baseDir) throws XcelleratorException;
	void mustDestroy() throws XcelleratorException;
	PingResult ping(AdapterProperties globalSettings, AdapterProperties instanceSettings,
			String baseDir) throws XcelleratorException;
	boolean isUsable();
	void redo(Object redoInfo) throws XcelleratorException;
	void undo(Object undoInfo) throws XcelleratorException;
	String adapterName();
	String getVersion();
	boolean isCompatibleTo(String version);
}
