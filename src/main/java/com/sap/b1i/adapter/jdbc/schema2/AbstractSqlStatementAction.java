/*
 * Runs SQL for the SqlStatement schema: perform calls subPerform, which calls execute once for
 * each statement text, and execute turns every driver result into ResultSet or UpdateCount XML.
 * Both option flags belong to the instance and must be set before perform runs.
 */
package com.sap.b1i.adapter.jdbc.schema2;

import com.sap.b1i.adapter.jdbc.Utilities;

import java.sql.Connection;
import java.sql.Statement;

/** Subclasses build only the body; perform wraps it in SqlResult. */
public abstract class AbstractSqlStatementAction implements SqlStatementAction {

	private boolean returnColMeta = false;
	private boolean filterInvalXMLChar = false;

	public String perform(Connection conn, String sqlStatement) throws Exception {
		StringBuffer replyPayload = new StringBuffer("<SqlResult>");
		replyPayload.append(subPerform(conn, sqlStatement));
		replyPayload.append("</SqlResult>");
		return replyPayload.toString();
	}

	protected abstract StringBuffer subPerform(Connection conn, String sqlStatement) throws Exception;

	/** Runs one statement and adds every result it gives, in order. */
	protected StringBuffer execute(Connection conn, String sql) throws Exception {
		StringBuffer results = new StringBuffer();
		Statement stmt = conn.createStatement();
		try {
			boolean isResultSet = stmt.execute(sql);
			int updateCount = -1;
			// JDBC marks the end of results with a result that is not a ResultSet and has an
			// update count of -1. The assignment inside the condition keeps the count for the else
			// branch.
			while (isResultSet || (updateCount = stmt.getUpdateCount()) != -1) {
				if (isResultSet)
					results.append(Utilities.wrapResultSet(stmt.getResultSet(), returnColMeta));
				else
					results.append("<UpdateCount>" + updateCount + "</UpdateCount>");
				// getMoreResults closes the current ResultSet, so that result must already be
				// rendered.
				isResultSet = stmt.getMoreResults();
			}
		} finally {
			stmt.close();
		}
		return filterInvalXMLChar ? filterInvalXMLChars(results) : results;
	}

	// Drops what XML 1.0 does not allow: controls but tab, CR and LF, U+FFFE, U+FFFF, lone surrogates.
	private static StringBuffer filterInvalXMLChars(StringBuffer text) {
		StringBuffer valid = new StringBuffer();
		// Stepping by code point keeps a surrogate pair together as one value of 0x10000 or more,
		// while a lone surrogate fits no range and is dropped; for example, 'a' CHAR(1) 'b'
		// becomes ab.
		for (int i = 0, cp; i < text.length(); i += Character.charCount(cp)) {
			cp = Character.codePointAt(text, i);
			if (cp == 0x9 || cp == 0xA || cp == 0xD || (cp >= 0x20 && cp <= 0xD7FF)
					|| (cp >= 0xE000 && cp <= 0xFFFD) || cp >= 0x10000)
				valid.appendCodePoint(cp);
		}
		return valid;
	}

	public void setReturnColMeta(boolean returnColMeta) {
		this.returnColMeta = returnColMeta;
	}

	public void setFilterInvalXMLChar(boolean filterInvalXMLChar) {
		this.filterInvalXMLChar = filterInvalXMLChar;
	}
}
