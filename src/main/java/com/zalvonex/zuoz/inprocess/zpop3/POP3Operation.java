package com.zalvonex.zuoz.inprocess.zpop3;

import com.zalvonex.zug.api.AtomExecutor;
import com.zalvonex.zug.api.ZugLib;
import com.zalvonex.zug.exceptions.AtomExecutionException;
import com.zalvonex.zuoz.inprocess.dispatch.Dispatcher;
import com.zalvonex.zuoz.inprocess.utils.ZuozUtility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles POP3 Opration
 * 
 */
public class POP3Operation extends Dispatcher implements AtomExecutor {

	public class Message {

		private final Map<String, String> headers;
		private final String body;

		protected Message(Map<String, String> headers, String body) {
			this.headers = Collections.unmodifiableMap(headers);
			this.body = body;
		}

		public Map<String, String> getHeaders() {
			return headers;
		}

		public String getBody() {
			return body;
		}

	}

	protected static Map<String, Connection_Holder> socketmap = Collections.synchronizedMap(new HashMap<String, Connection_Holder>()); 

	private Socket socket;
	private boolean debug = false;

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 *  Returns the connection Object for the the given connection key.
	 * @param key Connection Key based on which connection object should be returned.
	 * @return Connection Object
	 * @throws Exception
	 * @throws AtomExecutionException if key not present
	 */
	public synchronized Connection_Holder getConnectionObj(String key) throws Exception, AtomExecutionException{

		Connection_Holder obj = null;

		try{
			socketmap.isEmpty();
		}
		catch(Exception e){
			throw new AtomExecutionException("Empty Connection Key");
		}

		if(socketmap.containsKey(key)){

			obj = socketmap.get(key);

		}
		else
			throw new AtomExecutionException("Key not found");

		return obj;

	}

	/**
	 * Makes a new POP3 connection with the mail server with the given hostname username and password
	 * Stores the return connection key (for futher access of connection) in the return context var
	 * @param return_contextvar : return context var to store the connection key
	 * @param host : host-name for the connection [ e.g. pop.gmail.com]
	 * @param username : username for the connection
	 * @param password : password for the connection
	 * @throws AtomExecutionException : In case of failure of the process.Message of the exception will be returned to the exception file.
	 * @throws Exception. A generic exception. This will not be returned to exception/return file.
	 */
	public void connect(String return_contextvar, String host, String username, String password) throws AtomExecutionException, Exception {

		ZuozUtility.validateContextVar(return_contextvar);
		host = host.trim();

		String connection_key ="";
		String response = "";
		int port;

		int colon = host.indexOf(":");

		//if there is no colon then assign the default port number (=110) and retrieve the host name
		if (colon == -1) {
			port = 110;
		} else {
			port = Integer.parseInt(host.substring(colon + 1, host.length()));
			host = host.substring(0, colon);
		}

		BufferedReader reader;
		BufferedWriter writer;

		try {

			this.socket = new Socket();

			//get the unique connection key
			connection_key = this.socket.hashCode()+"";

			this.socket.connect(new InetSocketAddress(host, port));

			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

			//check for valid host name and correct port
			if (!(readResponseLine(reader).contains("+OK"))) {
				throw new AtomExecutionException("Cannot connect to the host. Host = " + host);
			}

			//create a temp connection details object
			Connection_Holder session = new Connection_Holder(this.socket, reader, writer, host+":"+port, username, password);

			//add the connection details to map
			socketmap.put(connection_key,session);

		} catch (Exception e) {
			this.socket.close();
			throw new AtomExecutionException("Cannot connect to the host. Host = " + host);
		}
		//check for valid username
		response = sendCommand(reader, writer, "USER " + username);
		if (response.contains("-ERR")) {
			socketmap.remove(connection_key);
			this.socket.close();
			throw new AtomExecutionException("User not found. Username = " + username + ". Response = " + response);
		}

		//check for valid password
		response = sendCommand(reader, writer, "PASS " + password);
		if (response.contains("-ERR")) {
			socketmap.remove(connection_key);
			this.socket.close();
			throw new AtomExecutionException("Wrong Password. Username = " + username + ". Response = " + response);
		}

		//if the control reaches here means a valid connection is established. now store the connection details in the return connection context variable
		ZugLib.alterContextVar(return_contextvar, connection_key);
	}

	/**
	 * Reads the response sent by the mail server.Response is read 1 line at a time. To be used only in the private calls.
	 * @param reader : BufferedReader object that will be used for reading the response
	 * @return Response string
	 * @throws Exception
	 */
	private String readResponseLine(BufferedReader reader) throws Exception {
		return reader.readLine();
	}

	/**
	 * Sends the command to the mail server and reads one line of response
	 * @param reader : bufferedreader for reading the server response
	 * @param writer : bufferwriter object for sending the request ot the server.
	 * @param command : A POP3 command that needs to be executed e.g. STAT USER password.
	 * @return : Response of the server
	 * @throws Exception
	 */
	private String sendCommand(BufferedReader reader, BufferedWriter writer, String command) throws Exception {

		try {
			writer.write(command);
			writer.newLine();
			writer.flush();
		} catch (Exception e) {
			throw e;
		}
		return readResponseLine(reader);
	}

	/**
	 * Return true if connected to the mail server
	 * @return true if not null. False otherwise
	 */
	public boolean isConnected() {
		return (socket != null && socket.isConnected() && !socket.isClosed());
	}

	/**
	 * Disconnects from the mail server.easiest way to do this is disconnect the socket.
	 * @throws IOException
	 * @throws AtomExecutionException
	 */
	public void disconnect() throws IOException, AtomExecutionException {
		//check for a valid connection
		if (!isConnected()) {
			throw new AtomExecutionException("Not connected to a host");
		}
		//disconnect
		socket.close();
	}

	/**
	 * Disconnects from the server.
	 * @param email_handle : The connection key for which this particular server connection should be closed
	 * @throws Exception
	 * @throws AtomExecutionException
	 */
	public void disconnect(String email_handle) throws Exception, AtomExecutionException{

		String response="";

		//get the related connection objectfor this particular connection key
		Connection_Holder obj = this.getConnectionObj(email_handle);

		//send QUIT commad to the mail server
		response = this.sendCommand(obj.get_Reader(), obj.get_Writer(), "Quit");

		//If no response the throw error
		if (response.contains("-ERR")) {
			obj.get_Socket().close();
			throw new AtomExecutionException("Could not log out from the mail server. Response = "+response);
		}
		//if successfully sent the QUit then simply close the socket.
		obj.get_Socket().close();

	}

	/**
	 * Returns the total number of messages in the mail sevrver
	 * @param email_handle : the connection key fo which this call has been executed.
	 * @param return_contextvar : return contextvalue where the response value will be stored.
	 * @throws Exception
	 * @throws AtomExecutionException
	 */
	public void getNewMsgCount(String email_handle, String return_contextvar) throws Exception, AtomExecutionException {

		ZuozUtility.validateContextVar(return_contextvar);

		//get connection object based on connection key
		Connection_Holder obj = getConnectionObj(email_handle);

		//send the STAT command to the server
		try{
			String response = sendCommand(obj.get_Reader(), obj.get_Writer(), "STAT");

			if (response.contains("-ERR")) {
				throw new AtomExecutionException("Error while retriving message count. Response = "+response);
			}
			String[] values = response.split(" ");
			ZugLib.alterContextVar(return_contextvar, values[1]);

		}
		catch(Exception e){
			throw new AtomExecutionException("Could not retrieve the message count.");
		}
	}

	/**
	 * Returns the total number of messages in the mail sevrver. Defined just to be called from within the agent so that intermediate message count can also be returned.
	 * @param email_handle : the connection key fo which this call has been executed.
	 * @throws Exception
	 * @throws AtomExecutionException

	 */
	public int  returnMessagecount(String email_handle) throws Exception, AtomExecutionException {

		int message_count=0;

		//get connection object based on connection key
		Connection_Holder obj = getConnectionObj(email_handle);

		//send the STAT command to the server
		String response = sendCommand(obj.get_Reader(), obj.get_Writer(), "STAT");
		if (response.contains("-ERR")) {
			throw new AtomExecutionException("Error while retriving message count. Response = "+response);
		}
		String[] values = response.split(" ");
		message_count =Integer.parseInt(values[1]);
		return message_count;

	}

	/**
	 * Returns the index of the message as required in the POP3 perspective. For positive index, 1 returns the index of the latest message, 2 of the 2nd latest, etc. For zero or negative index its absolute value is returned.
	 * @param i : index that has been requested. 
	 * @param email_handle : Connection key
	 * @return
	 * @throws Exception
	 * @throws AtomExecutionException
	 */
	public int getIndex(int i,String email_handle) throws Exception,AtomExecutionException {
		int j = returnMessagecount(email_handle);
		if(i>j){
			throw new AtomExecutionException("Message index out of bound. Message count : "+ j);
		}
		if(i>0){
			int latest=j-i+1;
			return latest;
		} else {
			return Math.abs(i);
		}
	}

	/**
	 * Returns the message with the given index. Will only return the body of the message. Headers required headers will be set in the context var 
	 * @param email_handle : Connection key
	 * @param msg_index : 
	 * @throws Exception
	 * @throws AtomExecutionException
	 */
	public void getMessage(String email_handle,String msg_index) throws Exception, AtomExecutionException {

		int index=0;
		String msg = "";

		try {
			index = getIndex(Integer.parseInt(msg_index),email_handle);
			Connection_Holder obj = getConnectionObj(email_handle);

			//send RETR command to get the message body
			msg = "Error while fetching response from mail server.";
			String response = sendCommand(obj.get_Reader(), obj.get_Writer(), "RETR " + index);

			if (response.contains("-ERR")) {
				throw new AtomExecutionException("Error while retriving messages. Response = " + response);
			}

			String headerName = null;

			while (true) {

				//read the headers and set it into the context vars
				response = readResponseLine(obj.get_Reader());

				if (response.length() == 0){
					break;
				}

				if (response.startsWith("\t")) {
					continue;
				}

				int colonPosition = response.indexOf(":");

				if (colonPosition <= 0) {
					colonPosition = 0;
				}

				headerName = response.substring(0, colonPosition).trim();

				String headerValue = response.substring(colonPosition + 1,
						response.length()).trim();

				msg = "Error while fetching headers";

				//change this particular section to set the desired headers in the oncontext variable as required.
				//Currently date,from, subject and mime version is set
				if(headerName.equalsIgnoreCase("Date")==true || headerName.equalsIgnoreCase("From")==true || headerName.equalsIgnoreCase("Subject")==true || headerName.equalsIgnoreCase("Mime-Version")==true)
					ZugLib.setContextVar(headerName, headerValue);

			}

			//Now read the message body up to the terminating "." line
			StringBuilder bodyBuilder = new StringBuilder();
			while (true) {
				response = readResponseLine(obj.get_Reader());
				if (response.equals(".")) {
					break;
				}
				bodyBuilder.append((response.startsWith(".") ? response.substring(1) : response) + "\n");
			}

			//set the message body in the context var
			ZugLib.setContextVar("MSG-BODY",bodyBuilder.toString());

			//set the last read message in the connection object
			obj.put_last_msg_read(index);

		} catch (Exception e) {
			throw new AtomExecutionException(msg);
		}
	}

	/**
	 * Returns the message as an object. Headers and message body are stored as attributes in the return object. Only to be used when implicit access to a particuar message IS REQUIRED from other AP calls.
	 * @param i Index of the message that needs to be returned
	 * @param reader reader object
	 * @param writer Writer object
	 * @param email_handle Connection key
	 * @return
	 * @throws Exception
	 * @throws AtomExecutionException
	 */
	protected Message returnMessage(int i, BufferedReader reader, BufferedWriter writer, String email_handle) throws Exception, AtomExecutionException {

		String msg="";

		try {

			msg = "Error while fetching response from server.";

			//send RETR command
			String response = sendCommand(reader, writer, "RETR " + i);

			if (response.contains("-ERR")) {
				throw new AtomExecutionException("Error while retriving messages. Response = " + response);
			}

			Map<String, String> headers = new HashMap<String, String>();
			String headerName = null;

			while (true) {

				response = readResponseLine(reader);

				if (response.length() == 0) {
					break;
				}

				//Line starting with tab is part of a previous line
				if (response.startsWith("\t")) {
					continue;
				}

				int colonPosition = response.indexOf(":");

				if (colonPosition <= 0) {
					colonPosition = 0;
				}

				// extract the headername and its value
				headerName = response.substring(0, colonPosition);

				String headerValue = response.substring(colonPosition + 1,
						response.length()).trim();

				headers.put(headerName, headerValue);
			}

			// read the mail body

			StringBuilder bodyBuilder = new StringBuilder();

			while (true) {
				response = readResponseLine(reader);

				if (response.equals(".")) {
					break;
				}

				bodyBuilder.append((response.startsWith(".") ? response.substring(1) : response) + "\n");
			}

			//If everything worked out pick up the message and return this
			return new Message(headers, bodyBuilder.toString());

		} catch (Exception e) {
			throw new AtomExecutionException(msg);
		}
	}

	/**
	 * Returns a List of Message object for all the messages present
	 * @param email_handle
	 * @return
	 * @throws Exception
	 * @throws AtomExecutionException
	 */
	public List<Message> getAllMessages(String email_handle) throws Exception,AtomExecutionException {

		Connection_Holder obj = getConnectionObj(email_handle);
		int numOfMessages = returnMessagecount(email_handle);
		List<Message> messageList = new ArrayList<Message>();

		for (int i = 1; i <= numOfMessages; i++) {
			messageList.add(returnMessage(i, obj.get_Reader(), obj.get_Writer(), email_handle));
		}

		return messageList;
	}

	/**
	 * Returns the message with matching field and value. If multiple messages found then returns the message based on the required index.
	 * @param email_handle
	 * @param req_index
	 * @param match_field
	 * @param match_value
	 * @throws Exception
	 * @throws AtomExecutionException
	 */
	public void GetMessageFrom(String email_handle,String req_index,String match_field,String match_value) throws Exception, AtomExecutionException {

		Boolean msg_found= false;

		try{
			ArrayList<Integer> arr = new ArrayList<Integer>();
			int pos=0;

			List<POP3Operation.Message> messages = getAllMessages(email_handle);

			if(messages.size()==0){
				throw new AtomExecutionException("No messages in server.");
			}

			for(int index=0;index<messages.size();index++){

				Map<String, String> headers = messages.get(index).getHeaders();

				Set map_key_set = headers.keySet();
				Iterator<String> map_keys = map_key_set.iterator();

				while(map_keys.hasNext()){

					String header_name = map_keys.next();

					// If one header name-value pair matches then add it in the list and break the loop.
					if(header_name.equalsIgnoreCase(match_field) && headers.get(header_name).contains(match_value)){
						msg_found = true;
						arr.add(index+1);
						break;
					}
				}
			}

			if(msg_found==false){
				throw new AtomExecutionException("No messages found. Field = "+match_field+"  Value = "+match_value);
			}
			else {
				if(arr.size()<Integer.parseInt(req_index)){
					throw new AtomExecutionException("Only "+ arr.size() +" messages found. Required message index = "+req_index);
				}

				getMessage(email_handle,getIndex(arr.get(Integer.parseInt(req_index)-1),email_handle)+"");
			}

		}catch(Exception e){
			throw new AtomExecutionException(e.getMessage());
		}

	}

	/**
	 * Deletes the message of given index
	 * @param email_handle Connection key
	 * @param index Index Of message which needs to be deleted
	 * @throws Exception
	 * @throws AtomExecutionException
	 */
	public void deleteMsg(String email_handle,String index) throws Exception, AtomExecutionException{

		//get the connection object
		Connection_Holder obj = getConnectionObj(email_handle);

		//total number of messages present in the server
		int numOfMessages = returnMessagecount(email_handle);

		//calculate the index of the requested message based on the number of message present. i.e. Admin wants to delete the 1st message amongst 2 then store the index as 1
		int index_r =getIndex(Integer.parseInt(index),email_handle);

		//throw error if the number of message present in the mail  server is less than the index of the requested message
		if(numOfMessages < index_r){
			throw new AtomExecutionException("Cannot delete message number "+index+" out of "+numOfMessages+" messages.");
		}

		//call a send command to delete the required message
		String response = sendCommand(obj.get_Reader(), obj.get_Writer(), "DELE " + index_r);
		if (response.startsWith("-ERR")) {
			throw new AtomExecutionException("Error while deleting message. Response = " + response);
		}

		//reset the last read message value if last read message is the message number to be deleted.
		if(obj.get_last_msg_read() == index_r){
			obj.put_last_msg_read(0);
		}

		//disconnect and reconnect again so that all delete flags gets applied
		this.disconnect(email_handle);
		this.reconnect(email_handle);

	}

	/**
	 * Deletes the last message read on the given connection.
	 * @param email_handle Connection key
	 * @throws Exception
	 * @throws AtomExecutionException
	 */
	public void deleteLastMsg(String email_handle) throws Exception, AtomExecutionException{

		//Total message in the mail server
		int numOfMessages = returnMessagecount(email_handle);

		// if number of messages is zero then throw error
		if(numOfMessages == 0){
			throw new AtomExecutionException("No messages in server.");
		}

		Connection_Holder obj = getConnectionObj(email_handle);

		//get the last read message index
		int index = obj.get_last_msg_read();

		//throw an error if no message has been read in this session 
		if(index ==0){
			throw new AtomExecutionException("Ambigious call.");
		}

		//else send the DELE command to delet the message
		String response = sendCommand(obj.get_Reader(), obj.get_Writer(), "DELE " + index);

		if (response.startsWith("-ERR")){
			throw new AtomExecutionException("Error while deleting message. Response = " + response);
		}

		obj.put_last_msg_read(0);
		this.disconnect(email_handle);
		this.reconnect(email_handle);

	}

	/**
	 * Deletes all the messages which has a perticular header name- value pair
	 * @param email_handle Connection key
	 * @param match_options field and value. In the format field=value.
	 * @throws Exception
	 * @throws AtomExecutionException
	 */
	public void PurgeAllMsgs(String email_handle,String match_options) throws Exception, AtomExecutionException{

		Integer cnt=0;

		//check for the match_options string. If not in the correct format i.e. key=value then throw error.
		match_options = match_options.trim();
		int equalto_position = match_options.trim().indexOf('=');
		if(equalto_position<0){
			throw new AtomExecutionException("Equal to seperated key value pair expected. Example: key=value");

		}

		//retrieve the fielde and value
		String match_field = match_options.substring(0, equalto_position);
		String match_value = match_options.substring(equalto_position + 1,match_options.length());

		// get the connection object
		Connection_Holder obj = getConnectionObj(email_handle);

		// retrieve all the messages from server
		List<POP3Operation.Message> messages = getAllMessages(email_handle);

		if(messages.size()==0){
			throw new AtomExecutionException("No messages in server.");
		}

		// iterate through all the messages
		for(int index=0;index<messages.size();index++){

			// retrieve headers in each message into a map
			Map<String, String> headers = messages.get(index).getHeaders();
			Set map_key_set = headers.keySet();
			Iterator<String> map_keys = map_key_set.iterator();
			while(map_keys.hasNext()){
				String header_name = map_keys.next();
				// check if the matching header name value pair is present and if yes then delete 
				if(header_name.equalsIgnoreCase(match_field) && headers.get(header_name).contains(match_value)){
					int pos = index+1; // index+1 because the actual index will start from 1.
					String response = sendCommand(obj.get_Reader(), obj.get_Writer(), "DELE " + (pos));
					if (response.startsWith("-ERR")) {
						throw new AtomExecutionException("Error while deleting message. Response ="+response);
					}
					cnt++;
					if(obj.get_last_msg_read() == pos){
						obj.put_last_msg_read(0);
					}
					break;
				}
			}
		}

		// Store in Context var
		ZugLib.setContextVar("Deleted-Msg-Count", cnt.toString());
		this.disconnect(email_handle);
		this.reconnect(email_handle);
	}

	/**
	 * Only to show the headers and its value of the message
	 * @param email_handle Connection key
	 * @throws Exception
	 * @throws AtomExecutionException
	 */
	public void show(String email_handle) throws Exception, AtomExecutionException{

		String msg="";
		Boolean msg_found=false;
		try{
			Integer map_array[] = new Integer[1000];
			int pos=0;

			msg="Error while reading message from server.";
			List<POP3Operation.Message> messages = getAllMessages(email_handle);

			if(messages.size()==0){
				throw new AtomExecutionException("No message in server.");
			}

			msg="Error while parsing messages.";
			for(int index=0;index<messages.size();index++){
				Map<String, String> headers = messages.get(index).getHeaders();

				Set map_key_set = headers.keySet();
				Iterator<String> map_keys = map_key_set.iterator();
				pos = index+1;

				System.out.println("\n===========================Message Number=== "+pos);

				while(map_keys.hasNext()){
					String header_name = map_keys.next();
					System.out.println("Field : "+header_name+".    Value : "+ headers.get(header_name));
				}

			}
		} catch (Exception e){
			throw new AtomExecutionException(msg);
		}

	}

	/**
	 * reconnects to the server so that all messages with delete status became deleted forever :)
	 * Reconnection makes the internal attribute to be stale. everything gets re established.
	 * @param email_handle The connection key
	 * @throws Exception
	 * @throws AtomExecutionException
	 */
	private void reconnect(String email_handle) throws Exception, AtomExecutionException{

		Connection_Holder obj = getConnectionObj(email_handle);

		// retrieve the connection details
		String host = obj.get_hostname();
		String username = obj.get_username();
		String password = obj.get_password();
		int port;

		int colon = obj.get_hostname().indexOf(":");

		if (colon == -1) {
			port = 110;
		} else {
			port = Integer.parseInt(host.substring(colon + 1, host.length()));
			host = host.substring(0, colon);
		}

		BufferedReader reader;
		BufferedWriter writer;

		try {

			this.socket = new Socket();

			this.socket.connect(new InetSocketAddress(host, port));

			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

			//check if host is reachable
			if (!(readResponseLine(reader).contains("+OK"))) {
				throw new AtomExecutionException("Cannot connect to the host. Host = " + host);
			}

			// add the info in the map 
			Connection_Holder session = new Connection_Holder(this.socket, reader, writer, host+":"+port, username, password);

			if(socketmap.containsKey(email_handle)){
				socketmap.remove(email_handle);
				socketmap.put(email_handle,session);
			}

		} catch (Exception e) {
			this.socket.close();
			throw new AtomExecutionException("Cannot connect to the host. Host = " + host);
		}

		// verify username
		String response = sendCommand(reader, writer, "USER " + username);
		if (response.contains("-ERR")) {
			throw new AtomExecutionException(
					"User not found. Username = " + username + ". Response = "
							+ response);
		}

		// verify password
		response = sendCommand(reader, writer, "PASS " + password);
		if (response.contains("-ERR")) {
			throw new AtomExecutionException("Wrong Password. Username = "
					+ username + ". Response = "
					+ response);
		}

	}
}
