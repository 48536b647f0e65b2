/*
 * Runs the root element's text, after the XML parser has decoded it, as a single query, and the
 * inherited wrapResultSet renders its rows.
 */
package com.sap.b1i.adapter.jdbc;

import java.sql.Connection;
import java.sql.Statement;

/** <Query>SQL</Query>: the rows of the query. */
class QueryAction extends AbstractPayloadAction {
	protected String subPerform(Connection conn, String callPayload) throws Exception {
		Statement stmt = conn.createStatement();
		try {
			String sql = Utilities.getRootElement(callPayload).getTextContent();
			return wrapResultSet("ResultSet", stmt.executeQuery(sql)).toString();
		} finally {
			// This runs only after the rows have been rendered to a string, and it also runs when
			// parsing or the query throws.
			stmt.close();
		}
	}
}
