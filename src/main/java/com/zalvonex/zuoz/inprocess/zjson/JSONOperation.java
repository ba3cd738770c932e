/*
 * Provides JSON operations that read a JSON document from a ZugLib context variable, query or
 * change it, and write the result into another context variable. The result can be node text, a
 * key list, a length, XML, a match status or an updated document. Reads go through
 * validateJsonPath, which turns a '#'-separated hierarchy into a '$.'-rooted JsonPath, and then
 * through getJsonElement, which evaluates that path with Jayway JsonPath and returns the node as
 * text. Most public methods then reparse that text with org.json to inspect keys, lengths or
 * substrings. Writes go through addObject, which parses the document with org.json, walks to the
 * target's parent with parse, changes it in place and serializes the root; comparison uses Jackson
 * trees, XML conversion uses json-lib, and most failures are rethrown as AtomExecutionException
 * carrying the underlying message.
 */
package com.zalvonex.zuoz.inprocess.zjson;

import com.zalvonex.zug.api.AtomExecutor;
import com.zalvonex.zug.api.ZugLib;
import com.zalvonex.zug.exceptions.AtomExecutionException;
import com.zalvonex.zuoz.inprocess.dispatch.Dispatcher;
import com.zalvonex.zuoz.inprocess.utils.ZuozUtility;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.JsonPath;

import java.util.Iterator;

import net.sf.json.JSON;
import net.sf.json.JSONSerializer;
import net.sf.json.xml.XMLSerializer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no fields beyond the constants below, and each call rereads its input variable, so every
 * operation works on the document currently stored there.
 */
public class JSONOperation extends Dispatcher implements AtomExecutor {
	
	/**
	 * Separator for hierarchy segments; validateJsonPath converts it to '.', and
	 * getObjectValueByKey uses it to join a parent path and a key.
	 */
	private static final String _elementDelimiter="#";

	private static final String _listDelimiter = ";";

    /**
     * Root markers used by validateJsonPath: rootName is the bare JsonPath root, and
     * rootName_backward is the prefix every normalized path starts with.
     */
    private static final String rootName = "$";
    private static final String rootName_backward = "$.";
	
	/**
	 * private utility function. Returns JSONObject for a given key. key should 
	 * be in the ascending order (unlike JsonPath) of a Json Object. This API 
	 * will perform one level down to return the desired json object.
	 * @param obj
	 * @param name
	 * @return
	 * @throws Exception
	 * @throws AtomExecutionException 
	 */
	private JSONObject getJSONObject(JSONObject obj , String name) throws Exception, AtomExecutionException{

		try{
			// org.json throws if the key is missing or its value is not an object, and any such
			// failure is rethrown as AtomExecutionException with the same message.
			return obj.getJSONObject(name);
		}
		catch(Exception e){
			throw new AtomExecutionException(e.getMessage());
		}

	}
	
	
	/**
	 * Utility function to return json sub tag based in ascending order search.
	 * @param txt
	 * @param name
	 * @return
	 * @throws Exception
	 * @throws AtomExecutionException
	 */
	private String getJsonString(String txt , String name) throws Exception, AtomExecutionException{
		
		JSONObject json_Obj = null;
		JSONArray json_Arr = null;
		Object any_obj = null;
		try{
			// Object parsing is tried first; a JSONException here, including one raised by get for
			// a missing key, falls through to the array branch below.
			json_Obj = new JSONObject( txt ); 
			// '$' or an empty name selects the whole document, which is returned in org.json's
			// compact serialization.
			if(name.equals("$") || name.isEmpty()){
				return json_Obj.toString();
			}
			any_obj = json_Obj.get( name );
		}
		catch (JSONException e)
		{
			try{
				json_Arr = new JSONArray(txt);
				if(name.equals("$") || name.isEmpty()){
					return json_Arr.toString();
				}
				// For arrays the name must be a decimal index, so "2" on [10,20,30] yields "30".
				int index = Integer.parseInt(name);
				// An index equal to the length, or larger, is rejected here, and the message gives
				// the array length.
				if(index > json_Arr.length()-1){
					throw new AtomExecutionException("Index out of bound. Array index received : "+index+". Array length : "+json_Arr.length() );
				}
				any_obj = json_Arr.get(index);
			}
			catch( NumberFormatException g ){
				throw new AtomExecutionException("Array index must be of type integer. Index received : "+name+"\nException : "+e.getMessage());
			}
			catch( JSONException f ){
				throw new AtomExecutionException("Object type not supported. Key = "+name+"\n Exception = "+e.getMessage());
			}
		}
		catch( Exception e )
		{
			// Catches failures from the object attempt that are not JSON errors, such as a null
			// name.
			throw new AtomExecutionException("Object type not supported. Key = "+name+"\n Exception = "+e.getMessage());
		}
		// Values come back through toString, so a string value is returned without quotes and a
		// nested container as JSON text.
		return any_obj.toString();
	}
	
	
	
	
	
	/**
	 * private utility function. Returns String JsonNode for a given heirarchy. Hierarchy 
	 * should be in ascending order separated by delimiter.
	 * @param jsonTxtVar
	 * @param keyTagName
	 * @return
	 * @throws Exception
	 */
	private String getJsonElement1(String jsonTxtVar,String keyTagName) throws Exception {
		ZuozUtility.validateContextVar( jsonTxtVar );
		String jsonTxt = ZugLib.getContextVar( jsonTxtVar );
		keyTagName = validateJsonPath( keyTagName );
		// Each segment is resolved by getJsonString against the text produced for the previous
		// segment, so the walk descends one level per segment.
		String[] elementQuery = keyTagName.split(_elementDelimiter);
		for(String element: elementQuery){
			jsonTxt = getJsonString( jsonTxt , element);
		}
		return jsonTxt;
	}
	 
	
	
	
	/**
	 * Utility function that returns a json object paths. This api uses java json path to retrieve
	 * any json object type node (single or a array).
	 * @param jsonTxtVar
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public String getJsonElement(String jsonTxtVar,String key ) throws Exception {
		ZuozUtility.validateContextVar( jsonTxtVar );
		String jsonTxt = ZugLib.getContextVar( jsonTxtVar );
		// Normalizes '#'-separated or unrooted keys before evaluation, so "store#book[0]" becomes
		// "$.store.book[0]".
		key = validateJsonPath( key );
		try{
			// Any failure is rewrapped together with the normalized key, including a path that
			// matches nothing or a JSON null result whose toString throws.
			Object obj = JsonPath.read( jsonTxt , key );
			return obj.toString();
		}catch(Exception e){
			throw new  AtomExecutionException("Error parsing JSON using key. Key = "+key+"\n Exception : "+e.getMessage());

		}
	}

	
	/**
	 * Trims the query, turns every '#' into '.', then adds the '$.' prefix unless it is already
	 * there. So "a#b" gives "$.a.b" and "$a" gives "$.a", while "$#a" has already become "$.a"
	 * after the replacement and is returned as it is.
	 */
	private String validateJsonPath( String json_path ) throws Exception, AtomExecutionException{
	    try{

            json_path = json_path.trim();

            json_path = json_path.replaceAll("#" , ".");

            if( json_path.startsWith( rootName_backward ) )
            {
                return json_path;
            }
            else if( json_path.startsWith( rootName ) ){

                json_path = rootName_backward+json_path.substring( 1 , json_path.length( ) );
                return json_path;
            }
            else{
                json_path = rootName_backward+json_path;
                return json_path;
            }
        }
        catch( Exception e ){
	        throw new AtomExecutionException("Error parsing json path. Path : "+json_path+"\nException : "+e.getMessage());
        }
    }
	
	/**
	 * The output variable is validated first, so an invalid target fails before any JSON is read;
	 * the stored value is the text produced by getJsonElement.
	 */
	public void getObject(String jsonTxtVar,String keyTagName,String contextvar) throws Exception, AtomExecutionException {
		ZuozUtility.validateContextVar( contextvar );
		ZugLib.alterContextVar(contextvar , getJsonElement( jsonTxtVar ,keyTagName)) ;
	}
	
	
	
	
	
	/**
	 * Behaves exactly like getObject under another name.
	 */
	public void readJSON(String jsonTxtVar,String key,String contextvar) throws Exception, AtomExecutionException {
		getObject( jsonTxtVar,key,contextvar);
	}
	
	/**
	 * Joins the parent path and the child key with '#', which validateJsonPath turns into '.', so
	 * "first" and "second" select "$.first.second".
	 */
	public void getObjectValueByKey(String jsonTxtVar,String keyTagName,String key,String contextvar) throws Exception, AtomExecutionException{
		getObject( jsonTxtVar,keyTagName+_elementDelimiter+key,contextvar);
	}

	
	/**
	 * Resolves the node and requires it to be a JSON object. Its keys are stored as one
	 * comma-separated string with no trailing comma, in the order JSONObject.keys() yields them,
	 * and an empty object stores an empty string.
	 */
	public void getObjectKeys(String jsonTxtVar,String keyTagName,String contextvar) throws Exception, AtomExecutionException {
		ZuozUtility.validateContextVar( contextvar );
		Iterator obj_keys = null;
		String key_list = "";
		JSONObject jsonObj = null;
		String json =  getJsonElement( jsonTxtVar , keyTagName);
		try{
			jsonObj = new JSONObject(json);
		}catch (JSONException e){
			throw new AtomExecutionException("Not a valid JSON object. Exception :"+e.getMessage());
		}
		try{
			obj_keys = jsonObj.keys();
		}catch (Exception e){
			throw new AtomExecutionException("Error while retrieving object keys. Exception :"+e.getMessage());
		}
		while(obj_keys.hasNext()){
			key_list = key_list+obj_keys.next().toString();
			if(obj_keys.hasNext()){
				key_list = key_list+",";
			}
		}
		ZugLib.alterContextVar( contextvar , key_list);
	}
	
	
	/**
	 * Selects a value by its 1-based position in the order of JSONObject.keys(); with index "2" on
	 * an object holding keys a and b, the value of whichever key is iterated second is stored.
	 */
	public void getObjectKeyValueByIndex(String jsonTxtVar,String keyTagName,String index_value,String contextvar) throws Exception, AtomExecutionException {
		ZuozUtility.validateContextVar( contextvar );
		Iterator obj_keys = null;
		JSONObject jsonObj = null;
		String json =  getJsonElement( jsonTxtVar , keyTagName);
		try{
			jsonObj = new JSONObject(json);
		}catch (JSONException e){
			throw new AtomExecutionException("Not a valid JSON object. Exception :"+e.getMessage());
		}
		try{
			obj_keys = jsonObj.keys();
		}catch (Exception e){
			throw new AtomExecutionException("Error while retrieving object keys. Exception :"+e.getMessage());
		}
		int pos = 0;
		// A non-numeric index throws NumberFormatException directly instead of
		// AtomExecutionException.
		Integer index =  Integer.parseInt( index_value );
		// Positions outside 1 to the key count are rejected; the loop below counts pos from 1, so a
		// match needs an index in that same 1-based range.
		if(jsonObj.length() < index || index < 1){
			throw new AtomExecutionException("Invalid key index. Index Range : 1 to "+jsonObj.length());
		}
		while( obj_keys.hasNext() ){
			pos++;
			String key_name = obj_keys.next().toString();
			String values = jsonObj.getString( key_name );
			if(pos == index){
				ZugLib.alterContextVar( contextvar , values);
				break;
			}
		}
	}
	
	/**
	 * Utility function to get array length
	 * @param jsonTxtVar
	 * @param keyTagName
	 * @param contextvar
	 * @throws Exception
	 */
	public void getArrayLength(String jsonTxtVar , String keyTagName,String contextvar) throws Exception {
		// Stores the element count as a decimal string, for example "3" for [1,2,3]; anything that
		// does not parse as a JSON array, including an object, fails with the node text in the
		// message.
		ZuozUtility.validateContextVar( contextvar );
		String json =  getJsonElement( jsonTxtVar , keyTagName);
		try{
			JSONArray jsonArr = new JSONArray(json);
			ZugLib.alterContextVar( contextvar , jsonArr.length()+"");
		}
		catch (Exception e){
			throw new AtomExecutionException("The target is not a json array element "+json+"\nException :"+e.getMessage());
		}
	}
	
	
	/**
	 * Reads the whole document text directly instead of going through a path, parses it with
	 * json-lib and serializes it to XML; every failure is rewrapped with its message only.
	 */
	public void convertJSONtoXML(String jsonTxtVar , String contextvar)throws AtomExecutionException {

		ZuozUtility.validateContextVar( contextvar );
		ZuozUtility.validateContextVar( jsonTxtVar );
		try{
			String jsonData = ZugLib.getContextVar(jsonTxtVar);
			XMLSerializer serializer = new XMLSerializer();
			JSON json = JSONSerializer.toJSON(jsonData);
			// Type hints are switched off, so json-lib adds no type attributes to the generated
			// elements.
			serializer.setTypeHintsEnabled(false);
			String xml = serializer.write(json);
			ZugLib.alterContextVar(contextvar, xml );
		}
		catch(Exception e)
		{
			throw new AtomExecutionException(e.getMessage());
		}
	}
		
	
	/**
	 * list names a context variable holding comma-separated key:value fragments, and each one must
	 * appear literally in the node's text. The first missing fragment sets the output variable to
	 * a failure text and throws a plain Exception; if every fragment is found, the success text is
	 * stored.
	 */
	public void matchForElements(String jsonTxtVar,String keyTagName, String list, String contextvar) throws Exception, AtomExecutionException {
		
		ZuozUtility.validateContextVar( contextvar );
		JSONObject jsonObj = null;
		String json =  getJsonElement( jsonTxtVar , keyTagName);
		try{
			jsonObj = new JSONObject(json);
		}catch (JSONException e){
			throw new AtomExecutionException("Not a valid JSON object. Exception :"+e.getMessage());
		}
		
		// Reserializing through org.json gives compact text without spaces, so fragments must be
		// written the same way, with the key in quotes and no space, e.g. "id":7.
		String jsonData = jsonObj.toString();
		String cvList = ZugLib.getContextVar(list);
		// Because the list is split on every comma, a fragment cannot itself contain a comma, as
		// an array or object value with several members would.
		String[] str = cvList.split(",");
		for(int i=0;i<str.length;i++)
    	{
    		
    		String ele = formatString(str[i]);
    		
    		if(jsonData.indexOf(ele) < 0)
    		{
    			ZugLib.alterContextVar( contextvar , "values does not match");
    			throw new Exception("Could not find a match for"+str[i]);
    		}
    	}
		ZugLib.alterContextVar( contextvar , "values matched");
	}

	/**
	 * Normalizes a "key:value" pair so that a number with a zero fraction
	 * (e.g. 10.0) is written without it, as it appears in the JSON text.
	 */
	private static String formatString(String ele) {
		
		// Each fragment needs at least one colon, otherwise str[1] does not exist.
		String[] str = ele.split(":");
		
		// Quoted strings, arrays and objects are compared verbatim; only bare values such as
		// numbers are normalized.
		if(str[1].startsWith("\"") || str[1].startsWith("[") || str[1].startsWith("{"))
		{
			return ele;
		}
		else
		{	
			String number = str[1];
			int n = number.indexOf(".");
			
			if(n > -1)
			{
				// The fraction is parsed including its dot: "10.0" gives ".0", which is 0, so the
				// pair becomes key:10, while "10.5" gives ".5" and stays unchanged.
				double num = Double.parseDouble(number.substring(n));
				if(num==0)
				{
					number = number.substring(0, n);
					ele = str[0]+":"+number;
				}
			}
			
			return ele;
		}
	}
	
	/**
	 * Works like matchForElements but searches the text exactly as getJsonElement returns it, does
	 * not require an object and stores no status; the first missing fragment throws
	 * AtomExecutionException.
	 */
	public void matchElementsByIndex(String jsonTxtVar,String keyTagName, String list, String index) throws Exception, AtomExecutionException 
	{
		String json =  getJsonElement( jsonTxtVar , keyTagName);
		String cvList = ZugLib.getContextVar(list);

		String[] str = cvList.split(",");
		for(int i=0;i<str.length;i++)
    	{
    		
    		String ele = formatString(str[i]);
    		
    		if(json.indexOf(ele) < 0)
    		{
    			throw new AtomExecutionException("Could not find a match for"+str[i]);
    		}
    	}

		
	}

	
	/**
	 * jsonToMatch names a context variable; its text and the resolved node are both parsed into
	 * Jackson trees for comparison.
	 */
	public void matchObject(String jsonTxtVar,String keyTagName,String jsonToMatch) throws Exception, AtomExecutionException{
		
		jsonToMatch = ZugLib.getContextVar(jsonToMatch);
		
		String orgJson = getJsonElement( jsonTxtVar , keyTagName);
		JsonNode tree1,tree2;
		try{
			ObjectMapper mapper = new ObjectMapper();
			JsonFactory factory = mapper.getFactory();
			JsonParser jsonInput1 = factory.createParser(orgJson);
			JsonParser jsonInput2 = factory.createParser(jsonToMatch);
			tree1 = mapper.readTree(jsonInput1); 
			tree2 = mapper.readTree(jsonInput2);
			
		}catch(Exception e){
			throw new AtomExecutionException("Error while parsing json. Exception : "+e.getMessage());
		}

		// JsonNode equality is deep: object member order is ignored, but array order, values and
		// numeric node types must agree, so 1 and 1.0 differ. A mismatch throws, and a match
		// returns without storing anything.
		if(!tree1.equals(tree2))
		{
			throw new AtomExecutionException("Objects do not match.");
		
		}
		
	}
	
	
		
		/**
         *
         * Utility function to parse array and return JSONObject or JSONArray
         * which can be further parsed.
         * @param obj    Any (JSONOBject or JSONArray) json Object.
         * @param val    Key tag to be returned. If key points to an Array, key should be suffixed with array position separated by []
         * @return Object to be casted to json type before use.
         * @throws AtomExecutionException
         * 
         */
        public Object parse(Object obj , String val) throws AtomExecutionException{

            // Returns the child container named by val inside obj, never a scalar. "name[i]"
            // selects element i of the array under name, and a lone "[i]" indexes the current
            // array. For example, on {"first":[{"x":1},{"y":2}]} the segment "first[1]" splits
            // into val "first" and key "1" and returns {"y":2}.
            JSONObject json_obj = null;
            JSONArray json_arr = null;

            String key = null;
            String copy_val = val;
            Boolean isArray = false;
            // The split is made at the last '[', so "a[1][2]" yields val "a[1]" and key "2".
            if(val.endsWith("]")){
            	String temp = val;
                val = val.substring(0 , val.length() -1);
                int pos = val.lastIndexOf("[");
                key = val.substring( pos+1 , val.length());
                val = val.substring(0,pos);
                try{
                	@SuppressWarnings("unused")
					Integer num = Integer.parseInt(key);
                } 
                catch (NumberFormatException e) 
                {
                	// When the bracket content is not a number, the whole segment is restored as
                	// the lookup name, while key keeps that content.
                	val = temp;
                }

                // A segment that is only an index, such as "[2]", becomes val "2" with no key, so
                // the array branch below uses it directly.
                if(val.length()==0 && key.length() > 0)
                {
                	val = key;
                	key = null;
                }

            }
            // The exact class name is compared, so only org.json's JSONObject and JSONArray are
            // navigated; any other object is returned unchanged.
            if(obj.getClass().toString().equals("class org.json.JSONObject")){
                json_obj = (JSONObject) obj;

                try{
                    // An array is tried first and then an object, and a scalar or missing value
                    // raises the error below; isArray is set only when an index followed the name.
                    obj = json_obj.getJSONArray( val );
                    if(key != null) {isArray = true;}
                }
                catch (JSONException e){

                    try{
                        obj = json_obj.getJSONObject( val );
                    }
                    catch (JSONException e1){
                        throw new AtomExecutionException("Sub JSON type not supported. Value for KEY '" + copy_val + "' for JSON '" + obj +"' is neither a JSON array or JSON object. \nException:" + e1.getMessage());
                    }
                }
            } 
            else 
            if(obj.getClass().toString().equals("class org.json.JSONArray"))
            {
                json_arr = (JSONArray) obj;
                // Inside an array, val must be an integer, and a non-numeric one throws
                // NumberFormatException unwrapped.
                int i = Integer.parseInt( val );
                int length = json_arr.length();
                // An index equal to the length passes this check, then fails in both getters and
                // produces the 'Sub JSON type' error.
                if(length < i){
                    throw new AtomExecutionException("Exception for key : " + copy_val + "\nArray index out of bound. Array length : " + json_arr.length() + ".  Index received : " + i);
                }
                try{
                    obj =  json_arr.getJSONArray(  i );
                    if(key != null) {isArray = true;}
                }
                catch(JSONException e){
                    try{
                        obj = json_arr.getJSONObject( i );
                    }
                    catch(JSONException e1){
                        throw new AtomExecutionException("Sub JSON type not supported. Value for KEY '" + copy_val + "' for JSON '" + obj +"' is neither a JSON array or JSON object. \nException:" + e1.getMessage());
                    }
                }
            }

            // This is the second step for "name[i]": it indexes into the array just fetched, again
            // preferring a nested array over an object.
            if(isArray){
                json_arr = (JSONArray)  obj ;
                int index = -1;
                try{
                    index = Integer.parseInt( key );
                }catch (NumberFormatException w){
                    throw new AtomExecutionException("Exception for key : " + copy_val + "\nArray index must be an integer value. Index :" + key);
                }
                if(json_arr.length() < index ){
                    throw new AtomExecutionException("Exception for key : " + copy_val + "\nArray index out of bound. Array length : " + json_arr.length() + ".  Index received : " + index);
                }
                try{
                    obj =  json_arr.getJSONArray(  index );
                }
                catch (JSONException f){
                    try{
                        obj = json_arr.getJSONObject( index );
                    }catch(Exception e){
                        throw new AtomExecutionException("Error while navigating to the sub json array. KEY  = "+copy_val+" . Exception : "+e.getMessage());
                    }
                }catch( Exception m ){
                    throw new AtomExecutionException("Error while navigating to the sub json array. KEY  = "+copy_val+" . Exception : "+m.getMessage());
                }
            }
            return obj;
        }
	
	
	/**
	 * adds a key,value pair to an existing json string. Sequence to be followed to update a json
	 * is 
	 * 1. Specify the key to be added in ascending order (specify the node name as '#' separated like parsing) 
	 * to update the object.
	 * 
	 * Examples
	 * 
	 * {"first":{"second":"test of getKeyValueByKey"}}
	 * To Add a node "second":"1000"
	 * specify ascending order as
	 * first#second
	 * and specify the value as above
	 * call -> addObject("context var holding json string","first#second","1000","contextVar to save final Json string");
	 *
	 * 
	 * To update an array of object at a specified index {"first":[{"sample":"test of alter context var"}]}
	 * the keyTagName should specify the array as a target hierarchy (last hierarchy).
	 * specify ascending order as
	 * first#[0]
	 * specify index value to be updated along with []
	 * call -> addObject("context var holding json string","first#[0]","{"test":2000}","contextVar to save final Json string");
     *
	 * 
	 * @param jsonTxtVar
	 * @param keyTagName
	 * @param key
	 * @param value
	 * @param contextvar
	 * @throws Exception
	 * @throws AtomExecutionException 
	 */
	public void addObject(String jsonTxtVar,String keyTagName,String key,String value,String contextvar) throws Exception, AtomExecutionException{
		// Joins with '.', so "first" and "second" become "first.second", and then delegates to the
		// four-argument form.
		addObject(jsonTxtVar,keyTagName+"."+key,value,contextvar);
	}
	 
	
	/**
	 * 
	 * @param jsonTxtVar  Json string variable
	 * @param keyTagName  Hierarchy to update. # separates the element hierarchy. Specify search nodes from ascending order
	 * @param value       String (json Object to be added as a value) to be inserted/updated in a json object
	 * @param contextvar  Name of the context var to save the updated object
	 * @throws Exception
	 * @throws AtomExecutionException
	 */
	public void addObject(String jsonTxtVar,String keyTagName,String value,String contextvar) throws Exception, AtomExecutionException{
		
		// Both variable names are validated before anything is parsed, and the document's root
		// must be a JSON object or a JSON array.
		ZuozUtility.validateContextVar(contextvar);
		ZuozUtility.validateContextVar(jsonTxtVar);
		String jsonTxt = ZugLib.getContextVar(jsonTxtVar);
		
		String key = null;
		
		Object any_obj = null;	//Since we cant be clear on jsonObject or jsonArray
		Object copy_any_obj = null;	//Since we cant be clear on jsonObject or jsonArray

		JSONObject json_obj = null;
		JSONObject copy_json_obj = null;

		JSONArray json_arr = null;
		JSONArray copy_json_arr = null;
		
		//Determining if the target JSON object is an JSON Array or a JSON object.
		try{						
			json_obj =  new JSONObject(jsonTxt);
			any_obj = json_obj;
			copy_json_obj = json_obj;
		}
		catch( JSONException e ){
			try{
				json_arr = new JSONArray(jsonTxt);
				any_obj = json_arr;
				copy_json_arr = json_arr;
			}catch(JSONException f){
				throw new AtomExecutionException("Object type not supported. Supported JSON types to be modified are JSON object and JSON array.\nException"+e.getMessage());
			}
		}
		//keeping a reference to the root, which reflects the updates below.
		copy_any_obj = any_obj;
	
		/**
		 * Standardize the search query format
		 */
		keyTagName = keyTagName.trim();
		// Leading '$#', '$.' or '$' are stripped in turn, so "$#first#second", "$.first.second"
		// and "first#second" all become "first.second".
		if(keyTagName.startsWith("$#")){
			keyTagName = keyTagName.substring(2,keyTagName.length());
		}
		if(keyTagName.startsWith("$.")){
			keyTagName = keyTagName.substring(2,keyTagName.length());
		}
		if(keyTagName.startsWith("$")){
			keyTagName = keyTagName.substring(1,keyTagName.length());
		}
		
		keyTagName = keyTagName.replaceAll("#", ".");
		
		int elementQuery_length =-1;
		
		// Because the path is split on '.', a key that itself contains a dot cannot be addressed.
		String[] elementQuery = keyTagName.split("\\.");
		elementQuery_length = elementQuery.length;
		String final_element = elementQuery[elementQuery.length-1];
		
		boolean is_key = false;
		
		/**
		 * Validating if the target element is a key or an array index.
		 */
		if( final_element.endsWith("]") ){
			// A numeric index changes where navigation ends. "first#[0]" stops at first and writes
			// element 0 of that array. "first#items[2]" rewrites the last segment to items, walks
			// first and then items, and writes element 2.
			String temp_final_element = final_element.substring(0, final_element.length()-1);
			temp_final_element =  temp_final_element.trim();
			int first = temp_final_element.lastIndexOf("[");
			if(first != -1){
				String arr_index = temp_final_element.substring( first+1 , temp_final_element.length() );
				String final_key = temp_final_element.substring( 0 , first );
				try{
					Integer.parseInt( arr_index );
					key = arr_index;
					if(temp_final_element.startsWith("[")){
						elementQuery_length = elementQuery.length-1;
					}
					else{
						elementQuery[elementQuery_length-1] = final_key;
						elementQuery_length = elementQuery.length;
					}
					
				}catch(NumberFormatException e){
					// A non-numeric bracket, as in "tag[x]", is treated as a plain key with its
					// brackets kept.
					is_key = true;
				}
			}else{
				is_key = true;
			}
		}else{
			is_key = true;	
		}
		
		if(is_key){
			key = final_element;
			/**
			 * The last element is the key to be set; navigation stops at its parent.
			 */
			elementQuery_length = elementQuery.length-1;
			key = elementQuery[elementQuery.length-1];
		}
		
		/**
		 * Parsing the search query to the target element  that needs to be modified.
		 */
		if(elementQuery_length > 0 && !elementQuery[0].isEmpty()){
			// Navigation is skipped when there is no parent segment, so keyTagName "name" writes
			// straight into the root; parse returns the child container held by its parent, so
			// writes below land inside the root document.
			for(int i =0;i<elementQuery_length;i++){
				any_obj = parse( any_obj , elementQuery[i] );
			}
		}
		
		//now any_obj should be pointing to the exact node where the key value pair to be updated.
		
		Object val = value;
		
		/**
		 * validating if the value passed is a string or a JSON Object.
		 */
		if(value.contains("\"")){
			// Only values containing a double quote are tried as JSON, array first and then
			// object. Otherwise, or if both parses fail, the value is stored as a plain string, so
			// "1000" becomes the string "1000" and not a number.
			try{
				val = new JSONArray(value);
			}catch(JSONException e){
				try{
					val = new JSONObject(value);
				}catch(JSONException f){
					
				}
			}
		}
		
		/**
		 * Modifying the node with user specified key.
		 */
		if(any_obj.getClass().toString().equals("class org.json.JSONObject")){
			// put on an object adds the key, or replaces the value if the key already exists.
			try{
				json_obj = (JSONObject) any_obj;
				json_obj.put(key, val);
			}catch(Exception e){
				throw new  AtomExecutionException("Error while updating object. Object received : "+json_obj.toString()+"\nException : "+e.getMessage());
			}
		}
		else if(any_obj.getClass().toString().equals("class org.json.JSONArray")){
			json_arr = (JSONArray)any_obj;
			int pos = -1;
			try{
				// Array targets need a numeric key; pos equal to the length passes the check, and
				// org.json's put(index, value) then appends.
				pos = Integer.parseInt( key );
			}catch (NumberFormatException e){
				throw new AtomExecutionException("Invalid array index. Array index can only be number. Index received : "+key);
			}
			if( json_arr.length() < pos ){
				throw new AtomExecutionException("Array index out of bound. Array length : " + json_arr.length() + ".  Index received : " + pos );
			}
			json_arr.put( pos , val );

		}else{
			throw new AtomExecutionException("Object to be modified is neither an JSONObject or a JSONArray. Class Type Received : "+any_obj.getClass().toString());
		}
		try{
			// The whole root, not just the changed node, is serialized into the output variable.
			ZugLib.alterContextVar( contextvar , copy_any_obj.toString() );
		}catch(NullPointerException e){
			throw new AtomExecutionException("Copy of the actual JSON string is null.");
		}
	}
	
		
}
