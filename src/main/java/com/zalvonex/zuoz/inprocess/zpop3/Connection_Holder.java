package com.zalvonex.zuoz.inprocess.zpop3;

import com.zalvonex.zug.exceptions.AtomNotFoundException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.net.Socket;

/**
 * 
 * Stores the connection details in its object.
 * Contains method to return the complete object or its attributes for future use.
 */
class Connection_Holder {

	/**
	 * Socket object
	 */
	Socket socket_obj;

	/**
	 * reader object
	 */
	BufferedReader reader_obj;

	/**
	 * Writer object
	 */
	BufferedWriter writer_obj;

	/**
	 * hostname
	 */
	String host;

	/**
	 * username
	 */
	String username;

	/**
	 * password
	 */
	String password;

	/**
	 * last message read
	 */
	int last_msg_read;

	/**
	 * Constructor to initialize the attributes :)
	 * @param socket
	 * @param reader
	 * @param writer
	 * @param host
	 * @param user
	 * @param pass
	 */
	Connection_Holder(Socket socket, BufferedReader reader, BufferedWriter writer, String host, String user, String pass){
		this.socket_obj = socket;
		this.reader_obj = reader;
		this.writer_obj = writer;
		this.host = host;
		this.username = user;
		this.password = pass;
		this.last_msg_read = 0;
	}

	/**
	 * checks if hos is connected
	 * @throws AtomNotFoundException if not connected
	 */
	public void isConnected() throws AtomNotFoundException{

		if(this.socket_obj == null || !this.socket_obj.isConnected())
			throw new AtomNotFoundException("Host not Connected.");

	}

	/**
	 * Returns the socket
	 * @return
	 * @throws AtomNotFoundException if not connected
	 */
	public Socket get_Socket() throws AtomNotFoundException{

		this.isConnected();
		return this.socket_obj;

	}

	/**
	 * Returns the reader
	 * @return
	 * @throws AtomNotFoundException if not connected
	 */
	public BufferedReader get_Reader() throws AtomNotFoundException{

		this.isConnected();
		return this.reader_obj;

	}

	/**
	 * Returns the Writer
	 * @return
	 * @throws AtomNotFoundException if not connected
	 */
	public BufferedWriter get_Writer() throws AtomNotFoundException{

		this.isConnected();
		return this.writer_obj;

	}

	/**
	 * Returns the host name
	 * @return
	 * @throws AtomNotFoundException
	 */
	public String get_hostname() throws AtomNotFoundException{

		this.isConnected();
		return this.host;

	}

	/** 
	 * Returns the username
	 * @return
	 * @throws AtomNotFoundException
	 */
	public String get_username() throws AtomNotFoundException{

		this.isConnected();
		return this.username;

	}

	/**
	 * Returns the password
	 * @return
	 * @throws AtomNotFoundException
	 */
	public String get_password() throws AtomNotFoundException{

		this.isConnected();
		return this.password;

	}

	public int get_last_msg_read() throws AtomNotFoundException{
		this.isConnected();
		return this.last_msg_read;
	}

	public void put_last_msg_read(int no) throws AtomNotFoundException{
		this.isConnected();
		this.last_msg_read = no;
	}

}
