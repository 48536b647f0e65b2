/*
 * Checks the adapter's lifecycle on H2 in-memory databases. connect builds an instance the way the
 * host would, the call helpers push payload fragments through the stub streams and return the
 * collected reply, and each test then inspects the adapter or its JDBC connection. Auto-commit is
 * off, so the tests rely on redo to commit, undo to roll back and mustDestroy to close.
 */
package com.sap.b1i.adapter.jdbc;

import static org.junit.Assert.*;

import com.sap.b1i.xcellerator.AdapterCallback;
import com.sap.b1i.xcellerator.AdapterProperties;
import com.sap.b1i.xcellerator.SPLTAdapterInputStream;
import com.sap.b1i.xcellerator.SPLTAdapterOutputStream;
import com.sap.b1i.xcellerator.XcelleratorException;

import org.junit.Test;

public class JdbcAdapterTest {

	/**
	 * The user sa and the empty password are fixed; only the driver class and the URL change
	 * between tests.
	 */
	static AdapterProperties settings(String driver, String url) {
		AdapterProperties settings = new AdapterProperties();
		settings.setProperty("driver", driver);
		settings.setProperty("url", url);
		settings.setProperty("username", "sa");
		settings.setProperty("password", "");
		return settings;
	}

	/** An adapter on a private in-memory database, as the host creates it. */
	static JdbcAdapter connect() throws Exception {
		JdbcAdapter adapter = new JdbcAdapter();
		// The unnamed jdbc:h2:mem: URL gives each connection a database of its own, so every test
		// starts from an empty database.
		adapter.afterCreate(null, settings("org.h2.Driver", "jdbc:h2:mem:"), new AdapterCallback() {
			public void doWAL(Object redoInfo, Object undoInfo) {
			}
		}, null);
		return adapter;
	}

	/**
	 * sagaChunking is passed through unchanged; the chunking test below shows that 0 refuses a
	 * second fragment and 1 joins the fragments.
	 */
	static String call(JdbcAdapter adapter, int sagaChunking, String... fragments) throws XcelleratorException {
		SPLTAdapterOutputStream reply = new SPLTAdapterOutputStream();
		adapter.call(new SPLTAdapterInputStream(fragments), reply, null, null, sagaChunking);
		return reply.toString();
	}

	static String call(JdbcAdapter adapter, String payload) throws XcelleratorException {
		return call(adapter, 0, payload);
	}

	@Test
	public void connect_opensWithoutAutoCommit_refusesMissingSettingAndSecondCreate() throws Exception {
		JdbcAdapter adapter = connect();
		assertTrue(adapter.isUsable());
		// Auto-commit must be off so that statements wait for redo or undo.
		assertFalse(adapter.getConn().getAutoCommit());
		try {
			// A second afterCreate on the same instance must be refused.
			adapter.afterCreate(null, settings("org.h2.Driver", "jdbc:h2:mem:"), null, null);
			fail();
		} catch (IllegalStateException expected) {
		}
		AdapterProperties noUrl = settings("org.h2.Driver", "");
		// The key is removed rather than left empty, so the message should name a missing url.
		noUrl.remove("url");
		try {
			new JdbcAdapter().afterCreate(null, noUrl, null, null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("'url' can not be null", e.getMessage());
		}
	}

	@Test
	public void ping_succeedsOrFailsWithTheErrorText() throws Exception {
		assertEquals("success", new JdbcAdapter().ping(null, settings("org.h2.Driver", "jdbc:h2:mem:"), null).toString());
		String badUrl = new JdbcAdapter().ping(null, settings("org.h2.Driver", "jdbc:none:x"), null).toString();
		assertTrue(badUrl, badUrl.startsWith("failed: java.sql.SQLException"));
		String badDriver = new JdbcAdapter().ping(null, settings("no.such.Driver", "jdbc:h2:mem:"), null).toString();
		assertTrue(badDriver, badDriver.contains("Could not find the driver 'no.such.Driver'"));
		// ping on a connected instance keeps its connection and closes its own
		JdbcAdapter adapter = new JdbcAdapter();
		// A named in-memory database lets the connection ping opens reach the same database as the
		// adapter's own connection.
		adapter.afterCreate(null, settings("org.h2.Driver", "jdbc:h2:mem:ping"), null, null);
		java.sql.Connection conn = adapter.getConn();
		assertEquals("success", adapter.ping(null, settings("org.h2.Driver", "jdbc:h2:mem:ping"), null).toString());
		assertSame(conn, adapter.getConn());
		// Only one session remaining means ping closed the connection it opened before it
		// returned.
		java.sql.ResultSet sessions = conn.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
		sessions.next();
		assertEquals(1, sessions.getInt(1));
		adapter.mustDestroy();
	}

	@Test
	public void redoCommits_undoRollsBack() throws Exception {
		JdbcAdapter adapter = connect();
		call(adapter, "<Update>CREATE TABLE T (ID INT)</Update>");
		call(adapter, "<Update>INSERT INTO T VALUES (1)</Update>");
		// redo commits the insert of row 1, and the undo below discards the insert of row 2, which
		// leaves rowCount 1.
		adapter.redo(null);
		call(adapter, "<Update>INSERT INTO T VALUES (2)</Update>");
		adapter.undo(null);
		assertTrue(call(adapter, "<Query>SELECT ID FROM T</Query>").contains("<ResultSet rowCount=\"1\"><Row><ID>1</ID></Row>"));
	}

	@Test
	public void mustDestroy_closesTheConnection() throws Exception {
		JdbcAdapter adapter = connect();
		java.sql.Connection conn = adapter.getConn();
		adapter.mustDestroy();
		assertTrue(conn.isClosed());
		assertFalse(adapter.isUsable());
	}

	@Test
	public void chunkedInput_isJoined_unchunkedRefusesSecondFragment() throws Exception {
		JdbcAdapter adapter = connect();
		// With sagaChunking 1 the two fragments join into SELECT 7 AS A, so the reply carries
		// <A>7</A>.
		assertTrue(call(adapter, 1, "<Query>SELECT 7 AS ", "A</Query>").contains("<A>7</A>"));
		try {
			call(adapter, 0, "<Query>SELECT 7 AS ", "A</Query>");
			fail();
		} catch (XcelleratorException e) {
			assertEquals("Wrong InputStream!", e.getMessage());
		}
	}

	@Test
	public void identity() {
		assertEquals("JDBC", new JdbcAdapter().adapterName());
		assertEquals("1.3.8", new JdbcAdapter().getVersion());
	}
}
