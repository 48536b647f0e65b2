/*
 * Each test gets a fresh private database with a two-row ITEM table and compares replies wrapped
 * in Envelope and Body.
 */
package com.sap.b1i.adapter.jdbc;

import static com.sap.b1i.adapter.jdbc.JdbcAdapterTest.*;
import static org.junit.Assert.*;

import com.sap.b1i.xcellerator.XcelleratorException;

import org.junit.Before;
import org.junit.Test;

/** The old schema: Query and Update, column metadata and error replies. */
public class PayloadActionTest {

	private JdbcAdapter adapter;

	@Before
	public void items() throws Exception {
		adapter = connect();
		call(adapter, "<Update>CREATE TABLE ITEM (ID INT, NAME VARCHAR(20), DATA VARBINARY(4))</Update>");
		// The parser decodes &amp;, so SQL stores A & B, and row 2 holds only NULLs.
		call(adapter, "<Update>INSERT INTO ITEM VALUES (1, 'A &amp; B', X'CAFE'), (2, NULL, NULL)</Update>");
	}

	@Test
	public void query() throws Exception {
		// The reply escapes & again, sends the VARBINARY value base64 encoded and renders each SQL
		// NULL as an empty element.
		assertEquals("<Envelope><Body><ResultSet rowCount=\"2\">"
				+ "<Row><ID>1</ID><NAME>A &amp; B</NAME><DATA>yv4=</DATA></Row>"
				+ "<Row><ID>2</ID><NAME></NAME><DATA></DATA></Row></ResultSet></Body></Envelope>",
				call(adapter, "<Query>SELECT ID, NAME, DATA FROM ITEM ORDER BY ID</Query>"));
		assertEquals("<Envelope><Body><ResultSet rowCount=\"0\"></ResultSet></Body></Envelope>",
				call(adapter, "<Query>SELECT ID FROM ITEM WHERE ID &gt; 2</Query>"));
	}

	@Test
	public void update() throws Exception {
		assertEquals("<Envelope><Body><UpdateCount>1</UpdateCount></Body></Envelope>",
				call(adapter, "<Update>UPDATE ITEM SET NAME = 'C' WHERE ID = 2</Update>"));
	}

	@Test
	public void columnMetadata() throws Exception {
		// With returnColMeta, each column becomes a Field that carries its label, the alias NO,
		// and its name, ID.
		assertTrue(call(adapter, "<Query returnColMeta=\"true\">SELECT ID AS NO FROM ITEM WHERE ID = 1</Query>")
				.contains("<Row><Field label=\"NO\" name=\"ID\">1</Field></Row>"));
	}

	@Test
	public void errorReplies() throws Exception {
		String fails = ">SELECT NOTHING FROM ITEM</Query>";
		// Without a throwException attribute, the error comes back as a reply with code 0 and the
		// exception's text.
		assertTrue(call(adapter, "<Query" + fails).startsWith("<Envelope><Body><Error code=\"0\">org.h2.jdbc.JdbcSQLSyntaxErrorException: "));
		// throwException false gives code 1, while true, in the next call, makes call throw
		// instead of replying.
		assertTrue(call(adapter, "<Query throwException=\"false\"" + fails).startsWith("<Envelope><Body><Error code=\"1\">"));
		try {
			call(adapter, "<Query throwException=\"true\"" + fails);
			fail();
		} catch (XcelleratorException expected) {
		}
		// An unknown root element and a payload that does not parse also produce error replies
		// rather than exceptions.
		assertTrue(call(adapter, "<Delete>x</Delete>").matches("<Envelope><Body><Error code=\"0\">.*Delete.*</Error></Body></Envelope>"));
		assertTrue(call(adapter, "<Query>").startsWith("<Envelope><Body><Error code=\"0\">"));
	}
}
