/*
 * Exposes file tasks that read, write, measure, hash, aggregate, delete and rename files, and
 * passes results back through named context variables in ZugLib. One group works in a single call:
 * readFileContent, writeFileContent, getFileSize, computeChecksum and
 * getAggregateByColumnNamesFromFile. Another group keeps files open between calls in two static
 * maps. openFile must run first, then appendToFile or readFileNextRecord, and closeFile releases
 * the entry. Almost every failure is rethrown as an AtomExecutionException that carries the
 * cause's message.
 */
package com.zalvonex.zuoz.inprocess.zfileops;

import com.zalvonex.zug.api.AtomExecutor;
import com.zalvonex.zug.api.ZugLib;
import com.zalvonex.zug.exceptions.AtomExecutionException;
import com.zalvonex.zuoz.inprocess.dispatch.Dispatcher;
import com.zalvonex.zuoz.inprocess.utils.ZuozUtility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Scanner;

import org.apache.commons.io.input.BOMInputStream;
import org.apache.commons.lang3.StringUtils;

public class FileOperation extends Dispatcher implements AtomExecutor{
	
	/**
	 * Scanners opened by openFile in read mode, keyed by the exact path string given. The map is
	 * static, so all instances share the same open files. Two spellings of the same file count as
	 * separate entries.
	 */
	public static HashMap<String, Scanner> file_read_map = new HashMap<String, Scanner>();
	/**
	 * Appending writers opened by openFile in write mode. They stay open across appendToFile calls
	 * until closeFile closes them and removes them.
	 */
	public static HashMap<String, FileWriter> file_write_map = new HashMap<String, FileWriter>();
	
	/**
	 * Upper size limit in bytes for readFileContent, equal to 1024 * 1024.
	 */
	private final long file_size_bytes = 1048576;
	private final int  KB = 1024;

	/**
	 * Reads the whole file into returnContextVar after trimming each line and ending it with the
	 * platform line separator. Blank lines are kept, as bare separators.
	 */
	public void readFileContent(String filePath,String returnContextVar) throws AtomExecutionException, Exception {
		ZuozUtility.validateContextVar(returnContextVar);
		Scanner scan_file = null;
		try {
			// The path goes through ZugLib.getBWD first. The open/read-record/close family below
			// uses paths exactly as given.
			filePath = ZugLib.getBWD(filePath);
			File fileOperation = new File(filePath);
			StringBuilder file_content = new StringBuilder();
			String NL = System.getProperty("line.separator");
			if (!fileOperation.exists()) {
				throw new AtomExecutionException("FileOperation/readFileContent: File path not right: FileNotFound");
			}
			// A 2 MB file has length 2097152, so the message reports 2097152 / 1024 = 2048 KB. The
			// outer catch then wraps this message again.
			if (fileOperation.length() > file_size_bytes)
				throw new AtomExecutionException("File Size is Greater than 1 MB File Size is :: " + (fileOperation.length() / KB) +" KB");
			scan_file = new Scanner(fileOperation);
			while (scan_file.hasNextLine()) {
				file_content.append
				(scan_file.nextLine().trim() + NL);
			}
			scan_file.close();

			ZugLib.alterContextVar(returnContextVar,file_content.toString());
		} catch (Exception e) {
			throw new AtomExecutionException("Could not read from file. Exception :: "+e.getMessage());
		}
	}

	/**
	 * Creates any missing parent directories and then overwrites the file. If the context variable
	 * is blank, the file is left empty, because FileWriter truncates it before the check.
	 */
	public void writeFileContent(String inputContextVar,String filePath) throws AtomExecutionException, Exception {
		try {
			filePath = ZugLib.getBWD(filePath);
			File f = new File(filePath);
			f.getParentFile().mkdirs();
			f.createNewFile();
			FileWriter fstream = new FileWriter(filePath);
			if(StringUtils.isNotBlank(ZugLib.getContextVar(inputContextVar))){
				BufferedWriter out = new BufferedWriter(fstream);
				out.write((ZugLib.getContextVar(inputContextVar)));
				out.close();
			}
			fstream.close();
		} catch (Exception e) {
			throw new AtomExecutionException("Could not write to file. Exception :: "+e.getMessage());
		}
	}

	/**
	 * Stores the file length in bytes as a decimal string in returnContextVar. A missing file is
	 * reported as an exception, not as a size.
	 */
	public void getFileSize(String filePath,String returnContextVar) throws AtomExecutionException {
		ZuozUtility.validateContextVar(returnContextVar);
		try {
			filePath = ZugLib.getBWD(filePath);
			File file = new File(filePath);
			if (file.exists()) {
				ZugLib.setContextVar(returnContextVar, Long.toString(file.length()));
			}else
				throw new AtomExecutionException("FileOperation/readFileContent: File path not right: FileNotFound");
		} catch (Exception e) {
			throw new AtomExecutionException("Could not access file. Exception :: "+e.getMessage(),e);
		}
	}

	/**
	 * Only SHA1 and MD5 are accepted, in any letter case. The file is streamed through the digest
	 * in 1 KB chunks, so its size is not limited.
	 */
	public void computeChecksum(String datafile,String algorithm,String returnContextVar) throws AtomExecutionException {
		ZuozUtility.validateContextVar(returnContextVar);
		if(!(algorithm.equalsIgnoreCase("SHA1") || algorithm.equalsIgnoreCase("MD5")))
			throw new AtomExecutionException("Unknown checksum format ::"+algorithm);
		try{
			datafile = ZugLib.getBWD(datafile);
			MessageDigest md=MessageDigest.getInstance(algorithm);
			FileInputStream fis=new FileInputStream(datafile);
			byte[] dataBytes=new byte[KB];
			int nread=0;
			while((nread=fis.read(dataBytes))!=-1){
				md.update(dataBytes,0,nread);
			}
			fis.close();
			byte[] mdbytes=md.digest();
			StringBuffer sb=new StringBuffer("");
			for(int i=0;i<mdbytes.length;i++){
				// Each byte becomes two lowercase hex digits. For 0x0A, 10 + 256 = 266 gives
				// "10a", and dropping the first char leaves "0a". For byte -1, 255 + 256 = 511
				// gives "1ff", which becomes "ff".
				sb.append(Integer.toString((mdbytes[i]&0xff)+0x100, 16).substring(1));
			}
			ZugLib.setContextVar(returnContextVar, sb.toString());
		} catch (Exception e) {
			throw new AtomExecutionException("Could not access file. Exception :: "+e.getMessage(),e);
		}
	}
	/**
	 * Returns the platform path separator, such as "/" on Unix-like systems.
	 */
	public String getseparator()throws AtomExecutionException {
		return File.separator;
	}
		/**
		 * For each column named in column_name, this rescans the whole file as UTF-16 and builds
		 * "name=value" pairs joined by separator. With separator "," and columns "a,b", the result
		 * is "a=5,b=7". The separator is passed to String.split, so it is read as a regular
		 * expression.
		 */
		public void getAggregateByColumnNamesFromFile( String column_name, String filePath,
				String separator,String operation, String contextvariable) throws AtomExecutionException {
			ZuozUtility.validateContextVar(contextvariable);
			int index_of_column = 0;
			int count = 0;
			int line = 0;
			String everyString = null;
			double sum = 0, avg = 0, num = 0;
			String[] separated_values = null;
			String separatedValues = "";
			String col_name = "";
			String[] column_names;
			try{
				column_names= column_name.split(separator);
			}catch(Exception e){
				throw new AtomExecutionException("Error while spliting column names with separator ="+separator+"  "+e.getMessage());
			}

			try {
				// Fails when the stream starts with a byte order mark that BOMInputStream
				// recognises.
				FileInputStream checkUTF = new FileInputStream(filePath);
				BOMInputStream bomIN = new BOMInputStream(checkUTF);
				if (bomIN.hasBOM()) {
						bomIN.close();
					 	throw  new AtomExecutionException("File format is not UTF-16 encoded.");
				}
				bomIN.close();
			}catch(Exception e){
				throw new AtomExecutionException(e.getLocalizedMessage());
			}


			for (int m = 0; m < column_names.length; m++) {
				double max = 0, min = 0;
				sum = 0;
				count = 0;
				String exceptionmessage = "";
				// exceptionmessage is updated before each risky step. Whatever fails inside this
				// try is reported with the last message set, not with the cause's text.
				try {
						FileInputStream fis = new FileInputStream(filePath);
						exceptionmessage = "Exception in scanning the File using UTF-16 encoding."; 
						Scanner scanfile = new Scanner(fis, "UTF-16");
						while (scanfile.hasNext()) {
								line++;
								everyString = scanfile.nextLine();
								if (everyString.isEmpty()) {
										continue;
								} else {
										// Any line containing the column name is taken as a
										// header. It sets index_of_column to the matching cell,
										// compared without regard to case, and every other
										// non-empty line counts as data.
										if (everyString.contains(column_names[m])) {
												String[] separated_headers = everyString.toString().split(separator);
												for (int i = 0; i < separated_headers.length; i++) {
														if (separated_headers[i].equalsIgnoreCase(column_names[m])) {
																col_name = separated_headers[i];
																index_of_column = i;
																break;
														}
												}
										} else {
												exceptionmessage = "Column=" + col_name + " does not have numeric values.Please provide numeric values to do " + operation + " operation";
												separated_values = everyString.split(separator);
												if (separated_values.length < index_of_column) {
														continue;
												}
												// A row whose cell is missing or not a number is
												// skipped without notice, because the empty catch
												// swallows both the parse error and the index error.
												try {
														num = Double.parseDouble(separated_values[index_of_column]);
														sum += num;
														count++;
														if (count == 1 || max < num) {
																max = num;
														}
														if (count == 1) {
																min = num;
														} else {
																if (min > num) {
																		min = num;
																}
														}
												} catch (Exception e) {
												}
										}
								}
						}
						exceptionmessage = "Exception while while closing stream.";
						scanfile.close();
						avg = sum / count;
						// Rounds to at most two decimals and drops trailing zeros, so 3.14159
						// prints as "3.14" and 2.0 prints as "2".
						DecimalFormat df = new DecimalFormat("##.##");
						exceptionmessage = "Exception while formatting to decimal format.";
						if (operation.equalsIgnoreCase("avg")) {
								separatedValues = separatedValues + col_name + "=" + df.format(avg) + separator;
						} else if (operation.equalsIgnoreCase("max")) {
								separatedValues = separatedValues + col_name + "=" + df.format(max) + separator;
						} else if (operation.equalsIgnoreCase("min")) {
								separatedValues = separatedValues + col_name + "=" + df.format(min) + separator;
						} else {
								throw new AtomExecutionException("Inavalid mathematical operation =" + operation);
						}
				} catch (Exception e) {
						throw new AtomExecutionException(exceptionmessage);
				}
			}
			try{
				// Removes the trailing separator added after the last pair. If no pair was built,
				// lastIndexOf returns -1 and substring fails, which is reported as an exception.
				ZugLib.alterContextVar(contextvariable,separatedValues.substring(0, separatedValues.lastIndexOf(separator)));
			}catch(Exception e){
				throw new AtomExecutionException(e.getLocalizedMessage());
			}
		}
		
	/**
	 * Fails when the path does not exist or when File.delete returns false, as it does for a
	 * non-empty directory.
	 */
	public void deleteFile(String filepath) throws AtomExecutionException, Exception {
		File f = new File(filepath);
		if(!f.exists()){
			throw new AtomExecutionException("File does not exists! File Path : " + filepath);
		}
		if (!f.delete()) {
			throw new AtomExecutionException("Error while deleting file. File : " + filepath);
		}
	}
	// Returns number of lines of file
		public void getLineCount(String filepath, String contextvar) throws Exception, AtomExecutionException {
			try {
				ZuozUtility.validateContextVar(contextvar);
				File fileOperation = new File(filepath);
				int i = 0;
				StringBuilder file_content = new StringBuilder();
				String NL = System.getProperty("line.separator");
				if (!fileOperation.exists()) {
					throw new Exception("File does not exists! File Path : " + filepath);
				}
				Scanner scan_file = new Scanner(fileOperation);
				while (scan_file.hasNextLine()) {
					file_content.append(scan_file.nextLine().trim() + NL);
					i++;
				}
				scan_file.close();
				ZugLib.alterContextVar(contextvar, String.valueOf(i));
			} catch (Exception e) {
				throw new AtomExecutionException("Cannot compute total number of lines in the file. Exception ::"+ e.getMessage());
			}
		}
		// Appends file content to the existing file.
		public void appendToFile(String fileName,String file_content) throws Exception, AtomExecutionException {
		try {
			long file_size = 0;
			file_size = getFileSize(fileName);
			String NL = System.getProperty("line.separator");
			FileWriter fstream = file_write_map.get(fileName);
			BufferedWriter fbw= new BufferedWriter(fstream);
			if(file_size > 0){
				fbw.write(NL+file_content);
			}else{
				fbw.write(file_content);
			}
			// Flushes instead of closing. Closing the BufferedWriter would also close the shared
			// FileWriter, and the next append would then fail.
			fbw.flush();
		}catch (Exception e) {
			throw new AtomExecutionException("File has not been initialized or has been opened in read mode. "
					+ "Please use OpenFile atom for initializing the file. Exception ::"+ e.getMessage());
		}

	}
		// Reads file in one-by-one record format
		public void readFileNextRecord(String filepath,String contextvar) throws AtomExecutionException, Exception {
			try {
				ZuozUtility.validateContextVar(contextvar);
				Scanner scanner = file_read_map.get(filepath);
				if (scanner.hasNextLine()) {
					ZugLib.alterContextVar(contextvar,scanner.nextLine().trim());
				} else {
					throw new AtomExecutionException("Reached end of file.");
				}
			} catch (Exception e) {
				throw new AtomExecutionException("File has not been initialized or has been opened in write mode. "
						+ "Please use OpenFile atom for initializing the file. Exception ::"+ e.getMessage());
			}

		}

		/**
		 * Reads the size directly, without ZugLib.getBWD, and throws a plain Exception for a
		 * missing file.
		 */
		public long getFileSize(String filepath) throws Exception, AtomExecutionException {
			File file = new File(filepath);
			if (!file.exists()) {
				throw new Exception("File does not exists! File Path : " + filepath);
			}
			return (file.length());
		}

		// Opening file in read or write mode.
		public void openFile(String filepath, String mode) throws AtomExecutionException, Exception {
			try {
				if (file_read_map.containsKey(filepath)) {
					throw new AtomExecutionException("File=" + filepath+ " is already opened in Read mode. Please close the file to re open it.");
				}
				if (file_write_map.containsKey(filepath)) {
					throw new AtomExecutionException("File=" + filepath+ " is already opened in Write  mode. Please close the file to re open it.");
				}
				File file = new File(filepath);
				if (mode.equalsIgnoreCase("read")) {
					if (!file.exists()) {
						throw new AtomExecutionException("File does not exists . Filepath=" + filepath);
					}
					Scanner scanner = new Scanner(file);
					file_read_map.put(filepath, scanner);
				} else if (mode.equalsIgnoreCase("write")) {
					file.setWritable(true);
					FileWriter fstream = new FileWriter(file, true);
					file_write_map.put(filepath, fstream);
				} else {
					throw new AtomExecutionException("Invalid mode. Mode=" + mode);
				}
			} catch (Exception e) {
				throw new AtomExecutionException("Could not open file in " + mode + " mode. Exception :: " + e.getMessage());
			}
		}

		/**
		 * Closes the open read or write handle for the path and removes it from its map, so
		 * openFile will accept the path again.
		 */
		public void closeFile(String filepath) throws AtomExecutionException, Exception {
			try {
				if (file_read_map.containsKey(filepath)) {
					Scanner scan = file_read_map.get(filepath);
					scan.close();
					file_read_map.remove(filepath);
				} else if (file_write_map.containsKey(filepath)) {
					FileWriter fr = file_write_map.get(filepath);
					fr.close();
					file_write_map.remove(filepath);
				} else {
					throw new AtomExecutionException("File has not been initialized in read or write mode. "
							+ "Please use OpenFile atom for initializing the file.");
				}
			} catch (Exception e) {
				throw new AtomExecutionException(
						"Cannot close file=" + filepath + "File was not initialized. Exception ::" + e.getMessage());
			}
		}

		/**
		 * Both checks run before the move. File.renameTo reports most failures by returning false
		 * rather than throwing, which is why the flag is checked after the try.
		 */
		public void renameFile(String filepath, String destination) throws AtomExecutionException, Exception {
			File f = new File(filepath);
			File dest_file = new File(destination);
			if(!f.exists()){
				throw new AtomExecutionException("Source file does not exists! File Path : " + filepath);
			}
			if (dest_file.exists()) {
				throw new AtomExecutionException("Destination file already exists! File Path : " + destination);
			}
			boolean success_flag;
			try{
			 success_flag=false;
			success_flag = f.renameTo(dest_file);
			}catch(Exception e){
				throw new AtomExecutionException("Error while deleting file. File : " + filepath+". Exception : "+e.getLocalizedMessage());
			}
			if (!success_flag) {
				throw new AtomExecutionException("Could not rename file.");
			}
		}
		
    
}
