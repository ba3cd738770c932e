/*
 * Exercises DBOperation's connect, execute, query, waitFor, eval and disconnect operations through
 * the Atoms helpers, which invoke an operation by name and read context variables back. Each test
 * starts from a freshly recreated two-row table, so the row counts and query results asserted
 * below are fixed, and the handle stored in conn is disconnected after every test. Results arrive
 * as context variables such as ZUOZ_ZDB_ROWCOUNT and ZUOZ_ZDB_RESULTSETXML rather than as return
 * values.
 */
package com.zalvonex.zuoz.inprocess.zdb;

import static com.zalvonex.zuoz.inprocess.Atoms.*;
import static org.junit.Assert.*;

import com.zalvonex.zug.api.ZugLib;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs against the MariaDB that .ci/run starts (type MYSQL); the coordinates come from the system
 * properties zuoz.db.url, zuoz.db.user and zuoz.db.password.
 */
public class DBOperationTest {

	/**
	 * The defaults apply when a property is unset, so a local database on port 3306 with these
	 * credentials also works.
	 */
	private static final String URL = System.getProperty("zuoz.db.url", "localhost:3306/zuoz");
	private static final String USER = System.getProperty("zuoz.db.user", "zuoz");
	private static final String PASSWORD = System.getProperty("zuoz.db.password", "zuoz");

	private final DBOperation db = new DBOperation();
	/**
	 * Key of the open connection, read from the conn context variable that connect fills and
	 * passed back to each later operation.
	 */
	private String conn;

	@Before
	public void connectAndFill() throws Exception {
		// Both variables must exist before connect writes the connection key into conn and before
		// eval writes into out.
		define("conn", "out");
		call(db, "connect", USER, PASSWORD, URL, "MYSQL", "conn");
		conn = get("conn");
		// Dropping first makes the fixture repeatable even if an earlier run left the table
		// behind.
		call(db, "execute", conn, "DROP TABLE IF EXISTS zuoz_t");
		call(db, "execute", conn, "CREATE TABLE zuoz_t (id INT, name VARCHAR(20))");
		call(db, "execute", conn, "INSERT INTO zuoz_t VALUES (1, 'ann'), (2, NULL)");
		// The multi-row insert affects two rows, which confirms that execute sets
		// ZUOZ_ZDB_ROWCOUNT.
		assertEquals("2", get("ZUOZ_ZDB_ROWCOUNT"));
		// A zero retry interval keeps waitFor from sleeping between polls;
		// waitForSleepsTheRetryInterval raises it for its own check.
		ZugLib.setContextVar("ZUOZ_ZDB_RETRY_INTERVAL_SECONDS", "0");
	}

	@After
	public void disconnect() throws Exception {
		// This also runs after a test has already disconnected, which is allowed because a
		// repeated disconnect does not fail.
		call(db, "disconnect", conn);
	}

	@Test
	public void connectExecuteDisconnect() throws Exception {
		call(db, "execute", conn, "UPDATE zuoz_t SET name = 'bob' WHERE id > 0");
		assertEquals("2", get("ZUOZ_ZDB_ROWCOUNT"));
		// After disconnect the key is gone, so execute fails with the not-found message, while a
		// second disconnect still succeeds.
		call(db, "disconnect", conn);
		assertEquals("Connection not found for " + conn, fails(db, "execute", conn, "SELECT 1"));
		call(db, "disconnect", conn);
		// A wrong password and an empty database type fail with different messages, so the type is
		// checked separately from the login.
		assertTrue(fails(db, "connect", USER, "wrong", URL, "MYSQL", "conn").contains("Error while creating connection"));
		assertTrue(fails(db, "connect", USER, PASSWORD, URL, "", "conn").contains("Database Type not mentioned."));
	}

	@Test
	public void queryStoresRowsColumnsAndResultsXml() throws Exception {
		call(db, "query", conn, "SELECT id, name FROM zuoz_t ORDER BY id");
		assertEquals("2", get("ZUOZ_ZDB_ROWS"));
		// Scalar variables hold the last row's values: id is 2, and the NULL name becomes an empty
		// string.
		assertEquals("2", get("ZUOZ_ZDB_ID"));
		assertEquals("", get("ZUOZ_ZDB_NAME"));
		String xml = get("ZUOZ_ZDB_RESULTSETXML");
		// The prefix check stops before the NULL name, so the test does not depend on how a NULL
		// column is written in the XML.
		assertTrue(xml, xml.startsWith("<Results><Row><id>1</id><name>ann</name></Row><Row><id>2</id><name"));
		call(db, "query", conn, "SELECT COUNT(*) FROM zuoz_t");
		// Characters that are not valid in an XML tag name are replaced, so COUNT(*) becomes the
		// element COUNT___.
		assertEquals("<Results><Row><COUNT___>2</COUNT___></Row></Results>", get("ZUOZ_ZDB_RESULTSETXML"));
		assertTrue(fails(db, "query", conn, "SELECT nothing FROM zuoz_t").startsWith("Could not execute query on database server"));
		assertEquals("Connection not found for nokey", fails(db, "query", "nokey", "SELECT 1"));
		// An empty connection key is reported differently from an unknown one.
		assertEquals("Connection not available Connection object is empty", fails(db, "execute", "", "SELECT 1"));
	}

	@Test
	public void waitForEachOperator() throws Exception {
		String count = "SELECT COUNT(*) FROM zuoz_t";
		// The arguments are connection, query, expected value, operator and timeout; gt shows that
		// operators are matched without regard to case. The table holds two rows, so each of these
		// conditions holds at once.
		call(db, "waitFor", conn, count, "2", "EQ", "1");
		call(db, "waitFor", conn, count, "1", "gt", "1");
		call(db, "waitFor", conn, count, "3", "LT", "1");
		call(db, "waitFor", conn, count, "2", "GEQ", "1");
		call(db, "waitFor", conn, count, "2", "LEQ", "1");
		call(db, "waitFor", conn, count, "5", "NEQ", "1");
		// NEQ against the actual count of 2 never holds, so the call runs until its timeout.
		assertEquals("WaitFor Timed Out,condition was not matched.", fails(db, "waitFor", conn, count, "2", "NEQ", "2"));
		assertTrue(fails(db, "waitFor", conn, count, "2", "ABOUT", "2").contains("Invalid condition operator :ABOUT"));
		assertTrue(fails(db, "waitFor", conn, count, "2", "EQ", "soon").contains("Invalid input for Timeout"));
	}

	@Test
	public void waitForSleepsTheRetryInterval() throws Exception {
		ZugLib.setContextVar("ZUOZ_ZDB_RETRY_INTERVAL_SECONDS", "1");
		long start = System.currentTimeMillis();
		// With a one-second interval and a two-second timeout, the unmet condition keeps polling
		// until it times out, so at least 2000 ms pass.
		fails(db, "waitFor", conn, "SELECT COUNT(*) FROM zuoz_t", "9", "EQ", "2");
		assertTrue(System.currentTimeMillis() - start >= 2000);
		// A non-numeric interval is rejected with a message that names the Time-Interval.
		ZugLib.setContextVar("ZUOZ_ZDB_RETRY_INTERVAL_SECONDS", "one");
		assertTrue(fails(db, "waitFor", conn, "SELECT 1", "1", "EQ", "1").contains("Time-Interval"));
	}

	@Test
	public void evalFormula() throws Exception {
		// The result is stored in out as text: for example, 1+2 gives 3, while an incomplete
		// formula fails with Invalid formula.
		call(db, "eval", conn, "1+2", "out");
		assertEquals("3", get("out"));
		assertTrue(fails(db, "eval", conn, "1+", "out").startsWith("Invalid formula :"));
	}

	@Test
	public void oracleAndMssqlReachTheirDrivers() throws Exception {
		// Port 1 has no server, so connecting fails, but the message must not name the driver
		// class; that shows the driver loaded and the failure came from the connection itself.
		String oracle = fails(db, "connect", "u", "p", "localhost:1/none", "ORACLE", "out");
		assertTrue(oracle, oracle.contains("Error while creating connection") && !oracle.contains("oracle.jdbc.driver.OracleDriver"));
		String mssql = fails(db, "connect", "u", "p", "localhost:1;databaseName=none", "MSSQL", "out");
		assertTrue(mssql, mssql.contains("Error while creating connection") && !mssql.contains("SQLServerDriver"));
	}
}
