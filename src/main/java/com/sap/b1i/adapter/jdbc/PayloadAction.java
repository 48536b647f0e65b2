package com.sap.b1i.adapter.jdbc;

import java.sql.Connection;

/** Performs an old schema call payload and returns the reply payload. */
interface PayloadAction {
	String perform(Connection conn, String callPayload) throws Exception;
}
