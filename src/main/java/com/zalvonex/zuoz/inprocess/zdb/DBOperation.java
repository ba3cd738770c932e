/*
 * Database operations: connect, disconnect, run updates, run queries, poll a query until a
 * condition holds, and evaluate a formula. A connection is stored in a static map under the
 * decimal string of its hashCode, and that key is written to a context variable. Later calls pass
 * this key to find the connection. Results go back through context variables: row counts,
 * per-column values, the result set as XML, or a named variable. The public methods are called by
 * name through Dispatcher.
 */
package com.zalvonex.zuoz.inprocess.zdb;

import com.zalvonex.zug.api.AtomExecutor;
import com.zalvonex.zug.api.ZugLib;
import com.zalvonex.zug.exceptions.AtomExecutionException;
import com.zalvonex.zuoz.inprocess.dispatch.Dispatcher;
import com.zalvonex.zuoz.inprocess.utils.ZuozUtility;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * This module performs various operations on Database ---- Query,Execute,WaitFor,Eval
 */


public class DBOperation  extends Dispatcher implements AtomExecutor {

	/**
	 * Keyed by Integer.toString(connection.hashCode()); every class that loads this one shares the
	 * map.
	 */
	public static HashMap <String,Connection> connection_map = new HashMap<String,Connection>();
	public static int itest;
	/**
	 * Only ever set to true, once any connection of that type is made, and shared across all
	 * connections; query checks mssql_flag and oracle_flag.
	 */
	public static boolean mssql_flag=false;
	public static boolean mysql_flag=false;
	public static boolean oracle_flag=false;
	
		
	
	/**
	 * 
	 * @param userName
	 * @param password
	 * @param url
	 * @param dbtype
	 * @param contextvariable
	 */
	

	private static void setConnection(String userName, String password,String url,String dbtype,String contextvariable) throws AtomExecutionException{
		try{
			String db_driver = "";
			String connection_string="";
			if(dbtype.equalsIgnoreCase("MYSQL"))
			{
				db_driver="com.mysql.jdbc.Driver";
				connection_string="jdbc:mysql://";
				mysql_flag=true;
			}
			if(dbtype.equalsIgnoreCase("ORACLE"))
			{
				db_driver="oracle.jdbc.driver.OracleDriver";
				connection_string="jdbc:oracle:thin:@";
				oracle_flag=true;
			}
			if(dbtype.equalsIgnoreCase("MSSQL"))
			{
				db_driver="com.microsoft.sqlserver.jdbc.SQLServerDriver";
				connection_string="jdbc:sqlserver://";
				mssql_flag=true;
			}
			// A non-empty unknown type leaves db_driver empty, so Class.forName below fails and
			// the error is wrapped.
			if(dbtype.isEmpty())
			{
				throw new AtomExecutionException("Database Type not mentioned.");
			}
			// Loading the driver class registers it with DriverManager.
			Class.forName(db_driver).newInstance();
			connection_string+=url;
			Connection connection = DriverManager.getConnection(connection_string, userName,password);
			connection_map.put(Integer.toString(connection.hashCode()), connection);
			// Stores the map key in the caller's context variable; later operations receive this
			// key as conn.
			ZugLib.alterContextVar(contextvariable, Integer.toString(connection.hashCode()));
		}
		catch(Exception e){
			throw new AtomExecutionException("Error while creating connection " + e.getMessage());
		}
	}


	/**
	 * 
	 * @param conn
	 * @return the connection stored for the given key, or null if there is none
	 */
	private  static  Connection getConnection(String conn) throws AtomExecutionException{
	
		try{
			// An empty key is reported, and a null key fails here too; both come back wrapped as
			// "Connection not available".
			if(conn.isEmpty()){
				throw new AtomExecutionException("Connection object is empty");
			}
			// An unknown key gives null, which callers report as "Connection not found".
			if (!connection_map.containsKey(conn))
				return null;
			return connection_map.get(conn);
			
		}
		catch(Exception e){
			throw new AtomExecutionException("Connection not available " + e.getMessage());
		}
	}

	private static void delConnection(String conn) throws AtomExecutionException {
		try{
			// An unknown key removes nothing and closes nothing, so disconnecting twice is not an
			// error.
			Connection removed = connection_map.remove(conn);
			if (removed != null) {
				removed.close();
			}
		}
		catch(Exception e)
		{
			throw new AtomExecutionException("Error while terminating connection " + e.getMessage());
		}
	}
	
	/**
	 * 
	 * @param userName
	 * @param password
	 * @param url
	 * @param dbtype
	 * @param conn
	 * @throws AtomExecutionException
	 */
	public static void connect(String userName, String password,String url,String dbtype,String conn) throws AtomExecutionException {
		// The context variable must already exist, because setConnection writes the connection key
		// into it.
		ZuozUtility.validateContextVar(conn);
		try {
			setConnection(userName, password, url,dbtype,conn);
		}
		catch (Exception e) {
			throw new AtomExecutionException("Could not connect to database =" + url + ".Exception :" + e.getMessage());
		}
	}
	
	
	public static void disconnect(String conn) throws AtomExecutionException{
		try{
			delConnection(conn);
		}
		catch(Exception e)
		{
			throw new AtomExecutionException("Could not disconnect from database .Exception :" + e.getMessage());
		}
	}
	/**
	 * 
	 * @param conn
	 * @param Query
	 * @throws AtomExecutionException
	 */
	public static void execute (String conn,String Query) throws AtomExecutionException{
		Connection conObj	 = getConnection(conn);
		if(conObj==null){
			throw new AtomExecutionException("Connection not found for "+conn);
		}
		try{		
			final Statement stmt = conObj.createStatement();
			try {
			// executeUpdate returns the number of affected rows, stored as text in
			// ZUOZ_ZDB_ROWCOUNT.
			int r = stmt.executeUpdate(Query);
			ZugLib.setContextVar("ZUOZ_ZDB_ROWCOUNT", Integer.toString(r));
			} finally { stmt.close(); }
		}
		catch(Exception e){
			throw new AtomExecutionException("Could not execute query on database server .Exception :" + e.getMessage());
		}
	
	}
	
	/**
	 * 
	 * @param conn
	 * @param Query
	 * @throws AtomExecutionException
	 */
	public static void query(String conn,String Query) throws AtomExecutionException{
		// Builds XML of the form <Results><Row><COLUMN>value</COLUMN></Row></Results>, one Row per
		// result row.
		DocumentBuilderFactory  factory = null;
        DocumentBuilder  builder =  null;
        Document doc = null;
        Element results = null;
	try {	
        factory = DocumentBuilderFactory.newInstance();
        builder = factory.newDocumentBuilder();
        doc = builder.newDocument();
        results = doc.createElement("Results");
        doc.appendChild(results);
     }
		catch (Exception e) {
			throw new AtomExecutionException("XML creation error " + e.getMessage());
		}	
		Connection conObj	 = getConnection(conn);
		if(conObj==null){
			throw new AtomExecutionException("Connection not found for "+conn);
		}
		String columnName=null;
		try{	
				Statement stmt	=	null;
				if(mssql_flag || oracle_flag){
					
					// Scroll-insensitive because last() and beforeFirst() below move the cursor
					// backwards.
					stmt=conObj.createStatement(  ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				}
				else{
					stmt = conObj.createStatement();
				}
				try {
				final ResultSet rs = stmt.executeQuery(Query);
				 ResultSetMetaData rsmd = rs.getMetaData();
				 // Moving to the last row makes getRow the row count, for example 3 for three
				 // rows; beforeFirst then rewinds for the loop.
				 rs.last(); 
				ZugLib.setContextVar("ZUOZ_ZDB_ROWS",Integer.toString(rs.getRow()));
				 rs.beforeFirst(); 
			     int numColumns = rsmd.getColumnCount();
			     while (rs.next()){
			          Element row = doc.createElement("Row");
			          results.appendChild(row);
			          for (int i = 1; i < numColumns+1; i++){
			           columnName = rsmd.getColumnName(i);
			           // Runs for every row, so after the loop each ZUOZ_ZDB_<COLUMN> holds the
			           // last row's value; a column "id" gives ZUOZ_ZDB_ID, and SQL NULL gives "".
			           ZugLib.setContextVar("ZUOZ_ZDB_" + columnName.toUpperCase(), rs.getString(columnName)==null?"":rs.getString(columnName));
			           Object value = rs.getObject(i);
			           if(value==null)
			        	   value = "";
			           // Each element is named after the column. A character not allowed in an XML
			           // name becomes '_', and so does a start no name may have: "COUNT(*)" gives
			           // COUNT___ and "1+2" gives _1_2.
			           Element node = doc.createElement(columnName.replaceAll("[^\\p{L}\\p{N}_.-]", "_").replaceAll("^(?=[\\p{N}.-])", "_"));
			           node.appendChild(doc.createTextNode(value.toString())); 
			           row.appendChild(node);
			          }
			     }
			     DOMSource domSource = new DOMSource(doc);
			     TransformerFactory tf = TransformerFactory.newInstance();
			     Transformer transformer = tf.newTransformer();
			     transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			     transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			     // The Results string is encoded as ISO-8859-1, without an XML declaration.
			     transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
			     StringWriter sw = new StringWriter();
			     StreamResult sr = new StreamResult(sw);
			     transformer.transform(domSource, sr);
			     ZugLib.setContextVar("ZUOZ_ZDB_RESULTSETXML", sr.getWriter().toString());
				} finally { stmt.close(); }
		}
		catch (Exception e) {
			throw new AtomExecutionException("Could not execute query on database server .Exception :" + e.getMessage());
		}
	}



	public static void waitFor(String conn ,String query,String value,String condition,String timeout)throws Exception,AtomExecutionException
	{
		long Interval=0;
		long Timeout=0;
		// Polling interval in seconds, from a context variable; blank means 1, and "2" becomes
		// 2000 ms below.
		String interval=ZugLib.getContextVar("ZUOZ_ZDB_RETRY_INTERVAL_SECONDS");
		if(StringUtils.isEmpty(interval) || StringUtils.isBlank(interval))
		interval="1";
			try{
				Interval=Long.parseLong(interval);
				Interval*=1000;
				}
				catch (Exception e) 
				{
					throw new AtomExecutionException("Inavalid input for Time-Interval : Please enter numeric value .");
				}
				try{
				// timeout is a number of attempts, not seconds: "5" with the default interval
				// means at most 5 queries, about 1 s apart. "0" times out with no query.
				Timeout=Long.parseLong(timeout);
			}
			catch (Exception e) {
				throw new AtomExecutionException("Invalid input for Timeout : Please enter numeric value .");
				}		
			waitForCondition(conn, query, value,condition,Timeout,Interval);
	}
 // Re-runs the query up to Timeout times, sleeping Interval ms between attempts
 private static void waitForCondition(String conn , String query,String value,String condition,long  Timeout,long Interval) throws Exception, AtomExecutionException {

	String  result="";
	int valueInt=0;
	int resultInt=0;
	boolean match=false;
		try{
			Connection conObj	 = getConnection(conn);
			if(conObj==null){
				throw new AtomExecutionException("Connection not found for "+conn);
			}
				// Each attempt runs the query on a new statement and compares only the first
				// column of the first row.
				for(;Timeout!=0;Timeout--){
					final Statement stmt = conObj.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
					try {
					final ResultSet rs=stmt.executeQuery(query);
				if (rs.next()) {
					result=rs.getString(1);
					if(condition.equalsIgnoreCase("EQ"))
					{
						// EQ compares text exactly; every other operator parses both values as
						// int, and a non-numeric value fails the wait.
						if(value.equals(result))
						{
							match=true;
							break;
						}
					}
					else if(condition.equalsIgnoreCase("GT"))
					{
						valueInt=Integer.parseInt(value);
						resultInt=Integer.parseInt(result);
						if(resultInt>valueInt)
						{
							match=true;
							break;
						}
					}
					else if(condition.equalsIgnoreCase("LT"))
					{
						valueInt=Integer.parseInt(value);
						resultInt=Integer.parseInt(result);
						if(resultInt<valueInt)
						{
							match=true;
							break;
						}
					}
					else if(condition.equalsIgnoreCase("GEQ"))
					{
						valueInt=Integer.parseInt(value);
						resultInt=Integer.parseInt(result);
						if(resultInt>=valueInt)
						{
							match=true;
							break;
						}
					}
					else if(condition.equalsIgnoreCase("LEQ"))
					{
						valueInt=Integer.parseInt(value);
						resultInt=Integer.parseInt(result);
						if(resultInt<=valueInt)
						{
							match=true;
							break;
						}
					}
					else if(condition.equalsIgnoreCase("NEQ"))
					{
						valueInt=Integer.parseInt(value);
						resultInt=Integer.parseInt(result);
						if(valueInt!=resultInt)
						{
							match=true;
							break;
						}
					}
					else
					{
						// An unknown operator is reported only once the query returns a row.
						throw new AtomExecutionException("Invalid condition operator :"+condition+"  Please give correct condition operator .");
					}
				}
					} finally { stmt.close(); }
				if(!match)
				{
					// Sleeps after a non-matching or empty result and then counts the attempt
					// down.
					Thread.sleep(Interval);
				}
			}
		}
		catch (Exception e) {
			
			throw new AtomExecutionException("Wait For Atom error : " + e.getMessage());
		}
		// break skips the decrement, so a match on the final attempt leaves Timeout at 1 and does
		// not time out.
		if(Timeout==0)
			throw new AtomExecutionException("WaitFor Timed Out,condition was not matched.");
	}

 /**
  * This method evaluates the formula on the database and stores the value in the context variable
  * @param conn String
  * @param formula String
  * @param contextvar String
  * @exception Exception,AtomExecutionException
  */
 public void eval(String conn ,String formula,String contextvar)throws Exception,AtomExecutionException
 {
	 // The target context variable must already exist before any query runs.
	 ZuozUtility.validateContextVar(contextvar);
	try { 
		Connection conObj = getConnection(conn);
		ResultSet rs=null;
		String answer=null;
		if(conObj==null){
			throw new AtomExecutionException("Connection not found for "+conn);
		}
		 // Picks the SQL form from the driver name; for example, formula "1+2" on Oracle runs
		 // "select 1+2 from dual".
		 String driver_name=conObj.getMetaData().getDriverName().toLowerCase();
		if (driver_name.contains("sqlserver")){
			Statement stmt = conObj.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			rs = stmt.executeQuery("select " + formula);
		}
		else if (driver_name.contains("oracle")) {
				Statement stmt = conObj.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				rs = stmt.executeQuery("select " + formula + " from dual");
			} 
			else if (driver_name.contains("mysql")) {
				Statement stmt = conObj.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				rs = stmt.executeQuery("select " + formula);
			}
			else {
				throw new AtomExecutionException("Invalid database");
			}
		// Keeps the first column of the last row; with no rows, answer stays null.
		while (rs.next()) {
			answer = rs.getString(1);
		}
		rs.getStatement().close();
		ZugLib.setContextVar(contextvar, answer);
	}
	catch (Exception e) {
		throw new AtomExecutionException("Invalid formula :" + e.getMessage());
	}
 }

}
