package com.sap.b1i.adapter.jdbc.schema2;

import java.sql.Connection;
import java.util.regex.Pattern;

/** Gives the action for a SqlStatement payload, or null for a blank statement. */
public class SqlActionFactory {

	/** The ordinary action: the whole text goes to the driver in one execute. */
	public static SqlStatementAction getActionInstance(String sql) {
		if (sql == null || sql.trim().length() == 0)
			return null;
		return new AbstractSqlStatementAction() {
			protected StringBuffer subPerform(Connection conn, String sqlStatement) throws Exception {
				return execute(conn, sqlStatement);
			}
		};
	}

	/** The block action: each non-blank part between delimiters runs in turn. */
	public static SqlStatementAction getBlockActionInstance(String sql, final String delimiter) {
		if (sql == null || sql.trim().length() == 0)
			return null;
		return new AbstractSqlStatementAction() {
			protected StringBuffer subPerform(Connection conn, String sqlStatement) throws Exception {
				StringBuffer results = new StringBuffer();
				for (String part : sqlStatement.split(Pattern.quote(delimiter)))
					if (part.trim().length() > 0)
						results.append(execute(conn, part));
				return results;
			}
		};
	}
}
