/*
 * Exercises POP3Operation's connect, count, fetch, search, delete, purge, show and disconnect
 * operations against a mailbox refilled for each test. The connection handle is kept in the mail
 * context variable and passed to every later call, and fetched headers land in context variables
 * named after each header, with the body in MSG-BODY. Plain message index 1 is the newest
 * delivered message.
 */
package com.zalvonex.zuoz.inprocess.zpop3;

import static com.zalvonex.zuoz.inprocess.Atoms.*;
import static org.junit.Assert.*;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.zalvonex.zug.api.ZugLib;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs against GreenMail's POP3 server in the test JVM, on a loopback port, with three messages.
 */
public class POP3OperationTest {

	private final POP3Operation pop3 = new POP3Operation();
	private GreenMail greenMail;
	private String host;
	private String mail;

	@Before
	public void startServerAndConnect() throws Exception {
		// Port 0 lets the system pick a free loopback port, which is read back below to build
		// host:port.
		ServerSetup setup = new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3);
		greenMail = new GreenMail(setup);
		greenMail.start();
		GreenMailUser user = greenMail.setUser("bob@localhost", "bob", "secret");
		// Delivery order matters, because fetching by index starts from the last message
		// delivered.
		deliver(user, "ann@localhost", "report one", "first body");
		deliver(user, "cid@localhost", "hello", "second body");
		deliver(user, "ann@localhost", "report two", "third body");
		host = "127.0.0.1:" + greenMail.getPop3().getPort();
		// mail must exist before connect stores the handle into it.
		define("mail", "out");
		call(pop3, "connect", "mail", host, "bob", "secret");
		mail = get("mail");
	}

	private void deliver(GreenMailUser user, String from, String subject, String body) throws Exception {
		// Each message is built for the POP3 server setup and delivered straight into the user's
		// mailbox.
		user.deliver(GreenMailUtil.createTextEmail("bob@localhost", from, subject, body, greenMail.getPop3().getServerSetup()));
	}

	@After
	public void stopServer() {
		greenMail.stop();
	}

	private String count() throws Exception {
		call(pop3, "getNewMsgCount", mail, "out");
		return get("out");
	}

	@Test
	public void connectRefusesWrongPasswordAndCountsMessages() throws Exception {
		assertEquals("3", count());
		// Using out as the handle variable leaves mail untouched, and the failure carries the
		// server's -ERR response.
		assertTrue(fails(pop3, "connect", "out", host, "bob", "wrong").startsWith("Wrong Password. Username = bob. Response = -ERR"));
		// An unknown handle fails with Key not found.
		assertEquals("Key not found", fails(pop3, "getNewMsgCount", "nokey", "out"));
	}

	@Test
	public void getMessageStoresHeadersAndBody() throws Exception {
		// Index 1 is the newest message, which is the third one delivered.
		call(pop3, "getMessage", mail, "1");
		assertEquals("report two", get("Subject"));
		assertEquals("ann@localhost", get("From"));
		assertNotNull(get("Date"));
		assertEquals("1.0", get("MIME-Version"));
		// The body comes back ending with a line feed.
		assertEquals("third body\n", get("MSG-BODY"));
		call(pop3, "getMessage", mail, "-2");
		assertEquals("hello", get("Subject"));
		// Index 0 selects no message, and the failure is reported as a server error.
		assertEquals("Error while fetching response from mail server.", fails(pop3, "getMessage", mail, "0"));
	}

	@Test
	public void headersWithoutSpaceOrValue() throws Exception {
		// This raw message has headers with no space after the colon and an empty Subject, and it
		// becomes message 1 as the newest.
		greenMail.getUserManager().getUserByEmail("bob@localhost").deliver(GreenMailUtil.newMimeMessage("From:dan@localhost\r\nSubject:\r\n\r\nfourth body\r\n"));
		call(pop3, "getMessage", mail, "1");
		assertEquals("dan@localhost", get("From"));
		assertEquals("", get("Subject"));
		assertEquals("fourth body\n", get("MSG-BODY"));
		// Searching From for the second sender's address still finds that single message despite
		// the added one.
		call(pop3, "GetMessageFrom", mail, "1", "From", "cid@");
		assertEquals("hello", get("Subject"));
	}

	@Test
	public void getMessageFromMatchesHeaderValue() throws Exception {
		// Of the two messages whose Subject contains report, index 2 yields the later-delivered
		// one; the field name is matched without regard to case.
		call(pop3, "GetMessageFrom", mail, "2", "subject", "report");
		assertEquals("report two", get("Subject"));
		call(pop3, "GetMessageFrom", mail, "1", "From", "cid@");
		assertEquals("second body\n", get("MSG-BODY"));
		// No message comes from the address searched for.
		assertEquals("No messages found. Field = From  Value = dan@", fails(pop3, "GetMessageFrom", mail, "1", "From", "dan@"));
		// Only two messages match, so index 3 is out of range.
		assertEquals("Only 2 messages found. Required message index = 3", fails(pop3, "GetMessageFrom", mail, "3", "Subject", "report"));
	}

	@Test
	public void deleteMsgAndDeleteLastMsg() throws Exception {
		// deleteLastMsg fails before any deleteMsg in the session; after deleteMsg 1 removes the
		// newest message, it removes the next newest, leaving only the first delivered.
		assertEquals("Ambigious call.", fails(pop3, "deleteLastMsg", mail));
		call(pop3, "deleteMsg", mail, "1");
		assertEquals("2", count());
		call(pop3, "getMessage", mail, "1");
		assertEquals("hello", get("Subject"));
		call(pop3, "deleteLastMsg", mail);
		assertEquals("1", count());
		call(pop3, "getMessage", mail, "1");
		assertEquals("report one", get("Subject"));
		// With one message left, index 2 is out of range.
		assertEquals("Message index out of bound. Message count : 1", fails(pop3, "deleteMsg", mail, "2"));
	}

	@Test
	public void purgeAllMsgsCountsDeleted() throws Exception {
		// Subject=report deletes both report messages and stores their count in Deleted-Msg-Count.
		call(pop3, "PurgeAllMsgs", mail, "Subject=report");
		assertEquals("2", get("Deleted-Msg-Count"));
		assertEquals("1", count());
		// The criterion must be a key=value pair.
		assertTrue(fails(pop3, "PurgeAllMsgs", mail, "Subject").startsWith("Equal to seperated key value pair expected"));
	}

	@Test
	public void showPrintsHeadersThenDisconnect() throws Exception {
		// show prints to System.out, so output is captured and the original stream is restored in
		// finally even if the call fails.
		PrintStream original = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			call(pop3, "show", mail);
		} finally {
			System.setOut(original);
		}
		// Each message is printed with its number and then each header field.
		assertTrue(out.toString().contains("===========================Message Number=== 3"));
		assertTrue(out.toString().contains("Field : Subject.    Value : report two"));
		call(pop3, "disconnect", mail);
		// After disconnect the handle can no longer count messages.
		assertEquals("Could not retrieve the message count.", fails(pop3, "getNewMsgCount", mail, "out"));
	}
}
