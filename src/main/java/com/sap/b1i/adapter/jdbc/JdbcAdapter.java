/*
 * Connects the xcellerator passive bidirectional adapter interface to a database through JDBC.
 * afterCreate reads driver, url, username and password from the instance settings, loads the
 * driver and opens one connection with auto-commit off. call reads the request payload and runs it
 * either as a SqlStatement document through the schema2 actions or through a PayloadAction, then
 * writes the XML reply. redo commits the pending work on that shared connection, undo rolls it
 * back, and mustDestroy closes it. call, redo and undo rely on conn and callback, which are set
 * only by afterCreate.
 */
package com.sap.b1i.adapter.jdbc;

import com.sap.b1i.adapter.jdbc.schema2.AbstractSqlStatementAction;
import com.sap.b1i.adapter.jdbc.schema2.SqlActionFactory;
import com.sap.b1i.adapter.jdbc.schema2.SqlStatementAction;
import com.sap.b1i.dblayer.DBLayer;
import com.sap.b1i.utilities.PackageLogger;
import com.sap.b1i.utilities.UtilException;
import com.sap.b1i.utilities.XMLProfiles;
import com.sap.b1i.xcellerator.AdapterCallback;
import com.sap.b1i.xcellerator.AdapterProperties;
import com.sap.b1i.xcellerator.IPOStepURI;
import com.sap.b1i.xcellerator.PassiveBiDirInteractionSPLT;
import com.sap.b1i.xcellerator.PingResult;
import com.sap.b1i.xcellerator.SPLTAdapterInputStream;
import com.sap.b1i.xcellerator.SPLTAdapterOutputStream;
import com.sap.b1i.xcellerator.XcelleratorException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class JdbcAdapter implements PassiveBiDirInteractionSPLT {

	private InstanceParameters instanceParams = null;
	/**
	 * Null before afterCreate and after mustDestroy. Statements run by call stay uncommitted on it
	 * until redo or undo.
	 */
	private Connection conn = null;
	// Used for WAL
	private AdapterCallback callback = null;

	private static Logger logger = PackageLogger.getLogger(
			"com.sap.b1i.adapter.jdbc", "JdbcAdapterMsgs");
	
	/**
	 * The option flags are read from the raw payload text by the Utilities helpers before any XML
	 * parsing. Any failure while running the statement is handled by the catch block below,
	 * according to throwException.
	 */
	public void call(SPLTAdapterInputStream callPayload,
			SPLTAdapterOutputStream replyPayload, IPOStepURI currUri,
			DBLayer.DBConnection dbConn, int sagaChunking) throws XcelleratorException {

		if (logger.isLoggable(Level.FINER))
			logger.entering(this.getClass().getName(), "call");
		
		String strCallPayload = getCallPayload(callPayload, sagaChunking);
		String throwException = Utilities.getThrowException(strCallPayload);
		String returnColumnMeta = Utilities.getReturnColMeta(strCallPayload);
		String blockExecution = Utilities.getBlockExecution(strCallPayload);
		String compatibilityMode = Utilities.getCompatibilityMode(strCallPayload);
		String delimiter = Utilities.getDelimiter(strCallPayload);
		String filterInvalXMLChar = Utilities.getFilterInvalXMLChar(strCallPayload);
		boolean compatibilityModeFlag=false;
		// When compatibilityMode is absent the flag is true. Otherwise Boolean.parseBoolean
		// applies, so any text other than "true" (in any case) turns it off.
		if(compatibilityMode==null) {
			//default to compatibility mode
			compatibilityModeFlag = true;
		} else {
			compatibilityModeFlag = Boolean.parseBoolean(compatibilityMode);
		}
		// A null or empty delimiter falls back to ";".
		if (delimiter == null || delimiter.equals(""))
			delimiter = ";";
		//WAL support
		callback.doWAL(null, null);

		// Declared outside the try so the catch can pass it to wrapException. It stays false if
		// parsing the payload fails.
		boolean isNewSchema = false;
		try {
			String sqlStatement = getSchema2SqlStatement(strCallPayload);
			isNewSchema = sqlStatement != null;
			if( !isNewSchema ) {
				// old schema
				String strReplyPayload = performCallPayload(strCallPayload);
				replyPayload.startXMLWrapperFragment(strReplyPayload);
			} else {
				// new schema
				SqlStatementAction sqlAction;
				// The block action is chosen only when compatibility mode is off and
				// blockExecution is "true". For example, compatibilityMode="false",
				// blockExecution="true" and no delimiter give a block action that receives ";".
				if (compatibilityModeFlag == false && Boolean.parseBoolean(blockExecution))
					//new util enabled and block execution, use block action instance to support mixture of several SQL statements
					sqlAction = SqlActionFactory.getBlockActionInstance(sqlStatement, delimiter);			
				else
					//for new util and ordinary SQL statement and for old util with both ordinary and multi SQL statements, use ordinary action instance
					sqlAction = SqlActionFactory.getActionInstance(sqlStatement);
				
				if( sqlAction == null )
					throw new XcelleratorException(-1, "Can not initilize SqlStatementAction!");
				
				// These casts assume the factory returns AbstractSqlStatementAction subclasses.
				// The flags are only ever set to true here.
				if( Boolean.parseBoolean(returnColumnMeta) )
					((AbstractSqlStatementAction) sqlAction).setReturnColMeta(true);
				
				if( Boolean.parseBoolean(filterInvalXMLChar) )
					((AbstractSqlStatementAction) sqlAction).setFilterInvalXMLChar(true);
				
				// The statement is trimmed of surrounding whitespace. Nothing is committed here;
				// that waits for redo.
				String replyPld = sqlAction.perform(conn, sqlStatement.trim());
				replyPayload.startXMLWrapperFragment(replyPld);
			}
		} catch (Throwable th) {
			//exception support
			logger.severe("Severe error occured when performing call(), and throwException='" + throwException + "' \r\n" + th.getMessage());
			
			// "false" writes a wrapped error with code 1 and "true" rethrows as
			// XcelleratorException. Any other value, including null when the flag is absent,
			// writes a wrapped error with code 0.
			if("false".equals(throwException)) {
				replyPayload.startXMLWrapperFragment(Utilities.wrapException(th, 1, isNewSchema));
			} else if("true".equals(throwException)) {
				throw new XcelleratorException(th);//System exception
			}else {
				replyPayload.startXMLWrapperFragment(Utilities.wrapException(th, 0, isNewSchema));
			}
		}
	}
	
	/**
	 * Returns the first text or CDATA child of a root element whose local name is SqlStatement,
	 * and null otherwise; call takes null as the old schema. For example,
	 * <SqlStatement><![CDATA[select 1]]></SqlStatement> yields "select 1". Parse errors are
	 * rethrown as RuntimeException and end up in call's Throwable handler.
	 */
	String getSchema2SqlStatement(String payload) {
		Element root = null;
		try {
			InputStream istream = new ByteArrayInputStream(payload.getBytes("UTF-8"));
			XMLProfiles profile = new XMLProfiles();
			DocumentBuilderFactory dbf = profile.getDocumentBuilderFactory(true);
            // Validation is off, so the payload is not checked against a DTD.
            dbf.setValidating(false);
            
            DocumentBuilder parser = dbf.newDocumentBuilder();

            Document payloadDoc = parser.parse(istream);

            root = payloadDoc.getDocumentElement();

		} catch (UtilException e) {
			throw new RuntimeException(e);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
		if( root == null )
			return null;
		
		if( ! root.getLocalName().equals("SqlStatement") )
			return null;
		
		if( root.hasChildNodes() ) {
			NodeList nlist = root.getChildNodes();
			for( int p=0; p < nlist.getLength(); p++) {
				Node child = nlist.item(p);
				if( child.getNodeType() == Node.TEXT_NODE) {
					return child.getNodeValue();
				} else if (child.getNodeType() == Node.CDATA_SECTION_NODE) {
					//get sql from CDATA
					return child.getNodeValue();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Appends every fragment into one buffer. With sagaChunking above 0 it keeps reading until
	 * getNextXMLFragment returns 0. Otherwise it reads once and requires that read to return 0,
	 * else it throws "Wrong InputStream!".
	 */
	private String getCallPayload(SPLTAdapterInputStream callPayload, int sagaChunking) throws XcelleratorException {
		// unwrap and copy at once into a single string.
		StringBuffer payload = new StringBuffer();

		if (sagaChunking > 0) {

			// zero or multiple chunks.
			int fragType;
			do {
				fragType = callPayload.getNextXMLFragment(payload);
			} while (fragType != 0);

		} else {
			// zero or exactly one chunk.
			int fragType = callPayload.getNextXMLFragment(payload);
			if (fragType != 0)
				throw new XcelleratorException(-1, "Wrong InputStream!");
		}
		
		return payload.toString();
	}
	
	/**
	 * The old-schema path, where PayloadActionFactory picks the action from the payload text. The
	 * reply is logged at FINER, as the request is.
	 */
	String performCallPayload(String callPayload) throws Exception {
		if ( logger.isLoggable(Level.FINER) ) {
			logger.finer("callPayload : \n" + callPayload);
		}
		
		// get PayloadAction instance
		PayloadAction action = PayloadActionFactory.getInstance(callPayload);
		String returnColumnMeta = Utilities.getReturnColMeta(callPayload);
		// The cast assumes the factory returns an AbstractPayloadAction subclass.
		if( Boolean.parseBoolean(returnColumnMeta) )
			((AbstractPayloadAction) action).setReturnColMeta(true);
		
		// perform
		String replyPayload = action.perform(conn, callPayload);
		
		if ( logger.isLoggable(Level.FINER) ) {
			logger.finer("replyPayload : \n" + replyPayload);
		}
		
		return replyPayload;
	}

	/**
	 * This method is called by xcellerator directly after this instance of
	 * JdbcAdapter has been created. During this call the adapter instance gets
	 * the opportunity to initialize itself (e.g. read system wide configuration
	 * settings or perform local connections). It (this method) could also refuse
	 * to create the instance by throwing an XcelleratorException in case of
	 * exceptional fatal conditions.
	 * 
	 * @param globalSettings
	 *            are the system wide settings
	 * @param instanceSettings
	 *            are the settings for this adapter instance
	 * @param callback
	 *            is from now on used as callback interface by him
	 * @param baseDir
	 *            is the standard installation directory for the instance (or
	 *            null)
	 * @throws XcelleratorException
	 */
	public void afterCreate(AdapterProperties globalSettings,
			AdapterProperties instanceSettings, AdapterCallback callback,
			String baseDir) throws XcelleratorException {
		
		if (logger.isLoggable(Level.FINER))
			logger.entering(this.getClass().getName(), "afterCreate", new Object[] {globalSettings, instanceSettings, callback, baseDir});
		
		// Checked first because getInstanceParameter dereferences instanceSettings.
		checkNullArgument(instanceSettings, "instanceSettings");
		
		// Stops a second connection from replacing a live one. After mustDestroy sets conn to
		// null, afterCreate can run again.
		if(this.conn != null)
			throw new IllegalStateException("'JdbcAdapter.afterCreate(...)' can not be invoked again when its JDBC Connection is alive");
		
		instanceParams = getInstanceParameter(instanceSettings);
		
		// callback and instanceParams are stored before connecting. If the driver load or the
		// connection fails, conn stays null, so isUsable still returns false.
		this.callback = callback;
		
		try {
			loadJdbcDriver(instanceParams.getDriverName());
		} catch (LoadJdbcDriverFailureException e) {
			throw new XcelleratorException(e);
		}

		try {
			this.conn = DriverManager.getConnection(instanceParams.getUrl(),
					instanceParams.getUsername(), instanceParams.getPassword());
			// Auto-commit is off so the work of each call is held until redo commits it or undo
			// rolls it back.
			this.conn.setAutoCommit(false);
		} catch (SQLException e) {
			throw new XcelleratorException(e);
		}
	}

	/**
	 * Class.forName loads and initializes the driver class, which lets it register with
	 * DriverManager. The unchecked exception becomes an XcelleratorException in afterCreate and a
	 * failed PingResult in ping.
	 */
	private void loadJdbcDriver(String driverName) {
		try {
			Class.forName(driverName);
		} catch (ClassNotFoundException e) {
			throw new LoadJdbcDriverFailureException(
					"Could not find the driver '" + driverName + "'", e);
		}		
	}
	
	private static class LoadJdbcDriverFailureException extends RuntimeException {		
		private static final long serialVersionUID = 1L;
		
		public LoadJdbcDriverFailureException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * All four properties are required. A null one throws IllegalArgumentException naming it,
	 * while an empty string passes.
	 */
	private InstanceParameters getInstanceParameter(
			AdapterProperties instanceSettings) {
		String driverName = instanceSettings.getProperty("driver");
		String url = instanceSettings.getProperty("url");
		String username = instanceSettings.getProperty("username");
		String password = instanceSettings.getProperty("password");

		checkNullArgument(driverName, "driverName");
		checkNullArgument(url, "url");
		checkNullArgument(username, "username");
		checkNullArgument(password, "password");

		InstanceParameters instanceParams = new InstanceParameters();
		instanceParams.setDriverName(driverName);
		instanceParams.setUrl(url);
		instanceParams.setUsername(username);
		instanceParams.setPassword(password);
		
		return instanceParams;
	}

	private void checkNullArgument(Object param, String paramName) {
		if(param == null)
			throw new IllegalArgumentException("'" + paramName + "' can not be null");
	}

	public void mustDestroy() throws XcelleratorException {
		
		if (logger.isLoggable(Level.FINER))
			logger.entering(this.getClass().getName(), "mustDestroy");
		
		// A null conn makes a repeated call do nothing. conn is cleared only when close succeeds.
		if(this.conn != null) {
			try {
				this.conn.close();
				this.conn = null;
			} catch (SQLException e) {
				throw new XcelleratorException(e);
			}
		}
	}

	/**
	 * Uses only the settings passed in, so it works without afterCreate and leaves conn untouched.
	 * Any Exception, including a missing property or driver, becomes PingResult(false) with
	 * e.toString() as its text.
	 */
	public PingResult ping(AdapterProperties globalSettings,
			AdapterProperties instanceSettings, String baseDir)
			throws XcelleratorException {

		if (logger.isLoggable(Level.FINER))
			logger.entering(this.getClass().getName(), "ping", new Object[] {globalSettings, instanceSettings, baseDir});
		
		PingResult pingRst;
		try {
			InstanceParameters instanceParams = getInstanceParameter(instanceSettings);
			loadJdbcDriver(instanceParams.getDriverName());
			
			// A connection of its own, released at once; the instance's connection stays.
			Connection pingConn = DriverManager.getConnection(instanceParams.getUrl(),
					instanceParams.getUsername(), instanceParams.getPassword());
			// The finally closes the test connection even when setAutoCommit throws.
			try {
				pingConn.setAutoCommit(false);
			} finally {
				pingConn.close();
			}
			
			pingRst = new PingResult(true);
		} catch (Exception e) {
			pingRst = new PingResult(false);
			pingRst.setResultTxt(e.toString());
		}
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(this.getClass().getName(), "ping", pingRst);

		return pingRst;
	}

	/**
	 * True only once afterCreate has connected, and false again after mustDestroy.
	 */
	public boolean isUsable() {
		return this.conn != null && this.instanceParams != null;
	}

	/**
	 * Commits everything pending on the shared connection since the last commit or rollback.
	 */
	public void redo(Object redoInfo) throws XcelleratorException {		
		if (logger.isLoggable(Level.FINER))
			logger.entering(this.getClass().getName(), "redo");
		
		try {
			conn.commit();
		} catch (SQLException e) {
			throw new XcelleratorException(e);
		}
	}

	public void undo(Object undoInfo) throws XcelleratorException {		
		if (logger.isLoggable(Level.FINER))
			logger.entering(this.getClass().getName(), "undo");
		
		try {
			conn.rollback();
		} catch (SQLException e) { // Ignore it
		}
	}

	public String adapterName() {
		return "JDBC";
	}

	public String getVersion() {
		return Version.LIB_VERS;
	}

	public boolean isCompatibleTo(String version) {
		return true;
	}
	
	/**
	 * Hands out the shared connection, which is null before afterCreate or after mustDestroy.
	 */
	public Connection getConn() {
		return conn;
	}
}
