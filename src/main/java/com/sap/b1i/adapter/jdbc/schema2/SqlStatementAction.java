package com.sap.b1i.adapter.jdbc.schema2;

import java.sql.Connection;

/** Performs the SQL of a SqlStatement payload and returns the reply payload. */
public interface SqlStatementAction {
	String perform(Connection conn, String sqlStatement) throws Exception;
}
