package com.sap.b1i.adapter.jdbc;

import static com.sap.b1i.adapter.jdbc.JdbcAdapterTest.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The SqlStatement schema: ordinary and block action, options and errors. */
public class SqlStatementActionTest {

	private JdbcAdapter adapter;

	@Before
	public void items() throws Exception {
		adapter = connect();
		call(adapter, "<SqlStatement>CREATE TABLE ITEM (ID INT, NAME VARCHAR(20))</SqlStatement>");
	}

	@Test
	public void oneStatement() throws Exception {
		assertEquals("<SqlResult><UpdateCount>1</UpdateCount></SqlResult>",
				call(adapter, "<SqlStatement>INSERT INTO ITEM VALUES (1, 'A')</SqlStatement>"));
		call(adapter, "<SqlStatement>INSERT INTO ITEM VALUES (2, 'B'), (3, 'C')</SqlStatement>");
		String rows = "<SqlResult><ResultSet rowCount=\"2\"><Row><ID>1</ID><NAME>A</NAME></Row>"
				+ "<Row><ID>2</ID><NAME>B</NAME></Row></ResultSet></SqlResult>";
		assertEquals(rows, call(adapter, "<SqlStatement>SELECT * FROM ITEM WHERE ID &lt; 3 ORDER BY ID</SqlStatement>"));
		assertEquals(rows, call(adapter, "<SqlStatement><![CDATA[SELECT * FROM ITEM WHERE ID < 3 ORDER BY ID]]></SqlStatement>"));
	}

	@Test
	public void blockExecution() throws Exception {
		String block = "<SqlStatement compatibilityMode=\"false\" blockExecution=\"true\"";
		assertEquals("<SqlResult><UpdateCount>0</UpdateCount><UpdateCount>1</UpdateCount><UpdateCount>1</UpdateCount></SqlResult>",
				call(adapter, block + ">CREATE TABLE T (V VARCHAR(20)); INSERT INTO T VALUES ('delimiter=\"|\"');\n"
						+ "INSERT INTO T VALUES ('B');  </SqlStatement>"));
		assertTrue(call(adapter, "<Query>SELECT * FROM T</Query>").contains("rowCount=\"2\""));
		assertEquals("<SqlResult><UpdateCount>1</UpdateCount><UpdateCount>3</UpdateCount></SqlResult>",
				call(adapter, block + " delimiter=\"|\">INSERT INTO T VALUES ('a;b') | DELETE FROM T</SqlStatement>"));
		assertEquals("<SqlResult><UpdateCount>1</UpdateCount></SqlResult>",
				call(adapter, "<SqlStatement blockExecution=\"true\">INSERT INTO T VALUES ('a'); INSERT INTO T VALUES ('b')</SqlStatement>"));
	}

	@Test
	public void columnMetadata() throws Exception {
		call(adapter, "<SqlStatement>INSERT INTO ITEM VALUES (1, 'A')</SqlStatement>");
		assertEquals("<SqlResult><ResultSet rowCount=\"1\"><Row><Field label=\"NO\" name=\"ID\">1</Field></Row></ResultSet></SqlResult>",
				call(adapter, "<SqlStatement returnColMeta=\"true\">SELECT ID AS NO FROM ITEM</SqlStatement>"));
	}

	@Test
	public void invalidXmlCharacters() throws Exception {
		String select = ">SELECT 'a' || CHAR(1) || 'b' AS V</SqlStatement>";
		assertTrue(call(adapter, "<SqlStatement filterInvalXMLChar=\"true\"" + select).contains("<V>ab</V>"));
		assertTrue(call(adapter, "<SqlStatement" + select).contains("<V>a\u0001b</V>"));
	}

	@Test
	public void errorReplies() throws Exception {
		assertTrue(call(adapter, "<SqlStatement>SELECT NOTHING FROM ITEM</SqlStatement>")
				.startsWith("<SqlResult><Error code=\"0\">org.h2.jdbc.JdbcSQLSyntaxErrorException: "));
		assertTrue(call(adapter, "<SqlStatement> </SqlStatement>").contains("Can not initilize SqlStatementAction!"));
	}
}
