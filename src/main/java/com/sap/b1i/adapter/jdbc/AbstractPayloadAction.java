/*
 * Builds the XML reply for a payload action. perform calls the subclass's subPerform and wraps the
 * text it returns in an Envelope and Body element pair. wrapResultSet is a helper that subclasses
 * use to turn a JDBC ResultSet into one Row element per record. The returnColMeta flag picks the
 * element form for each value: either Field elements with label and name attributes, or elements
 * named after the column label.
 */
package com.sap.b1i.adapter.jdbc;

import com.sap.b1i.utilities.ExpandEntities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

abstract class AbstractPayloadAction implements PayloadAction {
	
	/**
	 * Starts false and only changes through setReturnColMeta. wrapResultSet reads it for every
	 * value, so it must be set before perform runs.
	 */
	private boolean returnColMeta = false;
	
	public String perform(Connection conn, String callPayload) throws Exception {
		String bodyPart = subPerform(conn, callPayload);
		
		StringBuffer replyPayload = new StringBuffer();
		replyPayload.append("<Envelope><Body>");
		replyPayload.append(bodyPart);
		replyPayload.append("</Body></Envelope>");
		
		return replyPayload.toString();
	}
	
	protected abstract String subPerform(Connection conn, String callPayload) throws Exception;
	
	/**
	 * Reads rs forward to its end and counts the rows as it goes. For example, two rows with
	 * columns A and B and the flag off give <startElement
	 * rowCount="2"><Row><A>..</A><B>..</B></Row><Row>..</Row></startElement>. An empty result
	 * gives rowCount="0" with no Row elements.
	 */
	protected StringBuffer wrapResultSet(String startElement, ResultSet rs) throws Exception {
		ResultSetMetaData rsmd = rs.getMetaData();
		StringBuffer rows = new StringBuffer();
		int rowCount = 0;
		String value;
		while (rs.next()) {
			rowCount++;
			rows.append("<Row>");
			// JDBC column indexes start at 1, so the loop runs from 1 through numColumns
			// inclusive.
			for (int i = 1, numColumns = rsmd.getColumnCount(); i < numColumns + 1; i++) {
				String colName = rsmd.getColumnName(i);
				String colLabel = rsmd.getColumnLabel(i);
				
				if ( "".equals(colName) ) {
					colName = "NoColumnName";
				}
				
				if ( "".equals(colLabel) ) {
					colLabel = "NoColumnLabel";
				}
				
				// A non-binary SQL NULL stays an empty string, so it looks the same as empty text
				// in the reply.
				value = "";
				// Columns of a binary type are read as bytes and passed to Utilities.encode64
				// instead of going through toString.
				if (Utilities.isBinTypeData(rsmd.getColumnType(i))) {
					value = Utilities.encode64(rs.getBytes(i));
				} else if (rs.getObject(i) != null) {
					value = rs.getObject(i).toString();
				}
				
				if ( returnColMeta ) {
					rows.append("<Field label=\"" + colLabel + "\" name=\"" + colName + "\">")
						.append(ExpandEntities.expandEntities(value))
						.append("</Field>");
				} else {
					// An empty label was replaced above with "NoColumnLabel", and this case writes
					// it as a NoColumnName element instead.
					if ( colLabel.equals("NoColumnLabel") ) {
						rows.append("<NoColumnName>")
							.append(ExpandEntities.expandEntities(value))
							.append("</NoColumnName>");
					} else {
						rows.append("<"+ colLabel +">")
							.append(ExpandEntities.expandEntities(value))
							.append("</"+ colLabel +">");
					}
				}
			}
			
			rows.append("</Row>");
		}
		
		// The root element is built after the loop because rowCount is only known once every row
		// has been read.
		StringBuffer rsPld = new StringBuffer("<" + startElement + " rowCount=\"" + rowCount + "\">");
		rsPld.append(rows);
		rsPld.append("</" + startElement + ">");
		
		return rsPld;
	}

	public boolean getReturnColMeta() {
		return returnColMeta;
	}

	public void setReturnColMeta(boolean returnColMeta) {
		this.returnColMeta = returnColMeta;
	}
}
