/*
 * Runs the root element's decoded text as a single update and replies with the driver's count, for
 * example <UpdateCount>1</UpdateCount> for a one-row UPDATE.
 */
package com.sap.b1i.adapter.jdbc;

import java.sql.Connection;
import java.sql.Statement;

/** <Update>SQL</Update>: the update count. */
class UpdateAction extends AbstractPayloadAction {
	protected String subPerform(Connection conn, String callPayload) throws Exception {
		Statement stmt = conn.createStatement();
		try {
			String sql = Utilities.getRootElement(callPayload).getTextContent();
			return "<UpdateCount>" + stmt.executeUpdate(sql) + "</UpdateCount>";
		} finally {
			stmt.close();
		}
	}
}
