/*
 * Provides string, date and time, random-data and key/value helper operations that take their
 * inputs as strings and publish results through ZugLib context variables. Nearly every public
 * method first checks the target context variable name with ZuozUtility.validateContextVar, then
 * does its work inside a try block and rewraps any failure as an AtomExecutionException. Several
 * methods keep a msg string that is overwritten before each step, so the wrapped message names the
 * last step reached. The comparison methods return normally on success and signal a mismatch only
 * by throwing. The random method scans a template and hands each bracketed token to
 * randomGenerator, which dispatches on the token's leading letter to the private generators after
 * validation has checked its braces and numbers.
 */
package com.zalvonex.zuoz.inprocess.zstring;

import com.zalvonex.zug.api.AtomExecutor;
import com.zalvonex.zug.api.ZugLib;
import com.zalvonex.zug.exceptions.AtomExecutionException;
import com.zalvonex.zuoz.inprocess.dispatch.Dispatcher;
import com.zalvonex.zuoz.inprocess.utils.ZuozUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BOMInputStream;

public class StringOperation extends Dispatcher implements AtomExecutor {

    /**
     * Flag value recognised, ignoring case, by the three-argument matchSubstring; it demands that
     * the substring be present.
     */
    static String positive = "OKifMatch";
    /**
     * Flag value demanding that the substring be absent; the four-argument compareRowCount checks
     * the same literal text directly, because its parameter of the same name hides this field.
     */
    static String negative = "OKifNoMatch";
 
    //Function to get the line number of a code fragment 
    //used in exeception metods of this class for debugging purpose.
    private String getLineNo(int i)
    {
        // Reads the frame i places above getLineNo in the current thread's stack trace, so 1 is
        // the method that calls it; position 0 of the trace is the getStackTrace call itself.
        return "Line: "+Thread.currentThread().getStackTrace()[i+1].getLineNumber();
    }
    
    /**
     * Parses both indices and takes str1.substring(start, end), with start inclusive and end
     * exclusive, so "automation" with "0" and "4" yields "auto"; a non-numeric index, a negative
     * start, or an end past the length or below start fails and is reported with the msg of the
     * step reached.
     */
    public void getSubstring (String str1, String start_index, String end_index, String ContextVarName) throws AtomExecutionException, Exception {
    	ZuozUtility.validateContextVar(ContextVarName);
        String msg="";
		try {
		    // msg is overwritten before each risky step so the catch block reports where
		    // processing stopped.
		    msg=getLineNo(1)+"- Error while parsing the starting index. Start Index :"+start_index;
		    Integer start=Integer.parseInt(start_index);
		    msg=getLineNo(1)+"- Error while parsing the end index. End Index :"+end_index;
		    Integer end=Integer.parseInt(end_index);
		    msg=getLineNo(1)+"- Error while getting the substing";
		    String substring=str1.substring(start, end);
		    msg=getLineNo(1)+"- Error while setting value in context variable.";
		    ZugLib.setContextVar(ContextVarName,substring);
		} catch (Exception e) {
		    throw new AtomExecutionException(msg + ". "+ "Exception :: " +  e.getMessage());
		}
    }
    
    /**
     * Treats text_List as a colon-separated list, optionally wrapped in square brackets, and
     * stores the element at a 1-based index: "[a:b:c]" with "2" gives "b".
     */
    public void getElementInListByIndex(String text_List,String list_Textindex, String contextvar_Textvalue) throws AtomExecutionException, Exception{
    	ZuozUtility.validateContextVar(contextvar_Textvalue);
		String msg = "";
		
		// Brackets are stripped only when both are present; a lone leading or trailing bracket
		// stays part of the first or last element.
		if(text_List.startsWith("[") && text_List.endsWith("]")){
		text_List=text_List.substring(1,text_List.length()-1); // To remove the first and end bracket.
		}         
		   try {
		         msg = getLineNo(1) + "Error while splitting the values" + text_List;
		         String[] arrValues = text_List.split(":");
		         msg = getLineNo(1) + "- Error while getting the text in list by index. Text Index"+ list_Textindex;    
		         // The index is 1-based, so "0" or a value above the element count throws
		         // ArrayIndexOutOfBoundsException, which the catch turns into an
		         // AtomExecutionException.
		         String list_Value = arrValues[Integer.valueOf(list_Textindex)-1];
		         msg = getLineNo(1) + "- Error while altering the context variable. Variable name : "+ contextvar_Textvalue;
		         ZugLib.alterContextVar(contextvar_Textvalue, list_Value);
		       } catch (Exception e) {
		            throw new AtomExecutionException(msg + ". "+ "Exception :: " +  e.getMessage());
		        }
    }
    
    /**
     * Copies the input context variable to the output one with a leading byte order mark removed;
     * the value is first turned into bytes with the platform default charset.
     */
    public void cleanUtfBom(String inputcontextvar,String outputcontextvar) throws Exception, AtomExecutionException{
    	ZuozUtility.validateContextVar(outputcontextvar);
	
	String out = "";
	String msg = "";
	try{
		 msg = "Reading context var into input stream";
                 InputStream in = new ByteArrayInputStream(ZugLib.getContextVar(inputcontextvar).getBytes());
                 // BOMInputStream looks for the three BOMs checked below and leaves the one found
                 // out of what read returns.
                 BOMInputStream bomIn = new BOMInputStream(in, ByteOrderMark.UTF_8, ByteOrderMark.UTF_16LE, ByteOrderMark.UTF_16BE);
		 // These branches only set msg, so a later error message names the BOM detected; they do
		 // not change how the bytes are read.
		 if (bomIn.hasBOM(ByteOrderMark.UTF_8)) {
		 	msg=" has a UTF-8 BOM";
		 } else if ( bomIn.hasBOM(ByteOrderMark.UTF_16LE) ) {
		 	msg="has a UTF-16LE BOM";
		  	} else if ( bomIn.hasBOM(ByteOrderMark.UTF_16BE) ) {
		 		msg="has a UTF-16BE BOM";
		 	}
                 msg = msg+"\nReading BOM input stream";
                 //Calling read() on BOMInputStream will NOT return the BOM.
                 byte[] bytesFromStream = IOUtils.toByteArray(bomIn);
		  // Decodes exactly the bytes read, with the platform default charset.
		  out = new String(bytesFromStream);
		ZugLib.setContextVar(outputcontextvar, out);
		} catch (Exception e) {
            throw new AtomExecutionException(msg + ". "+ "Exception :: " +  e.getMessage());
        }
	
    }
    
    /**
     * Passes when count1 minus count2 equals the expected difference: "10", "7", "3" succeeds,
     * while "10", "7", "2" throws. Non-numeric input throws NumberFormatException, which is
     * wrapped with an empty msg prefix.
     */
    public void compareRowCount(String row_count1,String row_count2,String difference) throws AtomExecutionException, Exception{
		String msg = "";			
		try {
			Integer diff= Integer.parseInt(difference);
			Integer count1=Integer.parseInt(row_count1);
			Integer count2=Integer.parseInt(row_count2);
			// response comparison if actual difference between count1 and count2 is not equal to expected difference.then exception is thrown
			
if((count1-count2)!=diff){
							// The mismatch exception thrown here is caught by the catch below and
							// wrapped again, so the final message carries this text twice.
							msg ="Values don't match. Actual Difference = "+ (count1-count2) + "  .Expected Difference = " + difference;
							throw new AtomExecutionException("Values don't match. Actual Difference = "+ (count1-count2) + "  .Expected Difference = " + difference);
								}		      		
	   }catch (Exception e) {
				
		throw new AtomExecutionException(msg + ". "+ "Exception :: " +  e.getMessage());
	  }		
	}
                       		
    /**
     * Inverse check: the fourth argument must be "OKifNoMatch" in any case, and the call fails
     * when count1 minus count2 equals the difference, so "10", "7", "3", "okifnomatch" throws and
     * "10", "7", "2" passes.
     */
    public void compareRowCount(String row_count1,String row_count2,String difference, String negative) throws AtomExecutionException, Exception{
	String msg="";	
		try {
			        
               // The flag is validated before any number is parsed, so a wrong flag is reported
               // even when the counts are also invalid.
               if (!negative.equalsIgnoreCase("OKifNoMatch")) {
                       msg= "Unknown Argument. Expected Value =" + " OKifNoMatch ";
                        throw new AtomExecutionException(msg);
		     }
	              Integer diff= Integer.parseInt(difference);
			Integer count1=Integer.parseInt(row_count1);
			Integer count2=Integer.parseInt(row_count2);
            // response comparison if actual difference between count1 and count2 is equal to expected difference.then exception is thrown
			
           if((count1-count2)==diff){
			msg= "Values match. Actual Difference and Expected Difference = " + difference;
			throw new AtomExecutionException("Values match. Actual Difference and Expected Difference = " + difference);
	    	}
		} catch (Exception e) {
			
			throw new AtomExecutionException(msg + ". "+ "Exception :: " +  e.getMessage());
		}
	}

     /**
      * Stores the current date in the fixed yyyy-MM-dd form using the JVM default time zone; the
      * two-argument getDate accepts any pattern instead.
      */
     public void getDate(String contextvarname) throws AtomExecutionException, Exception {
    	 ZuozUtility.validateContextVar(contextvarname);
        String msg="";
		
		try {
			 DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			 Date date = new Date();
			 ZugLib.setContextVar(contextvarname, dateFormat.format(date));
		 } catch (Exception e) {
		
			throw new AtomExecutionException(msg + ". "+ "Exception :: " +  e.getMessage());
		}
	}
	
		
    /**
     * Stores the current time as 24-hour HH:mm:ss, the same shape getTimeDiff expects, so two
     * calls can feed a later difference in seconds.
     */
    public void getTime(String contextvarname)throws AtomExecutionException{
    	ZuozUtility.validateContextVar(contextvarname);
		try {
		Calendar calendar = Calendar.getInstance();
				 SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
				 ZugLib.setContextVar(contextvarname, dateFormat.format(calendar.getTime()));
			 } catch (Exception e) {
			
				throw new AtomExecutionException("Exception is :"+e.getMessage());
			}
	}
    
    /**
     * Stores str upper-cased using the default locale, so results can differ under locales with
     * special casing rules; a null str ends in the catch.
     */
    public void upperCase(String str,String contextvarname) throws StringIndexOutOfBoundsException, AtomExecutionException, Exception { 
    	ZuozUtility.validateContextVar(contextvarname);
        String msg="";
        try 
        { 
        	msg="Error while converting string to upper case";
            ZugLib.setContextVar(contextvarname, str.toUpperCase());
        }catch (Exception e) {
            throw new AtomExecutionException(msg + ". "+ "Exception :: " +  e.getMessage());
        }
    }
    
    /**
     * Passes when text1 contains text2 as a case-sensitive substring, and an empty text2 always
     * matches. A missing substring is thrown inside the try and rewrapped, so its text appears
     * twice in the final message.
     */
    public void matchSubstring(String text1, String text2) throws AtomExecutionException, Exception{
		String msg="";
		
		try {
			msg= "Error while comparing two strings.";
			if(!text1.contains(text2)){
				msg= text1 + " does not contain string " + text2;
				throw new AtomExecutionException (msg);
			}
			}
		catch (Exception e) {
			
			throw new AtomExecutionException(msg + ". "+ "Exception :: " +  e.getMessage());
		}
	}
    
    /**
     * Flag-driven variant: OKifNoMatch fails when text1 contains text2, and OKifMatch fails when
     * it does not, with the flag compared ignoring case against the static fields. Any other flag
     * fails before any matching is done.
     */
    public void matchSubstring(String text1, String text2, String flag) throws AtomExecutionException, Exception{
		String msg="";
		
		try {
			msg= "Error while comparing two strings.";
			if(flag.equalsIgnoreCase(negative)){
				//Throwing exception if text1 contains text2 and flag is equal to String negative.
				if(text1.contains(text2)){
					msg= text1 + " contains string " + text2;
					throw new AtomExecutionException(msg);
				}
			}
			else if(flag.equalsIgnoreCase(positive)){
				//Throwing exception if text1 does not contain text2 and flag is equal to String positive.
				if(!text1.contains(text2)){
					msg= text1 + " does not contain string " + text2;
					throw new AtomExecutionException(msg);
				}
			}
		else{
			msg= "Unknown Argument. Expected Value = " + "OKifNoMatch/OKifMatch ";
			throw new AtomExecutionException(msg);
		}
		}
		catch (Exception e) {
			
			throw new AtomExecutionException(msg + ". "+ "Exception :: " +  e.getMessage());
		}
		
	}
    
    /**
     * Lower-case counterpart of upperCase, likewise using the default locale.
     */
    public void lowerCase(String str,String contextvarname) throws StringIndexOutOfBoundsException, AtomExecutionException, Exception { 
    	ZuozUtility.validateContextVar(contextvarname);
        String msg="";
        try 
        { 
        	msg="Error while converting string to lower case";
            ZugLib.setContextVar(contextvarname, str.toLowerCase());
        }catch (Exception e) {
            throw new AtomExecutionException(msg + ". "+ "Exception :: " +  e.getMessage());
        }
    }
    
    /**
     * Passes when the strings are equal ignoring case, so "Abc" and "aBC" match; surrounding
     * spaces are not ignored.
     */
    public void compare(String str1,String str2)throws StringIndexOutOfBoundsException,AtomExecutionException, Exception { 
        String msg="";
        try 
        {
            msg="Error while comparing two strings.";
            if(!str1.equalsIgnoreCase(str2)){
                msg=str1 + " does not match " + str2;
                throw new AtomExecutionException (msg);
        }
        }catch (Exception e) {
            throw new AtomExecutionException(msg + ". "+ "Exception :: " +  e.getMessage());
        }
    }
	
    /**
     * Same case-insensitive check, with the caller's user_msg appended after the mismatch text.
     */
    public void compare(String str1,String str2, String user_msg)throws StringIndexOutOfBoundsException,AtomExecutionException, Exception { 
        String msg="";
        try 
        {
            msg="Error while comparing two strings.";
            if(!str1.equalsIgnoreCase(str2)){
                msg=str1 + " does not match " + str2;
                throw new AtomExecutionException ("Compare failed : "+ msg+ ": " + user_msg);
            }
        }catch (Exception e) {
            throw new AtomExecutionException(msg + ". "+ "Exception :: " +  e.getMessage());
        }
    }
    
    /**
     * Stores the count of UTF-16 code units from String.length, so a character outside the Basic
     * Multilingual Plane counts as 2.
     */
    public void getLength(String str,String contextvarname) throws StringIndexOutOfBoundsException, AtomExecutionException, Exception { 
    	ZuozUtility.validateContextVar(contextvarname);
        try
        {   
            ZugLib.setContextVar(contextvarname, String.valueOf(str.length()));
        }catch (Exception e) {
            throw new AtomExecutionException ("Could not determine the length. Exception :: " + e.getMessage());
        }
    }
        
    /**
     * Stores a random version 4 UUID in its 36-character hyphenated text form.
     */
    public void genGUID(String contextvarname) throws AtomExecutionException, Exception{
    	ZuozUtility.validateContextVar(contextvarname);
        try{
        UUID uuid = UUID.randomUUID();
        ZugLib.setContextVar(contextvarname, uuid.toString());
        } catch (Exception e) {
            throw new AtomExecutionException ("Could not generate the GUID. Exception :: " + e.getMessage());
        }
    }
  
    /**
     * Looks up key in a list of key=value entries split by the given separator and stores its
     * value.
     */
    public void getValueByKey(String keyvaluepair,String key,String separator, String contextvarname)throws AtomExecutionException,Exception {
    	ZuozUtility.validateContextVar(contextvarname);
    	returnValueOfKey(keyvaluepair, key, separator, contextvarname);
    }
    
    //public function without separator
    public void getValueByKey(String keyvaluepair,String key ,String contextvarname) throws AtomExecutionException, Exception{
    	ZuozUtility.validateContextVar(contextvarname);
    	// The default separator splits "a=1,b=2" into two entries.
    	String separator = ",";
    	returnValueOfKey(keyvaluepair, key, separator, contextvarname);
    }

    /**
     * Splits keyvaluepair on separator, a regular expression because String.split is used, then
     * splits each entry on '=' and stores the value of the first entry whose name equals key
     * ignoring case: "a=1,b=2" with key "B" stores "2". Later duplicates of the key are ignored,
     * and an absent key throws.
     */
    private void returnValueOfKey(String keyvaluepair,String key ,String separator, String contextvarname) throws AtomExecutionException, Exception{
        boolean keyfound=false;
        String val="";
        // A separator of '=' is rejected because entries and pairs would then be split on the same
        // character.
        if (!separator.equalsIgnoreCase("=")) {
            String[] key_value_array = keyvaluepair.split(separator);
            for(String keyvalue:key_value_array){
                String[] pair_array = keyvalue.split("=");
                // Entries with an empty name, such as the empty piece produced by a leading
                // separator, are skipped.
                if (pair_array[0].isEmpty())
                { continue; }
                if (pair_array[0].equalsIgnoreCase(key)) {
                // For an entry like "a=" or "a" split gives one element, so this check leaves val
                // as "" instead of reading index 1. For "a=1=2" only "1" is taken.
                if(pair_array.length > 1)
                val=pair_array[1];
                ZugLib.setContextVar(contextvarname, val);
                keyfound=true;
                break;
                }
                }
                if(!keyfound)  throw new AtomExecutionException(" Key not found in the key=value pair:"+keyvaluepair+"\n Key name: "+key);
        }
        else {
        throw new AtomExecutionException("Please provide separator other than '=' ");
        }
    }
    
    /**
     * Expands a template in which tokens like n(3), A(2:5), a(4), x(6) or r(p,q) are replaced by
     * random text, then strips every backslash: "ID-n(3)" becomes something like "ID-482".
     */
    public void random(String input, String result) throws Exception, AtomExecutionException{
    	ZuozUtility.validateContextVar(result);
        try {
            char[] chars = input.toCharArray();
            int index2 = 0;
            int index1 = 0;
            String sub_input = null;
            String first;
            String second;
            String temp= input;
            for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '(') {
            index1 = i;
            }
            if (chars[i] == ')') {
            index2 = i;
            }
            // A token is replaced once a '(' at index 1 or later precedes a ')' and neither
            // bracket is preceded by a backslash; an escaped bracket is left in place, and its
            // backslash is removed at the end.
            if (((index1 > 0 && index2 > 0) && (index1 < index2)) && ((chars[index1 - 1] != '\\')&& (chars[index2-1]!= '\\'))) {
            // The token starts one character before '(' so that it includes its type letter: in
            // "ID-n(3)", with '(' at 4 and ')' at 6, the substring is "n(3)".
            sub_input = input.substring(index1 - 1, index2 + 1);
            first = input.substring(0, index1 - 1);
            second = input.substring(index2 + 1, input.length());
            input = first + randomGenerator(sub_input) + second;
            index1 = 0;
            index2 = 0;
            // A replacement changes the string's length, so the indices are reset and scanning
            // restarts over the new characters; temp holds the latest expanded text.
            i = 0;
            temp=input;
            chars = input.toCharArray();
            }
            }
            // The pattern matches a single literal backslash, so every backslash in the text is
            // removed, not only those used as escapes.
            ZugLib.setContextVar(result, temp.replaceAll("\\\\", ""));
                }
        catch (Exception e) {
            throw new AtomExecutionException(e.getMessage());
        }
        
    }

      /**
       * Dispatches on the token's first letter after trimming: n or N for digits, A for upper-case
       * letters, a for lower-case letters, x or X for letters and digits, r or R for a choice from
       * a list. Only the list form skips validation, and any other letter is rejected.
       */
      private static String randomGenerator(String Choice) throws Exception, AtomExecutionException {
            Choice=Choice.trim();
            if ((Choice.startsWith("n"))|| Choice.startsWith("N")) {
            validation(Choice);
            return random_Number(Choice);
            } 
            else if (Choice.startsWith("A")) {
            validation(Choice);
            return random_UpperCase(Choice);
            } 
            else if (Choice.startsWith("a")) {
            validation(Choice);
            return random_LowerCase(Choice);
            } 
            else if (Choice.startsWith("x")|| Choice.startsWith("X")) {
            validation(Choice);
            return random_Alpha_Numeric(Choice);
            }
            else if (Choice.startsWith("R")|| Choice.startsWith("r")) {
            return random_address(Choice);
            }
            else {
            throw new Exception("Invalid Input : Input = " + Choice);

            }
    }

    private static String random_Number(String Choice) {

        // Drops the type letter, '(' and the closing ')', so "n(2:4)" leaves "2:4" and "n(3)"
        // leaves "3".
        String rem_Braces=Choice.substring(2, Choice.length() - 1);
        if (Choice.contains(":")) {
        String[] split = rem_Braces.split(":");
        int min_limit = Integer.parseInt(split[0]);
        int max_limit = Integer.parseInt(split[1]);
        // In range form the random value is a length between the two limits inclusive, and each
        // position gets an independent digit from 0 to 9, so "n(2:4)" may give "07" with a leading
        // zero.
        int randomNum = min_limit + (int) (Math.random() * ((max_limit - min_limit) + 1));
        StringBuilder numberform =new StringBuilder();
        for (int counter = 0; counter < randomNum; counter++) {
        int symbol= (int) (10 * Math.random());
        numberform.append(Integer.toString (symbol));
        }
        return numberform.toString();
        }
        else {
        int m =Integer.parseInt(rem_Braces);
        // In fixed form the result is a number with exactly m digits, drawn from 10^(m-1) to 10^m
        // - 1: "n(3)" picks from 100 to 999, and "n(1)" from 1 to 9.
        long max_limit = (long)Math.pow(10, m) - 1;
        long min_limit  = (long)Math.pow(10, m - 1);
        StringBuilder numberform =new StringBuilder();
        long randomNum = min_limit + (long) (Math.random() * ((max_limit - min_limit) + 1));
        numberform.append(Long.toString(randomNum));
        return numberform.toString();
        }
        }

    private static String random_UpperCase(String Choice) {    
        String rem_Braces=Choice.substring(2, Choice.length() - 1);
         if (Choice.contains(":")) {
        String[] x = rem_Braces.split(":");
        int min_limit= Integer.parseInt(x[0]);
        int max_limit = Integer.parseInt(x[1]);
        // The random length lies between min_limit and max_limit inclusive: for A(2:4),
        // Math.random() * 3 truncates to 0, 1 or 2, giving 2 to 4 letters.
        int randomNum = min_limit + (int) (Math.random() * ((max_limit - min_limit) + 1));
        char symbol = 0;
        StringBuilder alphaform =new StringBuilder();
        for (int counter = 0; counter < randomNum; counter++) {
            // Math.random() * 26 + 65 lies in [65, 91), and truncation to char yields 'A' through
            // 'Z'.
            symbol = (char) ((Math.random() * 26) + 65 );
            alphaform.append(symbol);
        }
        return alphaform.toString();
        }
        else {
             // Without a colon, the number is the exact count of letters.
             int randomNum =Integer.parseInt(rem_Braces); 
             char symbol = 0;
             StringBuilder alphaform =new StringBuilder();
             for (int counter = 0; counter < randomNum; counter++) {
             symbol = (char) ((Math.random() * 26) + 65 );
             alphaform.append(symbol);
             }
             return alphaform.toString();
               }           
    } 

    private static String random_LowerCase(String Choice) {    
        String rem_Braces=Choice.substring(2, Choice.length() - 1);
         if (Choice.contains(":")){
        String[] x = rem_Braces.split(":");
        int min_limit = Integer.parseInt(x[0]);
        int max_limit = Integer.parseInt(x[1]);
        int randomNum = min_limit + (int) (Math.random() * ((max_limit - min_limit) + 1));
        char symbol = 0;
        StringBuilder alphaform =new StringBuilder();
        for (int counter = 0; counter < randomNum; counter++) {
            // Same arithmetic as the upper-case generator with base 97, giving 'a' through 'z'.
            symbol = (char) ((Math.random() * 26) + 97 );
            alphaform.append(symbol);
        }
        return alphaform.toString();
         }
        else {
             int randomNum =Integer.parseInt(rem_Braces); 
             char symbol = 0;
             StringBuilder alphaform =new StringBuilder();
             for (int counter = 0; counter < randomNum; counter++) {
             symbol = (char) ((Math.random() * 26) + 97 );
             alphaform.append(symbol);
             }
             return alphaform.toString();
               }           
    } 

    private static String random_Alpha_Numeric(String Choice) {
        String rem_Braces=Choice.substring(2, Choice.length() - 1);
        if (Choice.contains(":")){
        String[] split=rem_Braces.split(":");
        // Draws from 62 characters; the index Math.random() * 62 truncates to 0 through 61, so
        // every character is equally likely.
        String characters = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int min_limit = Integer.parseInt(split[0]);
        int max_limit = Integer.parseInt(split[1]);
        String random_no = "";
        int randomNum = min_limit + (int) (Math.random() * ((max_limit - min_limit) + 1));
            StringBuilder alphanum =new StringBuilder();
            for (int numberOfCodes = 0; numberOfCodes < randomNum; numberOfCodes++) {
                char c = characters.charAt((int) (Math.random() * characters.length()));
                random_no = random_no + c;
            }
               alphanum.append(random_no);
               return alphanum.toString();
        }
    else{
               String characters = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
               int num = Integer.parseInt(rem_Braces);
               String random_no = "";
               StringBuilder alphanum =new StringBuilder();
            for (int numberOfCodes = 0; numberOfCodes < num; numberOfCodes++) {
                char c = characters.charAt((int) (Math.random() * characters.length()));
                random_no = random_no + c;
            }
            alphanum.append(random_no);
            return alphanum.toString();
        }
    }

    private static String random_address(String Choice){
            // Strips the letter and brackets, splits the rest on commas and returns one piece
            // chosen uniformly: "r(red,green)" yields "red" or "green". Spaces around pieces are
            // kept.
            String rem_Braces=Choice.substring(2,Choice.length()-1);
            String[] chars=rem_Braces.split(",");
            int len=chars.length;
            int randomNum = (int) (Math.random() * len);
            return chars[randomNum].toString();
            }

    private static void validation(String Choice) throws AtomExecutionException, Exception{ 
    // Accepts the token when its last character is ')' or its first is '('; since tokens begin
    // with their type letter, the ')' test is the one that applies to normal input.
    if(Choice.charAt(0)=='('||Choice.charAt(Choice.length()-1)==')'){
    String validate=Choice.substring(2,Choice.length()-1);
         if(Choice.contains(":")){
         String validation[]=validate.split(":");
         try {
         int var_validate1= Integer.parseInt(validation[0]);
         int var_validate2= Integer.parseInt(validation[1]);
         // Range form needs lower strictly below upper, so "2:2" and "5:3" are refused; because
         // that refusal is thrown inside the try, it reaches the caller with the 'Numerical value
         // expected' message instead.
         if(var_validate1>=var_validate2){
         throw new AtomExecutionException("Invalid Input : The argument should be<lowerlimit>:<upperlimit> :");
         }
         }
         catch(Exception e){
         throw new AtomExecutionException("Invalid Input : Numerical value expected ");
         }
         }
         else {
         try {
         // Fixed form only needs the inner text to parse as an integer; zero and negative values
         // pass this check.
         Integer.parseInt(validate);
         }
         catch(Exception e){
         throw new AtomExecutionException("Invalid input : Integer value expected :");
         }
         }
        }
        else {
        throw new AtomExecutionException("Invalid Input : Missing Braces");
        }
        
        }

  /**
   * Copies a variable set through setEnvVariable, else the process environment variable, into the
   * context variable; an unset name gives null, and that null is passed on as the value.
   */
  public static void getEnvVariable(String EnvironmentVar,String Contextvariable) throws AtomExecutionException{
	    	ZuozUtility.validateContextVar(Contextvariable);
        try {
       String EnvironmentVar_Value=System.getProperty(EnvironmentVar, System.getenv(EnvironmentVar));
          ZugLib.setContextVar(Contextvariable, EnvironmentVar_Value);
           }   
        catch (Exception e) {
        throw new AtomExecutionException("Invalid Input : Please give correct Environment Name :");
           }   
    }

   /**
    * Builds a name=value line, parses it with Properties.load into a new Properties whose defaults
    * are the current system properties, then installs it with System.setProperties. This changes
    * JVM system properties, which getEnvVariable reads before the process environment.
    */
   public static void setEnvVariable(String Environment_Name, String Environment_value) throws IOException, AtomExecutionException {
       try {
       String User_value = Environment_Name + "=" + Environment_value;
       InputStream is = new ByteArrayInputStream(User_value.getBytes("UTF-8"));
       Properties p = new Properties(System.getProperties());
       // Properties.load applies its own syntax, so ':', '=' or whitespace in the name ends the
       // key early, and backslashes act as escapes.
       p.load(is);
       System.setProperties(p);
       } catch (Exception e) {
       throw new AtomExecutionException("Invalid Input : Please give correct environment name and value to be set");
       }
      }
    
   //Sets the evaluated value in the context variable.
    public void eval(String formula,	String contextvar) throws AtomExecutionException{
    	ZuozUtility.validateContextVar(contextvar);
    	try{
    	    String answer= null;
    	    // The formula is evaluated by ZugLib.getResultSetObject and its text result is stored;
    	    // the original exception is kept as the cause of the wrapped one.
    	    answer = ZugLib.getResultSetObject(formula);
    	    ZugLib.alterContextVar(contextvar, answer);
    	    }catch (Exception e) {
    	    throw new AtomExecutionException("Error in eval " + e.getMessage(), e);
    	    }
    	}
    
    /**
     * Splits values on separator and stores the element at a 1-based index.
     */
    public void chooseByIndex(String index, String values, String separator, String result) throws AtomExecutionException, Exception{
    	ZuozUtility.validateContextVar(result);
    	int Index=0;
    	String[] parts=null;
    	try{
    	Index=Integer.parseInt(index);
    	}catch(Exception e){
    		throw new AtomExecutionException("Please enter integer value as index : Index = "+index);
    	}
    	// Both the presence test and the split take separator literally, so '|' or '.' work too.
    	if(values.contains(separator)){
    		// Limit -1 keeps trailing empty fields: "a,b,," split on "," gives four parts, so
    		// index 4 stores an empty string.
    		parts=values.split(Pattern.quote(separator), -1);
    		try {
    			ZugLib.alterContextVar(result, parts[Index-1]);
    		} catch (Exception e) {
    			throw new AtomExecutionException("Index out of range. Total elements = "+parts.length+". Exception Message : "+e.getMessage());
    		}
    	}
    	else{
    		throw new AtomExecutionException("Separator not found in "+ values);	
    	}
    }
    
	/**
	 * Method designed to get the list length in actual/expected result
	 * 
	 * @param list
	 * @param separator
	 * @param list_length
	 */    
    public void getListLength(String list, String separator, String list_length) throws AtomExecutionException {
    	ZuozUtility.validateContextVar(list_length);
         String[] list_array = null;
         int length = 0;
        if(list.contains(separator))
        {
         // Unlike chooseByIndex, split without a limit drops trailing empty fields, so "a,b," and
         // "a,b" both count 2; a single element with no separator is refused rather than counted
         // as 1.
         list_array = list.split(Pattern.quote(separator));
         length = list_array.length; 
         try { 
                 ZugLib.alterContextVar(list_length,Integer.toString(length));
             }
             catch (Exception e) { 
                 throw new AtomExecutionException("Could not set value to contextvar"+list_length+e.getMessage());
             }
        }
        else throw new AtomExecutionException(String.format("Separator %s not found in %s.", separator,list));
    }
    
   public void  getTimeDiff (String starttime,String endtime,String time_diff) throws Exception {
	   ZuozUtility.validateContextVar(time_diff);
	   String diff;
	   try{
	   // Each time is converted to seconds since midnight by splitting at the colons: "10:00:00"
	   // becomes 36000.
	   int hr1=Integer.parseInt(starttime.substring(0, starttime.indexOf(':')))*3600;
	   starttime=starttime.substring(starttime.indexOf(":")+1);
	   int min1=Integer.parseInt(starttime.substring(0, starttime.indexOf(':')))*60;
	   starttime=starttime.substring(starttime.indexOf(":")+1);
	   int sec1=Integer.parseInt(starttime);
	   starttime=String.valueOf(hr1+min1+sec1);
	   
	   int hr2=Integer.parseInt(endtime.substring(0, endtime.indexOf(':')))*3600;
	   endtime=endtime.substring(endtime.indexOf(":")+1);
	   int min2=Integer.parseInt(endtime.substring(0, endtime.indexOf(':')))*60;
	   endtime=endtime.substring(endtime.indexOf(":")+1);
	   int sec2=Integer.parseInt(endtime);
	   endtime=String.valueOf(hr2+min2+sec2);
	   
	   // The result is the end minus the start in seconds: "10:00:00" to "11:30:15" gives 41415 -
	   // 36000 = 5415. An end earlier than the start gives a negative value, since no wrap past
	   // midnight is applied.
	   diff=String.valueOf(Integer.parseInt(endtime) - Integer.parseInt(starttime));
	   }
	   catch(Exception e){
	   throw new AtomExecutionException("Check for your input format.It must be hour:minute:second");
	   }
	   try{
		   ZugLib.alterContextVar(time_diff, diff);
	   }catch(Exception e){
		   throw new AtomExecutionException("Could not set value to contextvar"+e.getMessage());
	   }
   }
   /**
    * 
    * @param date_format
    *        Date format to be returned.
    * @param count
    *        Current date +count(number of days)
    * @param contextvariable
    *        Context variable to hold the date value.
    */
   
	 public void getDate (String date_format, String count, String contextvariable)
				throws ParseException, AtomExecutionException, Exception {
			ZuozUtility.validateContextVar(contextvariable);
			String result= "";
			int parsed_count=0;
			try{
				parsed_count=Integer.parseInt(count);
			}catch(Exception e){
				throw new AtomExecutionException("Invalid day count ="+count+". Please provide correct number of day count in numbers.");
			}
			    try {
			    	Calendar calendar = Calendar.getInstance();
			    	calendar.setTime(new Date());
			    	// Adding to DAY_OF_YEAR carries into months and years, and a negative count
			    	// moves backwards, so "-1" gives the previous day in the chosen format.
			    	calendar.add(Calendar.DAY_OF_YEAR, parsed_count);
			    	Date previousDate = calendar.getTime();			    	
			    	  // An invalid pattern makes the SimpleDateFormat constructor throw
			    	  // IllegalArgumentException, which the catch reports as an invalid date
			    	  // format.
			    	  SimpleDateFormat simple_date_format= new SimpleDateFormat(date_format);
			    		result=simple_date_format.format(previousDate);
			    		ZugLib.alterContextVar(contextvariable, result);
				} catch (Exception e) {
					throw new AtomExecutionException("Invalid Date format. Input format ="+date_format+" . Exception ="+e.getMessage());
				}
		}
	 
	 /**
	  * Formats the current moment with the caller's SimpleDateFormat pattern; unlike the
	  * one-argument getDate, it stores the result through alterContextVar.
	  */
	 public void getDate (String date_format, String contextvariable) throws AtomExecutionException, Exception {
			ZuozUtility.validateContextVar(contextvariable);
			String currentdate="";
			   try {
				      currentdate = new SimpleDateFormat(date_format).format(new Date());
				      ZugLib.alterContextVar(contextvariable,currentdate);
				} catch (Exception e) {
					throw new AtomExecutionException("Invalid Date format. Input format ="+date_format+" . Exception ="+e.getMessage());
				}
	 }
	
}
