package com.sap.b1i.adapter.jdbc;

import com.sap.b1i.utilities.ExpandEntities;

import java.io.ByteArrayInputStream;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/** Call options, error replies and value encoding shared by both payload schemas. */
public class Utilities {

	// Each call option is an attribute of the payload's root element; absent gives null.
	public static String getThrowException(String payload) {
		return getRootAttribute(payload, "throwException");
	}

	public static String getReturnColMeta(String payload) {
		return getRootAttribute(payload, "returnColMeta");
	}

	public static String getBlockExecution(String payload) {
		return getRootAttribute(payload, "blockExecution");
	}

	public static String getCompatibilityMode(String payload) {
		return getRootAttribute(payload, "compatibilityMode");
	}

	public static String getDelimiter(String payload) {
		return getRootAttribute(payload, "delimiter");
	}

	public static String getFilterInvalXMLChar(String payload) {
		return getRootAttribute(payload, "filterInvalXMLChar");
	}

	/** A payload that does not parse has no options. */
	private static String getRootAttribute(String payload, String name) {
		try {
			Element root = getRootElement(payload);
			return root.hasAttribute(name) ? root.getAttribute(name) : null;
		} catch (Exception e) {
			return null;
		}
	}

	static Element getRootElement(String payload) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(payload.getBytes("UTF-8"))).getDocumentElement();
	}

	public static String wrapException(Throwable th, int code, boolean isNewSchema) {
		StringBuffer error = new StringBuffer(isNewSchema ? "<SqlResult>" : "<Envelope><Body>");
		error.append("<Error code=\"" + code + "\">");
		error.append(ExpandEntities.expandEntities(th.toString()));
		error.append("</Error>");
		error.append(isNewSchema ? "</SqlResult>" : "</Body></Envelope>");
		return error.toString();
	}

	/** The row layout of the old schema, for the SqlStatement schema. */
	public static StringBuffer wrapResultSet(ResultSet rs, boolean returnColMeta) throws Exception {
		AbstractPayloadAction action = new QueryAction();
		action.setReturnColMeta(returnColMeta);
		return action.wrapResultSet("ResultSet", rs);
	}

	static boolean isBinTypeData(int sqlType) {
		return sqlType == Types.BINARY || sqlType == Types.VARBINARY
				|| sqlType == Types.LONGVARBINARY || sqlType == Types.BLOB;
	}

	// SQL NULL gives an empty string.
	static String encode64(byte[] data) {
		return data == null ? "" : Base64.getEncoder().encodeToString(data);
	}
}
