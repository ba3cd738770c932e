/*
 * Drives real and headless browsers for test steps that are called by method name with string
 * arguments: opening browsers, finding and using page elements, handling alerts, windows, frames
 * and tables, matching images on screen, and taking screenshots. A browser session is known by its
 * window handle string, which initialize stores in a context variable and uses as the key of the
 * static maps that lead back to the owning WebDriver. Child windows found later are listed under
 * their root handle. Frames are addressed by appending '^' and frame identifiers to a handle. Most
 * actions resolve the handle through getWebDriverObject, which switches to that window and frames
 * and waits for the page to settle, then use getElement to pick the first match that is displayed
 * and enabled. A shutdown hook quits every driver that is still known, unless debug was called.
 */
package com.zalvonex.zuoz.inprocess.zbrowser;

import com.zalvonex.zug.api.AtomExecutor;
import com.zalvonex.zug.api.ZugLib;
import com.zalvonex.zug.exceptions.AtomExecutionException;
import com.zalvonex.zug.exceptions.AtomNotFoundException;
import com.zalvonex.zuoz.inprocess.dispatch.Dispatcher;
import com.zalvonex.zuoz.inprocess.utils.ZuozUtility;
import com.gargoylesoftware.htmlunit.AjaxController;
import com.gargoylesoftware.htmlunit.ThreadedRefreshHandler;
import com.gargoylesoftware.htmlunit.WebClient;
import com.google.common.base.Function;
import com.opera.core.systems.OperaDriver;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.xpath.XPathAPI;
import org.openqa.selenium.Alert;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.NoAlertPresentException;
import org.openqa.selenium.NoSuchFrameException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Platform;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.UnhandledAlertException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.firefox.FirefoxProfile;
import org.openqa.selenium.firefox.internal.ProfilesIni;
import org.openqa.selenium.htmlunit.HtmlUnitDriver;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.interactions.MoveTargetOutOfBoundsException;
import org.openqa.selenium.phantomjs.PhantomJSDriver;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.support.ui.Select;
import org.sikuli.webdriver.ImageElement;
import org.sikuli.webdriver.SikuliChromeDriver;
import org.sikuli.webdriver.SikuliFirefoxDriver;
import org.sikuli.webdriver.SikuliIEDriver;
import org.sikuli.webdriver.SikuliWebDriver;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Extends the dispatcher so each public method can be called by name with string inputs. All
 * registries and settings (implicit handle, Firefox profile, proxy, timeouts, debug flag) are
 * static, so a value set through one instance is seen by every other instance in the JVM.
 */
public class BrowserOperation extends Dispatcher implements AtomExecutor
{
	// to keep a track of the closed elements and quit them in the end
	protected static ArrayList<WebDriver> closedbrowsers = new ArrayList<WebDriver>();

	// to keep all the open driver objects with the corresponding window handle as key
	protected static Map<String,WebDriver> wdrivermap = Collections.synchronizedMap(new HashMap<String,WebDriver>());

	// to keep parent (master) driver handles and its children( newly opened driver window handles)
	protected static Map<String,ArrayList<String> > wdriver_children = Collections.synchronizedMap(new HashMap<String,ArrayList<String>>());

	protected static Map<String,String> wdriver_frame = Collections.synchronizedMap(new HashMap<String,String>());
	
	// default value of browser handle
	private static String browser_handle = null;
	/**
	 * Name of a profile from the local Firefox profiles.ini. When it is non-null, initialize
	 * builds the Firefox driver from that profile. Because it is static it applies to every later
	 * Firefox launch until unsetFirefoxProfile clears it.
	 */
	private static String firefox_profile = null;


	// to separate the browser handle 
	private static String frame_separator = "^";

	// debug mode, used in case of debugging
	private static boolean debug = false;

	/**
	 * Platform path separator, used to build the paths of driver executables and of screenshot
	 * files.
	 */
	private static String separator = System.getProperty("file.separator");

	/**
	 * Read once per instance. initialize uses it to choose the dependencies subfolder (Windows,
	 * Mac or Linux) where it looks for driver executables.
	 */
	private Platform current_platform = Platform.getCurrent();

	// to check for proxy settings
	static boolean proxy = false;
	/**
	 * Raw host:port text taken from setBrowserOptions. It was already checked there to split into
	 * exactly two parts, and initialize depends on that when it applies the proxy to HtmlUnit
	 * browsers.
	 */
	static String proxy_settings=null;

	// time to wait between two page source checks
	private static int average_waiting_time = 500;

	// default value of different timeouts
	static int default_setScriptTimeout = 120;
	static int default_implicitlyWait = 120;
	static int default_pageLoadTimeout = 120;
	/**
	 * Incremented before each screenshot, so files are named capture1.png, capture2.png and so on.
	 * Because it is static, the numbering continues across instances and across browsers within
	 * one run.
	 */
	static int imageCounter = 0;
	
	// locations of the driver executables
	File chromeDriver_location = null;
	/**
	 * Set by initialize from the configured ZBrowser directory. On Mac and Linux only the Chrome
	 * path is assigned, so on a new instance the IE and PhantomJS locations stay null there.
	 */
	File ieDriverServer_location = null;
	File phantomDriverServer_location = null;
	

	// to close all browsers if execution breaks due to exception
	static
	{
		try{
			// The hook runs once when the JVM exits, whether the run ended normally or through an
			// uncaught failure. It first quits every driver still registered in wdrivermap, then
			// every driver recorded by the close methods.
			Runtime.getRuntime().addShutdownHook(new Thread()
			{
				public void run()
				{
					// debug is static and set by debug(); after a single call, no browser is quit
					// at exit.
					if( ! debug)	// close only if debug is not set 
					{
						// Walks the live key set of the synchronized map. Each quit is wrapped in
						// its own try, so one driver that fails to quit does not stop the rest.
						Set<String> handles = wdrivermap.keySet();
						Iterator<String> it = handles.iterator();
						while(it.hasNext())
						{
							try
							{
								String handle = it.next();
								WebDriver driver = wdrivermap.get(handle);
								driver.quit();
							}
							catch(Exception e)
							{
							}
						}
						// A driver can be both here and in wdrivermap (closeBrowserByTitle records
						// the shared driver after closing one popup), so a second quit may throw.
						// Such exceptions are ignored.
						for(WebDriver browser: closedbrowsers)
						{
							try
							{
								browser.quit();
							}
							catch(Exception e)
							{
							}
						}
					}
				}
			});
		}
		catch(Exception e)
		{
		}
	}


	/**
	 * Runs the named method through the parent dispatcher. If any method other than takesnapshot
	 * fails with AtomExecutionException, it tries to save a screenshot of the window named by the
	 * first input and then rethrows the original exception. When takesnapshot itself fails, its
	 * exception is rethrown without a further screenshot.
	 */
	public void dispatch (String method_name, ArrayList<String> inputs )
			throws AtomExecutionException,
			AtomNotFoundException
	{
		try
		{
			super.dispatch(method_name, inputs);
		}
		catch(AtomExecutionException e)
		{
			if( ! method_name.equalsIgnoreCase("takesnapshot"))
			{
				try
				{
					// The first input is taken as the window handle, which is true for most atoms
					// here. For atoms whose first input is something else, the lookup fails and
					// only a warning is printed.
					takeSnapShot(inputs.get(0));
				}
				catch(Exception ex)
				{
					System.out.println("WARN:Exception while talking the screen shot of the browser "+ex.getMessage());
				}
				// The original exception is rethrown unchanged, so a screenshot problem never
				// hides the real failure.
				throw e;
			}
			throw e;
		}
	}


	// To set the average waiting time
	public void setAverageWaitingTime(String time)throws AtomExecutionException, AtomNotFoundException 
	{
		// Sets the number of milliseconds slept between the two page-source samples in
		// waitForStability. Text that is not a number throws NumberFormatException, and that
		// exception is not wrapped here.
		average_waiting_time = Integer.parseInt(time);
	}


	public void PrintMessage(Object obj)
	{
		System.out.println(obj);
	}

	/* Function to get Web Driver object.
	 * Parameter: Window Handle
	 * Return : Frame (Web Driver object)
	 */
	protected synchronized WebDriver getWebDriverObject(String window_handle) throws AtomExecutionException,Exception
	{
		// Resolves the handle in this order: split off any frame path after the first '^', look up
		// the window part as a root key, otherwise search every child list, then switch the driver
		// to that window, wait for the page source to settle, and enter the frames from left to
		// right. Example: 'abc^main^2' switches to window abc, then to frame 'main', then to frame
		// index 2 if '2' is not a frame name or id. The method is synchronized on this instance
		// only.
		Boolean found_obj = false;
		WebDriver reqdobj = null;
		WebDriver returnobj = null;
		String msg = "";
		String frame = null;
		String[] frames = null;
		boolean isframe = false;

		// An empty handle fails here before any lookup. A null handle throws NullPointerException
		// from isEmpty, which is what happens when a no-handle overload runs before any implicit
		// browser was opened.
		if(window_handle.isEmpty() )
			throw new AtomExecutionException("Empty Window Handle.");


		if(window_handle.contains(frame_separator))
		{
			int pos = window_handle.indexOf(frame_separator);
			// A separator at the very start or end would leave an empty window or frame part, so
			// handles such as '^f' or 'abc^' are rejected.
			if(pos<=0 || pos >=window_handle.length()-1)
				throw new AtomExecutionException("Error while parsing window handle. Handle = "+window_handle);

			isframe = true;
			frame = window_handle.substring(pos+1,window_handle.length());
			window_handle = window_handle.substring(0, pos);
			// frame holds everything after the first separator, which is then split into an
			// ordered frame path. For example, 'a^b^c' gives window 'a' and frames 'b' then 'c'.
			frames = frame.split("\\^");
		}

		// Root handles are checked first and must match the stored key exactly. Braces are only
		// stripped in the child search below.
		if(wdrivermap.containsKey(window_handle))
		{
			reqdobj= wdrivermap.get(window_handle);
		}
		else
		{
			Set<String> keyset = wdriver_children.keySet();
			Iterator<String> it = keyset.iterator();
			while(it.hasNext() )
			{
				String key = it.next();
				ArrayList<String> objArr = wdriver_children.get(key);
				// Child handles are stored without braces by putWindowHandle, so braces are
				// removed before comparing. The removal sits inside the loop, but it only takes
				// effect once because the braces are then gone.
				if(window_handle.startsWith("{") && window_handle.endsWith("}"))
					window_handle = window_handle.substring(1, window_handle.length()-1);

				// The loop does not stop at a match, so if a handle appears in several child
				// lists, the last root iterated wins.
				if(objArr.contains(window_handle))
				{
					found_obj =true;
					reqdobj = wdrivermap.get(key);
				}
			}

			// An unknown handle fails here, before any browser call is made.
			if( ! found_obj)
			{
				msg = "Handle not found in Hash Lists";
				ZugLib.log("info", "Message:: " + msg);
				throw new AtomExecutionException(msg);
			}
		}

		try
		{
			// This is to correct the window handle for firefox driver
			if (reqdobj.getClass().getName().equalsIgnoreCase("org.sikuli.webdriver.SikuliFirefoxDriver"))
			{

				window_handle = "{" + window_handle + "}";
			}
			// The switch runs on every call because all windows of one root share a driver, and
			// that driver stays on whichever window or frame the previous call left it in.
			returnobj = reqdobj.switchTo().window(window_handle);	// switch to the window and return 
			// Blocks until two page-source samples taken average_waiting_time apart are equal, so
			// every action that uses this lookup starts on a page that has stopped changing, or
			// until pageLoadTimeout has passed on a page that never stops.
			waitForStability(returnobj);
			if(isframe)
			{
				// For each identifier, frame lookup tries these in order: frame name or id,
				// numeric index, a frame element whose src contains the text, then an iframe whose
				// src contains it.
				for(int i=0;i<frames.length;i++)
				{
					try
					{
						returnobj=returnobj.switchTo().frame(frames[i]);
					}
					catch(NoSuchFrameException name)
					{
						try
						{
							// Reached only when the name or id lookup fails. A non-numeric
							// identifier throws NumberFormatException here and moves on to the src
							// searches.
							int index = Integer.parseInt(frames[i]);
							returnobj=returnobj.switchTo().frame(index);
						}
						catch(NumberFormatException num)
						{
							try
							{
								// The identifier is placed inside a single-quoted XPath literal as
								// it is, so it must not contain a single quote.
								returnobj=returnobj.switchTo().frame(returnobj.findElement(By.xpath("//frame[contains(@src,'"+ frames[i] +"')]")));
							}
							catch(Exception src)
							{
								try
								{
									// If this iframe lookup fails with anything other than
									// NoSuchFrameException (for example, no matching element), the
									// failure reaches the outer catch and comes back as an
									// AtomExecutionException.
									returnobj=returnobj.switchTo().frame(returnobj.findElement(By.xpath("//iframe[contains(@src,'"+ frames[i] +"')]")));
								}
								catch(NoSuchFrameException noif)
								{
									throw new AtomExecutionException("Cannot find frame element. Frame Identifier = " + frames[i]);
								}
							}
						}
						catch(NoSuchFrameException nf)
						{
							throw new AtomExecutionException("Cannot find frame element. Frame Index = " + frames[i]);
						}
					}
				}
			}
			// The returned object is the same driver, now pointed at the innermost frame. Callers
			// find elements relative to that frame.
			return returnobj;
		}
		catch(Exception e)
		{
			ZugLib.log("info", "Message:: " + msg);
			throw new AtomExecutionException(msg + ". Exception :: " + e.getMessage());
		}
	}

	/* Function to get Web Driver object.
	 * Parameter: Window Handle
	 * Return : Web Driver object
	 */
	protected synchronized WebDriver getWebDriverAlertObject(String window_handle) throws AtomExecutionException,Exception
	{
		// Resolves a handle to its driver the same way as the window part of getWebDriverObject,
		// but does not switch windows, enter frames or wait for the page to settle, so it can be
		// used while an alert is open. Frame suffixes are not parsed, so a handle that contains
		// '^' is reported as not found.
		Boolean found_obj = false;
		WebDriver reqdobj = null;
		String msg = "";

		if(window_handle.isEmpty() )
			throw new AtomExecutionException("Empty Window Handle");

		try
		{
			if(wdrivermap.containsKey(window_handle))
			{
				reqdobj = wdrivermap.get(window_handle);
				// This is to correct the window handle for firefox driver
				if (reqdobj.getClass().getName().equalsIgnoreCase("org.sikuli.webdriver.SikuliFirefoxDriver"))
				{
					window_handle = "{" + window_handle + "}";
				}
				msg = "Error while trying to switch Window (Handle found in First List). Window Handle::" + window_handle;
				return reqdobj;
			}
			else
			{
				Set<String> keyset = wdriver_children.keySet();
				Iterator<String> it = keyset.iterator();
				while(it.hasNext() )
				{
					String key = it.next();
					ArrayList<String> objArr = wdriver_children.get(key);

					if(window_handle.startsWith("{") && window_handle.endsWith("}"))
						window_handle = window_handle.substring(1, window_handle.length()-1);

					if(objArr.contains(window_handle))
					{
						found_obj =true;
						reqdobj = wdrivermap.get(key);
						// This is to correct the window handle for firefox driver
						if (reqdobj.getClass().getName().equalsIgnoreCase("org.sikuli.webdriver.SikuliFirefoxDriver"))
						{

							window_handle = "{" + window_handle + "}";
						}
						msg = "Error while trying to switch Window (Handle found in Second List). Window Handle::" + window_handle;
						return reqdobj;
					}
				}

				if( found_obj)
				{
					return reqdobj;
				}
				else
				{
					msg = "Handle not found in Hash Lists";
					ZugLib.log("info", "Message:: " + msg);
					throw new AtomExecutionException(msg);
				}
			}		
		}
		catch(Exception e)
		{
			ZugLib.log("info", "Message:: " + msg);
			throw new AtomExecutionException(msg + ". Exception :: " + e.getMessage());
		}
	}


	/**
	 * Registers new_handle as a child of the root key_handle so that later lookups of the child
	 * resolve to the root's driver. Braces are removed first to match how getWebDriverObject
	 * compares child handles. Adding a child that is already listed does nothing. An unknown root
	 * throws once the scan is finished.
	 */
	public synchronized void putWindowHandle(String key_handle, String new_handle) throws Exception, AtomExecutionException
	{
		if(new_handle.startsWith("{") && new_handle.endsWith("}"))
			new_handle = new_handle.substring(1, new_handle.length()-1);

		Set<String> keyset = wdriver_children.keySet();
		Boolean found_key = false;
		String msg = "";
		try
		{
			Iterator<String> it = keyset.iterator();
			while(it.hasNext())
			{
				String handle_string = it.next();
				if(handle_string.equals(key_handle))
				{
					found_key = true;
					ArrayList<String> objArr = wdriver_children.get(handle_string);
					if(! objArr.contains(new_handle))
					{
						msg = "Error while adding new handle to Hash List. Key Handle::" + key_handle;
						objArr.add(new_handle);
						// The list was changed in place, so this put stores the same list object
						// again.
						wdriver_children.put(handle_string, objArr);
					}
				}
			}
		}
		catch(Exception e)
		{
			ZugLib.log("info", "Message:: " + msg + " Exception:: " + e.getMessage());
			throw new AtomExecutionException(msg + ". Exception :: " + e.getMessage());
		}

		if(! found_key)
		{
			msg = "Key Handle not found in Hash List. Key Handle::" + key_handle;
			ZugLib.log("info", "Message:: " + msg);
			throw new AtomExecutionException(msg);
		}

	}



	/**
	 * Parses options such as '[proxy=host:8080,pageLoadTimeout=60]' into static settings that
	 * affect later initialize calls in the same run. Keys are trimmed and compared without regard
	 * to case. Values are not trimmed, so ' 60' fails to parse. An unknown key or a missing '='
	 * stops parsing, and options earlier in the same string stay applied.
	 */
	public void setBrowserOptions(String options) throws Exception,AtomExecutionException
	{
		// options are sent as a comma separated list of key=value pairs
		String[] option_arr = removeBrackets(options).split(",");

		for(String option : option_arr)
		{
			String[] key_val = option.split("=");
			// A value that itself contains '=' splits into three parts and is rejected as well.
			if( key_val.length != 2)
				throw new AtomExecutionException("Key value set missing! Option = " + key_val.toString());

			if(key_val[0].trim().equalsIgnoreCase("proxy"))
			{
				proxy = true;
				proxy_settings = key_val[1];
				// make sure that we have host and port
				String[] host_port = proxy_settings.split(":");
				if(host_port.length != 2)
					throw new AtomExecutionException("Proxy settings should have colon seperated value of host and port. Value received = " + proxy_settings);
			}
			else if(key_val[0].trim().equalsIgnoreCase("pageLoadTimeout"))
			{
				try
				{
					default_pageLoadTimeout=Integer.parseInt(key_val[1]);
				}
				catch(NumberFormatException e)
				{
					throw new AtomExecutionException("Timeout must be a number in seconds. pageLoadTimeout = " + key_val[1]);
				}
			}
			else if(key_val[0].trim().equalsIgnoreCase("setScriptTimeout"))
			{
				try
				{
					default_setScriptTimeout=Integer.parseInt(key_val[1]);
				}
				catch(NumberFormatException e)
				{
					throw new AtomExecutionException("Timeout must be a number in seconds. setScriptTimeout = " + key_val[1]);
				}
			}
			else if(key_val[0].trim().equalsIgnoreCase("implicitlyWait"))
			{
				try
				{
					default_implicitlyWait=Integer.parseInt(key_val[1]);
				}
				catch(NumberFormatException e)
				{
					throw new AtomExecutionException("Timeout must be a number in seconds. implicitlyWait = " + key_val[1]);
				}
			}
			else
			{
				throw new AtomExecutionException("Invalid option : " + key_val[0] + ". Please refer Zuoz ref. guide");
			}
		}
	}

	/**
	 * Reads ZugINI.xml from the working directory and returns the directory configured for the
	 * ZBrowser package; initialize uses it as the base folder for driver executables. Two layouts
	 * are accepted: packages listed under a file-path element that has a dir attribute, or a
	 * file-path child inside the ZBrowser package element. If the first layout is present but has
	 * no ZBrowser entry, an empty string is returned.
	 */
	public String  getZuozInprocessPath() throws Exception,AtomExecutionException
	{
		StringBuilder file_content = new StringBuilder();
		String path = "";
		// parse through file
		File file;
		Document document;
try 
{

	file = new File("ZugINI.xml");
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	// do not resolve external entities
	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	factory.setExpandEntityReferences(false);
	document = factory.newDocumentBuilder().parse(file);
}
catch(Exception e)
{
	throw new AtomExecutionException("ZugINI.xml file not found inside ZUG directory. Exception :" + e.getMessage());
}
		// get string from file
		Scanner scan_file = new Scanner(file);
		while(scan_file.hasNextLine())
			file_content.append(scan_file.nextLine().trim());
		scan_file.close();


		try
		{
			Node elem = null;
			NodeList nodelist = null;

			// we try to find element with tag-name 'inprocesspackages'
			nodelist = XPathAPI.selectNodeList(document, "//root//inprocesspackages//file-path//inprocesspackage");
			if(nodelist.getLength() >0) // packages listed under a file-path element
			{
				for(int i=0;i<nodelist.getLength();i++)
				{
					Node node = nodelist.item(i);
					// find inprocesspackage with ZBrowser as its name and get the directory of its parent
					if(node.getAttributes().getNamedItem("name").getNodeValue().equalsIgnoreCase("ZBrowser"))
					{
						// The loop does not stop at a match, so when there are several ZBrowser
						// entries, the last one in document order decides the path.
						path = node.getParentNode().getAttributes().getNamedItem("dir").getNodeValue();
					}
				}

			}
			else // file-path element inside the package element
			{
				// If no such node exists, selectSingleNode returns null and getTextContent throws.
				// The catch reports that as an XML parse error.
				elem = XPathAPI.selectSingleNode(document, "//root//inprocesspackages//inprocesspackage[@name=\"ZBrowser\"]//file-path");
				path = elem.getTextContent();
			}

			return path;
		}
		catch(Exception e)
		{
			throw new AtomExecutionException("Error while parsing xml file! Exception : " + e.getMessage());
		}
	}

	// This function is called when the user does not pass any context var to store the value of brwoser handle
	// this is called internally
	public void initialize(String browser) throws Exception,AtomExecutionException
	{
		// Only one implicit browser is allowed at a time. Its handle is copied from the
		// 'browser_handle' context variable into the static field, and every no-handle overload
		// acts on it until unSetBrowserHandle clears it.
		if(browser_handle == null)
		{
			initialize("browser_handle", browser);
			browser_handle = ZugLib.getContextVar("browser_handle");
		}
		else
		{
			throw new AtomExecutionException("Error Message:: Cannot open multiple browsers without specifying window handle");
		}
	}

	/**
	 * 'normal' mode keeps the browser's default window size; only 'maximize' changes it.
	 */
	public void initialize(String contextvariable, String browser) throws AtomExecutionException, Exception
	{
		initialize(contextvariable, browser, "normal");
	}

	/**
	 * Creates one browser session, stores its window handle in the given context variable, and
	 * registers it as a root with an empty child list. Driver executables are checked first under
	 * <ZBrowser dir>/dependencies/<OS>, so a missing executable fails even when a different
	 * browser was requested; on Windows, for example, a missing phantomjs.exe also blocks opening
	 * Firefox. Browser names are compared without regard to case.
	 */
	public void initialize(String contextvariable,String browser,String mode) throws Exception,AtomExecutionException
	{
		ZuozUtility.validateContextVar(contextvariable);
		String WindowHandle = "";
		String msg = "";
		
		// browserVersion fills static fields of ZuozUtility, which are read right after it, so
		// these reads depend on that call coming first.
		ZuozUtility.browserVersion(browser);
		String browserName = ZuozUtility.browser_name;
		String currentVersion = ZuozUtility.current_version;
		String supportedVersion = ZuozUtility.supported_version;
		
		msg = "Unsupported browser version : "+browserName+currentVersion + "\n It is compatible with " + supportedVersion;

		// get the location of the driver executables
		String path = getZuozInprocessPath();
		
		// Only the Windows branch checks the IE and PhantomJS executables. On other platforms
		// those File fields are left as they were.
		if (Platform.WINDOWS.is(current_platform)) 
		{
			
			chromeDriver_location = new File(path + separator + "dependencies" + separator+ "Windows" + separator + "chromedriver.exe");

			if( ! chromeDriver_location.exists())
				throw new AtomExecutionException("chromedriver.exe not found inside '" + path + separator + "dependencies" + separator + "Windows' ."
						+ "\nPlease download and copy chromedriver.exe inside this directory.");

			
			ieDriverServer_location = new File(path + separator + "dependencies" + separator+ "Windows" + separator + "IEDriverServer.exe");

			if( ! ieDriverServer_location.exists())
				throw new AtomExecutionException("IEDriverServer.exe not found inside '" + path + separator + "dependencies" + separator + "Windows' ."
						+ "\nPlease download and copy IEDriverServer.exe inside this directory.");
			
			phantomDriverServer_location = new File(path + separator + "dependencies" + separator+ "Windows" + separator + "phantomjs.exe");

			if( ! phantomDriverServer_location.exists())
				throw new AtomExecutionException("phantomjs.exe not found inside '" + path + separator + "dependencies" + separator + "Windows' ."
						+ "\nPlease download and copy phantomjs.exe inside this directory.");

		}
		else if (Platform.MAC.is(current_platform)) 
		{
			chromeDriver_location = new File(path + separator + "dependencies" + separator+ "Mac" + separator + "chromedriver");

			if( ! chromeDriver_location.exists())
				throw new AtomExecutionException("chromedriver not found inside '" + path + separator + "dependencies" + separator + "Mac' ."
						+ "\nPlease download and copy chromedriver inside this directory.");

		}
		else if (Platform.LINUX.is(current_platform)) 
		{
			chromeDriver_location = new File(path + separator + "dependencies" + separator+ "Linux" + separator + "chromedriver");

			if( ! chromeDriver_location.exists())
				throw new AtomExecutionException("chromedriver not found inside '" + path + separator + "dependencies" + separator + "Linux' ."
						+ "\nPlease download and copy chromedriver inside this directory.");

		} 

		// msg is updated before each step, so the wrapped exception names the step that failed,
		// for example 'Error while maximizing screen. Exception :: ...'.
		try{
			if(browser.equalsIgnoreCase("firefox"))
			{
				WebDriver firefoxdriver =null;
				msg = "Error while creating Firefox object";
				// Uses the profile named through setFirefoxProfile; otherwise the driver's
				// no-argument constructor is used.
				if(firefox_profile != null)
				{
					ProfilesIni allProfiles = new ProfilesIni();
					FirefoxProfile profile = allProfiles.getProfile(firefox_profile);
					firefoxdriver = new SikuliFirefoxDriver(profile);
				}
				else
				{
					firefoxdriver = new SikuliFirefoxDriver();
				}
				
				if(mode.equalsIgnoreCase("maximize"))
				{
					msg = "Error while maximizing screen";
					firefoxdriver.manage().window().maximize();
				}
				// Firefox handles can come wrapped in braces. They are stored without them, which
				// is why getWebDriverObject adds the braces back for SikuliFirefoxDriver before
				// switching.
				WindowHandle=firefoxdriver.getWindowHandle();
				if(WindowHandle.startsWith("{") && WindowHandle.endsWith("}"))
					WindowHandle = WindowHandle.substring(1, WindowHandle.length()-1);

				// The same string is written to the context variable and used as the map key, so
				// later atoms must pass this exact value back.
				ZugLib.setContextVar(contextvariable, WindowHandle);
				msg = "Error while putting firefox driver object in hash list";
				wdrivermap.put(WindowHandle, firefoxdriver);
				msg = "Error while putting firefox driver handle in children hash list";
				wdriver_children.put(WindowHandle, new ArrayList<String>());
			}
			else if(browser.equalsIgnoreCase("chrome"))
			{
				WebDriver chromedriver =null;
				msg = "Error while creating chrome object";
				// The chromedriver path must be set as a system property before the driver is
				// built, because the Chrome driver reads it when it starts.
				System.setProperty("webdriver.chrome.driver",chromeDriver_location.getAbsolutePath());
				chromedriver = new SikuliChromeDriver();
				if(mode.equalsIgnoreCase("maximize"))
				{
					msg = "Error while maximizing screen";
					chromedriver.manage().window().maximize();
				}
				WindowHandle=chromedriver.getWindowHandle();
				ZugLib.setContextVar(contextvariable, WindowHandle);
				msg = "Error while putting chrome driver object in hash list";
				wdrivermap.put(WindowHandle, chromedriver);
				msg = "Error while putting chrome driver handle in children hash list";
				wdriver_children.put(WindowHandle, new ArrayList<String>());
			}
			else if(browser.equalsIgnoreCase("ie"))
			{
				WebDriver iedriver = null;
				Integer i=1;
				msg = "Error while creating ie object";
				// Autoboxing 1 yields the cached Integer instance, so this block shares its lock
				// with every other block that locks on a boxed 1, including the Opera branch
				// below. As a result, IE and Opera start-ups run one at a time.
				synchronized(i)
				{
					System.setProperty("webdriver.ie.driver", ieDriverServer_location.getAbsolutePath());
					iedriver = new SikuliIEDriver();
					if(mode.equalsIgnoreCase("maximize"))
					{
						msg = "Error while maximizing screen";
						iedriver.manage().window().maximize();
					}
					WindowHandle=iedriver.getWindowHandle();
				} 
				if(WindowHandle.startsWith("{") && WindowHandle.endsWith("}"))
					WindowHandle = WindowHandle.substring(1, WindowHandle.length()-1);

				ZugLib.setContextVar(contextvariable, WindowHandle);
				msg = "Error while putting ie driver object in hash list";
				wdrivermap.put(WindowHandle, iedriver);
				msg = "Error while putting ie driver handle in children hash list";
				wdriver_children.put(WindowHandle, new ArrayList<String>());
			}
			else if(browser.equalsIgnoreCase("opera"))
			{
				WebDriver opera_driver = null;
				Integer i=1;
				msg = "Error while creating ie object";
				// Uses the same shared boxed-Integer lock as the IE branch.
				synchronized(i)
				{
					opera_driver = new OperaDriver();
					if(mode.equalsIgnoreCase("maximize"))
					{
						opera_driver.manage().window().maximize();
					}
					WindowHandle=opera_driver.getWindowHandle();
				} 
				if(WindowHandle.startsWith("{") && WindowHandle.endsWith("}"))
					WindowHandle = WindowHandle.substring(1, WindowHandle.length()-1);

				ZugLib.setContextVar(contextvariable, WindowHandle);
				msg = "Error while putting ie driver object in hash list";
				wdrivermap.put(WindowHandle, opera_driver);
				msg = "Error while putting ie driver handle in children hash list";
				wdriver_children.put(WindowHandle, new ArrayList<String>());
			}
			else if(browser.equalsIgnoreCase("htmlunit"))
			{
				HtmlUnitDriver htmlunitdriver = null;
				msg = "Error while creating html object";

				// The true argument turns JavaScript on. The anonymous subclass hooks
				// modifyWebClient so the client gets a threaded refresh handler, and CSS,
				// redirects, ActiveX, applets and a plain AjaxController are enabled.
				htmlunitdriver = new HtmlUnitDriver(true) {
					@Override
					protected WebClient modifyWebClient(WebClient client) {
						// Inside this subclass, the name modifyWebClient refers to the driver's
						// own method, so the BrowserOperation version is reached through a
						// separate instance.
						BrowserOperation browser_operation = new BrowserOperation();
						WebClient webclient = super.modifyWebClient(client);
						webclient = browser_operation.modifyWebClient(webclient);
						webclient.getOptions().setCssEnabled(true);
						webclient.getOptions().setRedirectEnabled(true);
						webclient.getOptions().setActiveXNative(true);
						webclient.getOptions().setAppletEnabled(true);
						webclient.setAjaxController(new AjaxController());
						webclient.getOptions().setJavaScriptEnabled(true);
						return webclient;
					}
				};
				// The proxy option is applied to HtmlUnit browsers only; the other branches never
				// read it.
				if(proxy)
				{
					String[] host_port = proxy_settings.split(":");
					// parsing is taken care while parsing the options

					try
					{
						htmlunitdriver.setProxy(host_port[0], Integer.parseInt(host_port[1]));
					}
					catch(NumberFormatException f)
					{
						throw new AtomExecutionException("Invalid port. Port = " + host_port[1] + ". \nException = " + f.getMessage());
					}
					catch(Exception e)
					{
						throw new AtomExecutionException("Error setting proxy configuration. Host = " + host_port[0] +"  Port = " + host_port[1]
								+ ". \nException = " + e.getMessage());
					}
				}

				// For HtmlUnit, 'maximize' only changes the error prefix; no window call is made.
				if(mode.equalsIgnoreCase("maximize"))
				{
					msg = "Error while maximizing screen";
				}
				// HtmlUnit handles are stored exactly as returned, without removing braces.
				WindowHandle = htmlunitdriver.getWindowHandle();

				ZugLib.setContextVar(contextvariable, WindowHandle);
				msg = "Error while putting html driver object in hash list";
				wdrivermap.put(WindowHandle, htmlunitdriver);
				msg = "Error while putting html driver handle in children hash list";
				wdriver_children.put(WindowHandle, new ArrayList<String>());
			}
			else if(browser.equalsIgnoreCase("phantomjs"))
			{
				WebDriver phantomjs_driver = null;
				msg = "Error while creating ie object";
				// The binary path capability is given the path of the File resolved above, which on
				// a new instance is set only on Windows; elsewhere it stays null.
				DesiredCapabilities capabilities = DesiredCapabilities.phantomjs();
				capabilities.setCapability("phantomjs.binary.path", phantomDriverServer_location == null ? null : phantomDriverServer_location.getPath());
				phantomjs_driver = new PhantomJSDriver(capabilities);
				if(mode.equalsIgnoreCase("maximize"))
				{
					phantomjs_driver.manage().window().maximize();
				}
				WindowHandle=phantomjs_driver.getWindowHandle();
				if(WindowHandle.startsWith("{") && WindowHandle.endsWith("}"))
					WindowHandle = WindowHandle.substring(1, WindowHandle.length()-1);

				ZugLib.setContextVar(contextvariable, WindowHandle);
				msg = "Error while putting ie driver object in hash list";
				wdrivermap.put(WindowHandle, phantomjs_driver);
				msg = "Error while putting ie driver handle in children hash list";
				wdriver_children.put(WindowHandle, new ArrayList<String>());
			}
			else
			{
				msg = "Error:Browser Not Found. Browser : " + browser +"\n Supported browsers ie, firefox, chrome, htmlunit, phantomjs.";
				throw new AtomExecutionException("Error Message::"+msg);
			}
			// apply the timeouts set through setBrowserOptions to the new browser
			msg = "Error while setting browser timeouts";
			WebDriver new_driver = wdrivermap.get(WindowHandle);
			new_driver.manage().timeouts().pageLoadTimeout(default_pageLoadTimeout, TimeUnit.SECONDS);
			new_driver.manage().timeouts().setScriptTimeout(default_setScriptTimeout, TimeUnit.SECONDS);
			new_driver.manage().timeouts().implicitlyWait(default_implicitlyWait, TimeUnit.SECONDS);
		}
		catch(Exception e){
			throw new AtomExecutionException(msg + ". Exception :: " + e.getMessage());
		}
	}

	/**
	 * Installs a ThreadedRefreshHandler, so page refresh requests are handled on a separate
	 * thread. initialize's HtmlUnit branch calls this through its anonymous driver subclass.
	 */
	protected WebClient modifyWebClient(WebClient client) {
		ThreadedRefreshHandler rh = new ThreadedRefreshHandler();
		client.setRefreshHandler(rh);
		return client;
	}

	/**
	 * Points every no-handle overload at an existing handle, such as one returned by
	 * findBrowserWithTitle. While it is set, initialize(browser) refuses to open another implicit
	 * browser.
	 */
	public void setBrowserHandle(String temp_handle) throws AtomExecutionException,Exception 
	{
		browser_handle =temp_handle;
	}

	// use this again to switch to the context handle	
	public void unSetBrowserHandle() throws AtomExecutionException,Exception 
	{
		// Clearing the handle lets initialize(browser) open a new implicit browser, and the
		// no-handle overloads then act on that one.
		browser_handle =null;
	}
	
	public void setFirefoxProfile(String profileName) throws AtomExecutionException,Exception 
	{
		// Affects later Firefox launches only; browsers that are already open keep their profile.
		firefox_profile =profileName;
	}
	
	// use this again to switch to the context handle, when working with some other browser session	
	public void unsetFirefoxProfile() throws AtomExecutionException,Exception 
	{
		firefox_profile =null;
	}


	/**
	 * Loads url in the window or frame that the handle resolves to. Driver errors are rewrapped
	 * together with the URL.
	 */
	public void goToUrl(String window_handle,String url) throws AtomExecutionException,Exception
	{
		WebDriver window_object = null; 
		window_object = getWebDriverObject(window_handle);
		try
		{
			window_object.get(url);
		}
		catch(Exception e)
		{
			throw new AtomExecutionException ("Error while getting to URL. URL:"+url + ". Exception :: "+e.getMessage());
		}
	}

	
	/**
	 * Finds all matches for the locator type, then returns the first one that counts as displayed
	 * and is enabled, after moving the mouse over it. An invisible element still counts as
	 * displayed unless its type attribute contains 'hidden'. Types are compared without regard to
	 * case. 'href' and 'src' build an XPath on anchor attributes, with the value inside single
	 * quotes.
	 */
	private WebElement getElement(WebDriver webdriver_obj,String type,String element) throws AtomExecutionException
	{
		WebElement return_element = null;
		boolean isdisplayed = false;
		boolean isenabled = false;
		List<WebElement> pageelements = null;
		
		// fetch the elements and check if element is found
		try
		{
		// get the elements by id, name or xpath
		// get the elements by classname, tagname or css selector, etc.
		if(type.equalsIgnoreCase("id"))
		{
			// findElements returns an empty list instead of throwing when nothing matches, after
			// waiting up to any implicit wait set on the driver. The size check below turns that
			// into 'Element not found'.
			pageelements = webdriver_obj.findElements(By.id(element));
		}
		else if(type.equalsIgnoreCase("name"))
		{
			pageelements = webdriver_obj.findElements(By.name(element));
		}
		else if(type.equalsIgnoreCase("tagname"))
		{
			pageelements = webdriver_obj.findElements(By.tagName(element));
		}
		else if(type.equalsIgnoreCase("xpath"))
		{
			pageelements= webdriver_obj.findElements(By.xpath(element));
		}
		else if(type.equalsIgnoreCase("classname"))
		{
			pageelements= webdriver_obj.findElements(By.className(element));
		}
		else if(type.equalsIgnoreCase("cssselector"))
		{
			pageelements= webdriver_obj.findElements(By.cssSelector(element));
		}
		else if( type.equalsIgnoreCase("linktext"))
		{
			pageelements= webdriver_obj.findElements(By.linkText(element));
		}
		else if( type.equalsIgnoreCase("partiallinktext"))
		{
			pageelements= webdriver_obj.findElements(By.partialLinkText(element));
		}
		else if(type.equalsIgnoreCase("href"))
		{
			pageelements = webdriver_obj.findElements(By.xpath("//a[@href='"+element+"']"));
		}
		else if(type.equalsIgnoreCase("src"))
		{
			pageelements = webdriver_obj.findElements(By.xpath("//a[@src='"+element+"']"));
		}
		else
		{
			String msg = "Element type not supported. Type = " + type + ".\n Supported element types for links = id, name, tagname, xpath, classname, " +
					"cssselector, linktext, partiallinktext, href," 
					+" src.\nSupported element types for other elements = id, name, tagname, " +
					"xpath, classname, cssselector.";

			throw new AtomExecutionException(msg);
		}

		}
		catch(AtomExecutionException e)
		{
			// The unsupported-type error passes through unchanged; driver errors are wrapped
			// together with the locator.
			throw e;
		}
		catch(Exception e)
		{
			throw new AtomExecutionException("Error while finding element. Element " + type + " = " + element + ". Exception ="+e.getMessage());
		}

		// if no element found, then exit with exception
		if(pageelements.size() == 0)
			throw new AtomExecutionException("Element not found. Element " + type + " = " + element);

		try
		{
			// check if the element is enabled
			for(WebElement pageelement: pageelements )
			{
				if( pageelement.isDisplayed() )
				{
					isdisplayed = true;
				}
				else
				{
					// An invisible element with no type attribute is skipped like a hidden one.
					if( pageelement.getAttribute("type") == null || pageelement.getAttribute("type").contains("hidden"))
						continue;
					else
						isdisplayed = true;
				}

				// A displayed but disabled element is skipped and the loop continues, so a later
				// match that is enabled can still be chosen.
				if( pageelement.isEnabled() )
				{
					isenabled = true;
					// move to element
					try
					{
						// If the mouse move is out of bounds, this is only logged; the element is
						// still returned.
						new Actions(webdriver_obj).moveToElement(pageelement).perform();
					}
					catch(MoveTargetOutOfBoundsException f)
					{
						ZugLib.log("error", "Exception occured while trying to focus on this element. Element " + type + " = " + element);
					}
					return_element = pageelement;
					break;   // break this loop as we have found one displayed/enabled object, no need to go through the entire list
				}
					
			}
		}
		catch(Exception e)
		{
			throw new AtomExecutionException("Error while iterating through page elements. Exception = "+e.getMessage());
		}
		if( ! isdisplayed )
			// throw exception if non of the elements in the list is displayed
			throw new AtomExecutionException("Element not displayed in page. Element " + type + " = " + element);

		// Example: two matches, where the first is a hidden input and is skipped, and the second
		// is visible but disabled. isdisplayed ends true and isenabled false, so the call fails
		// with 'Element disabled in page'.
		if( ! isenabled)
			// throw exception if non of the elements in the list is enabled
			throw new AtomExecutionException("Element disabled in page. Element " + type + " = " + element);

		// dont return the list as we dont have to type in all the elements.
		return return_element;
	}
	
	
	/**
	 * Clears the field when clear is true, then types value. StaleElementReferenceException is
	 * rethrown unwrapped so callers can look the element up again and retry once; other errors are
	 * wrapped with the element and value.
	 */
	private void set(WebDriver webdriver_obj,WebElement element_obj, String element,String value,boolean clear) throws AtomExecutionException, Exception
	{
		// clear the element and then enter the value
		try
		{
			if(clear)
				element_obj.clear();
			element_obj.sendKeys(value);
		}
		catch(StaleElementReferenceException e)
		{
			throw e;
		}
		catch(Exception f)
		{
			throw new AtomExecutionException("Error while setting Element with value."+ "Element : " + element +". Value : " + value + ". Exception :: " + f.getMessage());
		}
	}
	
	
	/**
	 * Follows the same stale-element rule as set: a stale reference is rethrown for the caller's
	 * single retry, and other failures become AtomExecutionException.
	 */
	private void click(WebDriver webdriver_obj,WebElement element_obj, String element) throws AtomExecutionException,Exception
	{
		try
		{
			element_obj.click();
		}
		catch(StaleElementReferenceException e)
		{
			throw e;
		}
		catch(Exception f)
		{
			throw new AtomExecutionException("Error while clicking element. Element = "+element+". Exception :: " + f.getMessage());
		}
	}
	
	
	/**
	 * Tries visible text, then option value, then numeric index, and stops at the first that
	 * works. For example, value '2' selects an option whose text is '2' if there is one, else one
	 * whose value is '2', else the third option. Only the index attempt's failure message is
	 * reported. Building the Select is outside the try, so a non-select element fails unwrapped.
	 */
	private void select(WebElement element_obj,String element, String value) throws AtomExecutionException, Exception
	{

		Select select_element = new Select(element_obj);
		// first try by visible text
		try
		{
			select_element.selectByVisibleText(value);
		}
		catch(Exception e)
		{
			// then try by value 
			try
			{
				select_element.selectByValue(value);
			}
			catch(Exception f)
			{
				// at last try by index
				try
				{
					select_element.selectByIndex(Integer.parseInt(value));
				}
				catch(Exception h)
				{
					throw new AtomExecutionException("Error while trying to set select element with value. Element : "+ element + " Value : " + value + ". Exception = " + h.getMessage());
				}
			}
		}
	}

	/**
	 * Uses exactly one strategy named by type (visibletext, value or index, compared without
	 * regard to case). Every failure, including an unsupported type, is rewrapped into the same
	 * 'set select element' message.
	 */
	private void select(WebElement element_obj,String type, String element, String value) throws AtomExecutionException, Exception
	{

		Select select_element = null;

		try
		{
			select_element = new Select(element_obj);

			if(type.equalsIgnoreCase("visibletext"))
				select_element.selectByVisibleText(value);
			
			else if(type.equalsIgnoreCase("value"))
				select_element.selectByValue(value);
			
			else if(type.equalsIgnoreCase("index"))
				select_element.selectByIndex(Integer.parseInt(value));
			
			else
				throw new AtomExecutionException("Dropdown element type not supported. Type = " + type + ".\nSupported types visibletext, value, index.");

		}
		catch(Exception h)
		{
			throw new AtomExecutionException("Error while trying to set select element with value. Element : "+ element + " Value : " + value + ". Exception = " + h.getMessage());
		}
	}


	/**
	 * Clears the located element. On a stale reference it looks the element up again and clears
	 * once more; a second stale failure propagates unwrapped.
	 */
	public void clearText(String window_handle,String type, String element) throws AtomExecutionException, Exception
	{
		WebDriver window_object = getWebDriverObject(window_handle);
		WebElement req_pageelement = getElement(window_object, type, element);
		try
		{
			req_pageelement.clear();
		}
		catch(StaleElementReferenceException e)
		{
			req_pageelement = getElement(window_object, type, element);
			req_pageelement.clear();
		}
		catch(Exception f)
		{
			throw new AtomExecutionException("Error while clearing text field. Text Field "+type+" = "+element + " Exception :: " + f.getMessage());
		}
	}

	/**
	 * Type 'image' switches to image matching, where element is the path of an image file to find
	 * in the browser; other types go through getElement and then set, which clears the field
	 * first. There is one retry on a stale reference.
	 */
	public void setText(String window_handle,String type, String element, String value) throws AtomExecutionException, Exception
	{
		if(type.equalsIgnoreCase("image"))
		{
			setTextByImage(window_handle, element, value);
			return;
		}
		WebDriver window_object = getWebDriverObject(window_handle);
		WebElement req_pageelement = getElement(window_object, type, element);
		try
		{
			set(window_object, req_pageelement, element, value,true);
		}
		catch(StaleElementReferenceException e)
		{
			req_pageelement = getElement(window_object, type, element);
			set(window_object, req_pageelement, element, value,true);
		}
	}

	/**
	 * Types into several fields without clearing them first. elements and values are
	 * colon-separated lists in optional brackets, such as '[user:pass]' and '[bob:secret]', paired
	 * by position. Values cannot contain ':', since it is the separator.
	 */
	public void appendText(String window_handle,String type, String elements, String values) throws AtomExecutionException, Exception
	{
		WebDriver window_object = getWebDriverObject(window_handle);
		String[] arrElements = null;
		String[] arrValues = null;
		WebElement element_obj = null;
		try
		{
			arrElements = removeBrackets(elements).split(":");
			// Single entries are not trimmed, so a value list of 'a: b' types ' b' into the second
			// field.
			arrValues = removeBrackets(values).trim().split(":");
		}
		catch(Exception e)
		{
			throw new AtomExecutionException("Error while parsing lists. Element list " + elements + "  Value list " + values + "  Exception :: " + e.getMessage());
		}
		// Lists of different length fail before any typing; for example, '[a:b]' with '[1]' gives
		// lengths 2 and 1.
		if(arrElements.length != arrValues.length)
		{
			throw new AtomExecutionException("Error::Unequal number of elements in each list. Element List : " + arrElements.length +". Value List : "+arrValues.length);
		}
		for(int i=0;i<arrElements.length;i++)
		{
			element_obj = getElement(window_object, type, arrElements[i]);
			try
			{
				set(window_object, element_obj, arrElements[i],arrValues[i],false);
			}
			catch(StaleElementReferenceException e)
			{
				element_obj = getElement(window_object, type, arrElements[i]);
				set(window_object, element_obj, arrElements[i],arrValues[i],false);
			}
		}
	}

	/**
	 * Uses the same list format and pairing as appendText, but clears each field before typing.
	 * Fields are filled in order, and an error stops the loop with the earlier fields already set.
	 */
	public void setMultipleText(String window_handle,String type, String elements, String values) throws AtomExecutionException, Exception
	{
		WebDriver window_object = getWebDriverObject(window_handle);
		String[] arrElements = null;
		String[] arrValues = null;
		WebElement element_obj = null;
		try
		{
			arrElements = removeBrackets(elements).split(":");
			arrValues = removeBrackets(values).trim().split(":");
		}
		catch(Exception e)
		{
			throw new AtomExecutionException("Error while parsing lists. Element list " + elements + "  Value list " + values + "  Exception :: " + e.getMessage());
		}
		if(arrElements.length != arrValues.length)
		{
			throw new AtomExecutionException("Error::Unequal number of elements in each list. Element List : " + arrElements.length +". Value List : "+arrValues.length);
		}
		for(int i=0;i<arrElements.length;i++)
		{
			element_obj = getElement(window_object, type, arrElements[i]);
			try
			{
				set(window_object, element_obj, arrElements[i],arrValues[i],true);
			}
			catch(StaleElementReferenceException e)
			{
				element_obj = getElement(window_object, type, arrElements[i]);
				set(window_object, element_obj, arrElements[i],arrValues[i],true);
			}
		}
	}

	/**
	 * Clicks one element with a single retry on a stale reference. The lookup in getElement
	 * includes the mouse move, so hover effects run before the click.
	 */
	public void clickElement(String window_handle,String type, String element) throws AtomExecutionException, Exception
	{
		WebDriver window_object = getWebDriverObject(window_handle);
		WebElement req_pageelement = getElement(window_object, type, element);
		try
		{
			click(window_object, req_pageelement, element);
		}
		catch(StaleElementReferenceException e)
		{
			req_pageelement = getElement(window_object, type, element);
			click(window_object, req_pageelement, element);
		}
	}

	/**
	 * Selects by trying text, then value, then index, so callers do not need to know how the
	 * option is identified.
	 */
	public void selectElement(String window_handle,String type, String element, String value) throws AtomExecutionException, Exception
	{
		WebDriver window_object = getWebDriverObject(window_handle);
		WebElement req_pageelement = getElement(window_object, type, element);
		try
		{
			select(req_pageelement, element, value);
		}
		catch(StaleElementReferenceException e)
		{
			req_pageelement = getElement(window_object, type, element);
			select(req_pageelement, element, value);
		}
	}
	
	/**
	 * The variant with an explicit strategy: selectvalue_type picks visibletext, value or index.
	 */
	public void selectElement(String window_handle,String type, String element,String selectvalue_type, String value) throws AtomExecutionException, Exception
	{
		WebDriver window_object = getWebDriverObject(window_handle);
		WebElement req_pageelement = getElement(window_object, type, element);
		try
		{
			select(req_pageelement, selectvalue_type,element, value);
		}
		catch(StaleElementReferenceException e)
		{
			req_pageelement = getElement(window_object, type, element);
			select(req_pageelement, selectvalue_type,element, value);
		}
	}

	
	/**
	 * Applies the explicit strategy to each element/value pair from the colon lists. Lists of
	 * unequal length fail before any selection is made.
	 */
	public void SelectMultipleElement(String window_handle,String type, String elements,String selectvalue_type, String values) throws AtomExecutionException, Exception
	{
		String[] elementList = null;
		String[] valueList = null;
		WebElement req_element = null;
		WebDriver window_object = getWebDriverObject(window_handle);

		try
		{
			elementList = removeBrackets(elements).split(":");
			valueList = removeBrackets(values).trim().split(":");
		}
		catch(Exception e)
		{
			throw new AtomExecutionException("Error while parsing lists. Element list " + elements + "  Value list " + values + "  Exception :: " + e.getMessage());
		}

		if(elementList.length != valueList.length)
			throw new AtomExecutionException("Error::Unequal number of elements in each list. Element List : " + elementList.length +". Value List : "+valueList.length);

		for(int i=0;i<elementList.length;i++)
		{
			req_element = getElement(window_object, type, elementList[i]);
			try
			{
				select(req_element,selectvalue_type, elementList[i], valueList[i]);
			}
			catch(StaleElementReferenceException e)
			{
				req_element = getElement(window_object, type, elementList[i]);
				select(req_element,selectvalue_type, elementList[i], valueList[i]);
			}

		}
	}
	
	/**
	 * Pairwise variant in which each value is tried as text, then value, then index.
	 */
	public void SelectMultipleElement(String window_handle,String type, String elements, String values) throws AtomExecutionException, Exception
	{
		String[] elementList = null;
		String[] valueList = null;
		WebElement req_element = null;
		WebDriver window_object = getWebDriverObject(window_handle);

		try
		{
			elementList = removeBrackets(elements).split(":");
			valueList = removeBrackets(values).trim().split(":");
		}
		catch(Exception e)
		{
			throw new AtomExecutionException("Error while parsing lists. Element list " + elements + "  Value list " + values + "  Exception :: " + e.getMessage());
		}

		if(elementList.length != valueList.length)
			throw new AtomExecutionException("Error::Unequal number of elements in each list. Element List : " + elementList.length +". Value List : "+valueList.length);

		for(int i=0;i<elementList.length;i++)
		{
			req_element = getElement(window_object, type, elementList[i]);
			try
			{
				select(req_element, elementList[i], valueList[i]);
			}
			catch(StaleElementReferenceException e)
			{
				req_element = getElement(window_object, type, elementList[i]);
				select(req_element, elementList[i], valueList[i]);
			}

		}
	}

	/**
	 * Stores the element's visible text in the context variable. validateContextVar runs first, so
	 * a bad variable name fails before any browser work.
	 */
	public void getTextInElement(String window_handle,String element_type,String element,String contextVar) throws AtomExecutionException,Exception
	{
		ZuozUtility.validateContextVar(contextVar);
		WebDriver window_object = null; 
		window_object = getWebDriverObject(window_handle);
		WebElement Welement = getElement(window_object, element_type, element);
		String val = null;
		try
		{
			val = Welement.getText();
		}
		catch(Exception e)
		{
			throw new AtomExecutionException ("Error while fetching text in element. Element type = "+element_type+ "  Element Identifier = "+element + "  Exception :: " + e.getMessage());
		}

		if(val!=null)
			ZugLib.alterContextVar(contextVar,val);
		else
			throw new AtomExecutionException ("Element contains null text!");
	}
	
	/**
	 * Reads the value attribute, not the visible text, by delegating to
	 * GetAttributeValueInElement.
	 */
	public void getValueOfElement(String window_handle,String element_type,String element,String contextVar) throws AtomExecutionException,Exception
	{
		GetAttributeValueInElement(window_handle, element_type, element, contextVar);
	}

	/**
	 * A null value attribute, as on an element that has none, is reported as an error instead of
	 * being stored.
	 */
	public void GetAttributeValueInElement(String window_handle,String element_type,String element,String contextVar) throws AtomExecutionException,Exception
	{
		ZuozUtility.validateContextVar(contextVar);
		WebDriver window_object = null; 
		window_object = getWebDriverObject(window_handle);
		WebElement Welement = getElement(window_object, element_type, element);
		String val=null;
		try
		{
			val = Welement.getAttribute("value"); 
		}
		catch(Exception e)
		{
			throw new AtomExecutionException ("Error while fetching element value. Element type = "+element_type+ "  Element Identifier = "+element + "  Exception :: " + e.getMessage());
		}

		if(val!=null)
			ZugLib.alterContextVar(contextVar,val);
		else
			throw new AtomExecutionException ("Element contains null attribute value!");
	}

	/**
	 * Each overload without a handle forwards browser_handle, so it acts on the browser opened by
	 * initialize(browser) or chosen through setBrowserHandle.
	 */
	public void setTextByName(String element, String value) throws AtomExecutionException, Exception
	{
		setTextByName(browser_handle,element,value);
	}

	public void setTextByName(String window_handle,String element,String value) throws AtomExecutionException, Exception
	{
		setText(window_handle,"name",element, value);
	}

	public void setTextById(String element,String value) throws AtomExecutionException, Exception
	{
		setTextById(browser_handle,element,value);
	}

	public void setTextById(String window_handle,String element,String value) throws AtomExecutionException, Exception
	{
		setText(window_handle,"id",element, value);
	}

	public void clickButtonByClassName(String element) throws AtomExecutionException, Exception
	{
		clickButtonByClassName(browser_handle,element);
	}

	public void clickButtonByClassName(String window_handle,String element) throws AtomExecutionException, Exception
	{
		clickElement(window_handle, "classname", element);
	}
	
	public void clickElementByXpath(String window_handle,String element) throws AtomExecutionException, Exception
	{
		clickElement(window_handle, "xpath", element);
	}

	public void clickButtonByName(String element) throws AtomExecutionException, Exception
	{
		clickButtonByName(browser_handle,element);
	}

	public void clickButtonByName(String window_handle,String element) throws AtomExecutionException, Exception
	{
		clickElement(window_handle, "name", element);
	}

	public void clickButtonById(String element) throws AtomExecutionException, Exception
	{
		clickButtonById(browser_handle,element);
	}

	public void clickButtonById(String window_handle,String element) throws AtomExecutionException, Exception
	{
		clickElement(window_handle, "id", element);
	}
	
	/**
	 * Radio buttons go through the generic click, so the displayed/enabled checks and the mouse
	 * move apply.
	 */
	public void clickRadioById(String window_handle,String element) throws AtomExecutionException, Exception
	{
		clickElement(window_handle, "id", element);
	}

	public void setMultipleTextById(String elements,String values) throws AtomExecutionException, Exception
	{
		setMultipleTextById(browser_handle,elements,values);
	}

	public void setMultipleTextById(String window_handle,String elements,String values) throws AtomExecutionException, Exception
	{
		setMultipleText(window_handle,"id",elements, values);
	}

	public void setMultipleTextByName(String elements,String values) throws AtomExecutionException, Exception
	{
		setMultipleTextByName(browser_handle,elements,values);
	}

	public void setMultipleTextByName(String window_handle,String elements,String values) throws AtomExecutionException, Exception
	{
		setMultipleText(window_handle, "name", elements, values);
	}

	public void setMultipleFieldTypesByName(String elements,String values) throws AtomExecutionException, Exception
	{
		setMultipleFieldTypesByName(browser_handle,elements, values);
	}

	public void clickLinkById(String element) throws AtomExecutionException, Exception
	{
		clickLinkById(browser_handle,element);
	}

	public void clickLinkById(String window_handle,String element) throws AtomExecutionException, Exception
	{
		clickElement(window_handle, "id", element);
	}

	public void clickLinkByHref(String element) throws AtomExecutionException, Exception
	{
		clickLinkByHref(browser_handle,element);
	}

	/**
	 * Matches anchors whose href attribute equals the text exactly as written in the page source,
	 * through the 'href' locator of getElement.
	 */
	public void clickLinkByHref(String window_handle,String element) throws AtomExecutionException, Exception
	{
		clickElement(window_handle, "href", element);
	}

	/**
	 * Clicks the first element with this name whose value attribute matches without regard to
	 * case. Unlike clickElement, it does not check visibility and does not retry on stale
	 * elements.
	 */
	public void clickRadioByNameAndValue(String window_handle,String radiobutton_name,String radiobutton_value) throws AtomExecutionException, Exception
	{
		WebDriver window_object = null;
		String msg = "";
		Boolean found = false;
		window_object = getWebDriverObject(window_handle);
		try
		{
			msg = "- Error while finding radio button by name. Radio Button Name = "+ radiobutton_name;
			List<WebElement> textelements = window_object.findElements(By.name(radiobutton_name));

			for(WebElement btn : textelements)
			{
				if (btn.getAttribute("value").equalsIgnoreCase(radiobutton_value))
				{
					found = true;
					btn.click();
					break;
				}		
			}
		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());
		}
		if( ! found)
			throw new AtomExecutionException("Cannot find the value of radio button " + radiobutton_name + ". Value = " + radiobutton_value);

	}

	public void closeBrowser() throws AtomExecutionException,Exception
	{
		closeBrowser(browser_handle);
	}
	
	/**
	 * Quits the driver that owns the handle, which ends every window of that session, then removes
	 * the handle from the registries so the shutdown hook does not quit it again. Removal uses the
	 * handle as passed, so only a root handle clears the root's entries.
	 */
	public void closeAllBrowsers(String window_handle) throws AtomExecutionException,Exception
	{
		WebDriver window_object = getWebDriverObject(window_handle);
		try
		{
			window_object.quit();
			if(wdriver_children.containsKey(window_handle))
				wdriver_children.remove(window_handle);
			
			if(wdriver_frame.containsKey(window_handle))
				wdriver_frame.remove(window_handle);
			
			if(wdrivermap.containsKey(window_handle))
				wdrivermap.remove(window_handle);
		}
		catch(Exception e)
		{
			throw new AtomExecutionException("Error while closing All Browsers. Exception :: " + e.getMessage());
		}
	}
	/**
	 * Closes only the current window with close(), keeps the driver in closedbrowsers so its
	 * process is quit at exit, and removes the handle's registry entries.
	 */
	public void closeBrowser(String window_handle) throws AtomExecutionException,Exception
	{
		WebDriver window_object = getWebDriverObject(window_handle);
		try
		{
			window_object.close();
			closedbrowsers.add(window_object);
			if(wdriver_children.containsKey(window_handle))
				wdriver_children.remove(window_handle);
			
			if(wdriver_frame.containsKey(window_handle))
				wdriver_frame.remove(window_handle);
			
			if(wdrivermap.containsKey(window_handle))
				wdrivermap.remove(window_handle);
		}
		catch(Exception e)
		{
			throw new AtomExecutionException("Error while closing Browser. Exception :: " + e.getMessage() + e.getCause());
		}
	}

	/**
	 * Goes through every window of the driver that owns window_handle, switching to each one and
	 * closing the first whose title equals title exactly. It uses the alert-safe lookup, so no
	 * page-stability wait runs. Afterwards the driver is still switched to the closed window; the
	 * next action resolves and switches again through getWebDriverObject.
	 */
	public void closeBrowserByTitle(String window_handle, String title) throws AtomExecutionException,Exception
	{
		WebDriver window_object = getWebDriverAlertObject(window_handle);
		boolean found = false;
		try 
		{
		        WebDriver popup = null;
		        Set<String> windowIterator = window_object.getWindowHandles();
		        for(Iterator<String> set = windowIterator.iterator();set.hasNext();)
		        {
		            String windowHandle = set.next();
		            popup = window_object.switchTo().window(windowHandle);
		            if (popup.getTitle().equals(title)) 
		            {
		            	found = true;
		            	popup.close();
		            	// The shared driver itself is recorded, so it is quit at exit even though
		            	// its other windows stay open.
		            	closedbrowsers.add(popup);
		                break;
		            }
		        }
		} catch (Exception e) 
		{
			throw new AtomExecutionException("Error while closing Browser. Exception :: " + e.getMessage());
		}
		if( ! found)
			throw new AtomExecutionException("Window not found with title. Title = " + title);
	}
	
	/**
	 * Fills a mix of dropdowns and text fields by name: a select element gets the text/value/index
	 * fallback, and anything else is cleared and typed into. As in the other list methods, lists
	 * of different length fail before any field is filled.
	 */
	public void setMultipleFieldTypesByName(String window_handle,String elements,String values) throws AtomExecutionException, Exception
	{
		WebDriver window_object = getWebDriverObject(window_handle);
		String[] arrElements = null;
		String[] arrValues = null;
		WebElement element_obj = null;
		try
		{
			arrElements = removeBrackets(elements).split(":");
			arrValues = removeBrackets(values).trim().split(":");
		}
		catch(Exception e)
		{
			throw new AtomExecutionException("Error while parsing lists. Element list " + elements + "  Value list " + values + "  Exception :: " + e.getMessage());
		}
		if(arrElements.length != arrValues.length)
		{
			throw new AtomExecutionException("Error::Unequal number of elements in each list. Element List : " + arrElements.length +". Value List : "+arrValues.length);
		}
		for(int i = 0;i<arrElements.length;i++)
		{
			element_obj = getElement(window_object, "name", arrElements[i]);
			if(element_obj.getTagName().equalsIgnoreCase("select"))
			{
				select(element_obj, arrElements[i], arrValues[i]);
			}
			else
			{
				try
				{
					set(window_object, element_obj, arrElements[i], arrValues[i],true);
				}
				catch(StaleElementReferenceException e)
				{
					// On a stale element, the driver's implicit wait is set to 10 seconds before
					// the element is looked up again. That setting stays on the driver for all
					// later lookups.
					window_object.manage().timeouts().implicitlyWait(10, TimeUnit.SECONDS);
					element_obj = getElement(window_object, "name", arrElements[i]);
					set(window_object, element_obj, arrElements[i], arrValues[i],true);
				}
			}
		}
	}


	/**
	 * Polls for an alert up to timeout times, about once a second, then accepts, dismisses or
	 * reads it into context_var depending on action. Any other action leaves the alert open.
	 * Running out of attempts without finding an alert is not an error; the method simply returns.
	 */
	public void alert(String window_handle,String timeout,String action,String context_var) throws AtomExecutionException, Exception
	{
		boolean alertNotFound= true;
		Alert alert = null;
		Integer SecondsElapsed = 0;
		// timeout is parsed before the lookup, so text that is not a number fails with
		// NumberFormatException, unwrapped.
		Integer TimeOutSecondsInt = Integer.parseInt(timeout);
		WebDriver window_object = null; 
		String msg = "";

		// The alert-safe lookup does not switch windows or read the page source, both of which an
		// open alert would block.
		window_object = getWebDriverAlertObject(window_handle);

		while(alertNotFound && SecondsElapsed < TimeOutSecondsInt)
		{
			try
			{
				msg = "- Error while switching to alert window";
				alert = window_object.switchTo().alert();
				alertNotFound = false;
				if(action.equalsIgnoreCase("accept"))
				{
					msg = "- Error while accepting Alert window";
					alert.accept();
				}
				else if(action.equalsIgnoreCase("decline"))
				{
					msg = "- Error while declining Alert window";
					alert.dismiss();
				}
				else if(action.equalsIgnoreCase("read"))
				{
					msg = "- Error while reading text in Alert window";
					String alertMessage = alert.getText();
					ZugLib.alterContextVar(context_var,alertMessage);
				}
			}
			catch(UnsupportedOperationException uop)
			{
				if (getWebDriverObject(window_handle).getClass().getName().equalsIgnoreCase("org.openqa.selenium.htmlunit.HtmlUnitDriver"))
				{
					alertNotFound = false;
					break;
				}
				else
				{
					msg = "Popup not supported.";
					throw new AtomExecutionException (msg);
				}
			}
			catch(UnhandledAlertException noal)
			{

				// An UnhandledAlertException ends the wait without acting on the alert.
				break;
			}
			catch(NoAlertPresentException noal)
			{
				// Each miss costs one count and a one-second sleep, so timeout is really a number
				// of attempts. For example, '5' allows five misses, about five seconds plus the
				// time of the driver calls.
				SecondsElapsed++;
				Thread.sleep(1000);
			}
			catch(ClassCastException e)
			{
				SecondsElapsed++;
				Thread.sleep(1000);
			}
			catch(Exception e)
			{
				throw new AtomExecutionException(msg + ". Exception :: " + e.getMessage());
			}
		}				
	}

	public void acceptAlert() throws AtomExecutionException, Exception
	{
		acceptAlert(browser_handle);
	}

	public void acceptAlert(String window_handle) throws AtomExecutionException, Exception
	{
		// 'not needed' fills the context variable argument, which an accept never writes.
		alert(window_handle,"30","accept","not needed");
	}

	public void acceptAlertWithTimeOut(String TimeOutSeconds) throws AtomExecutionException, Exception
	{
		acceptAlertWithTimeOut(browser_handle,TimeOutSeconds);
	}

	public void acceptAlertWithTimeOut(String window_handle,String TimeOutSeconds) throws AtomExecutionException, Exception
	{
		alert(window_handle,TimeOutSeconds,"accept","not needed");
	}

	public void getTextInAlert(String ContextVariable_return_alertText) throws AtomExecutionException, Exception
	{
		getTextInAlert(browser_handle,ContextVariable_return_alertText);
	}

	public void getTextInAlert(String window_handle,String ContextVariable_return_alertText) throws AtomExecutionException, Exception
	{
		// 30 attempts is the default wait for the overloads that take no timeout.
		alert(window_handle,"30","read",ContextVariable_return_alertText);
	}

	public void getTextInAlertWithTimeout(String ContextVariable_return_alertText,String TimeOutSeconds) throws AtomExecutionException, Exception
	{
		getTextInAlertWithTimeout(browser_handle,ContextVariable_return_alertText,TimeOutSeconds);
	}

	public void getTextInAlertWithTimeout(String window_handle,String ContextVariable_return_alertText,String TimeOutSeconds) throws AtomExecutionException, Exception
	{
		alert(window_handle,TimeOutSeconds,"read",ContextVariable_return_alertText);
	}

	public void declineAlert() throws AtomExecutionException, Exception
	{
		declineAlert(browser_handle);
	}

	public void declineAlert(String window_handle) throws AtomExecutionException, Exception
	{
		alert(window_handle,"30","decline","not needed");
	}

	public void declineAlertWithTimeOut(String TimeOutSeconds) throws AtomExecutionException, Exception
	{
		declineAlertWithTimeOut(browser_handle,TimeOutSeconds);
	}

	public void declineAlertWithTimeOut(String window_handle, String TimeOutSeconds) throws AtomExecutionException, Exception
	{
		alert(window_handle,TimeOutSeconds,"decline","not needed");
	}

	public void matchTextByClassName(String class_name, String text) throws AtomExecutionException, Exception
	{
		matchTextByClassName(browser_handle,class_name,text);
	}

	/**
	 * Looks for any element with this class whose visible text equals text without regard to case,
	 * for up to 30 attempts. Between attempts it reloads the page instead of sleeping, which
	 * discards page state such as typed form input.
	 */
	public void matchTextByClassName(String window_handle, String class_name, String text) throws AtomExecutionException, Exception
	{
		WebDriver window_object = null; 
		String msg = "";
		boolean flag = true;

		window_object = getWebDriverObject(window_handle);
		try
		{
			int value = 30;
			for(int i=0;i<value;i++)
			{
				msg = "- Error while finding element by Class Name. Class name" +class_name;
				List<WebElement> elementList = window_object.findElements(By.className(class_name));
				Iterator<WebElement> WebelementIterated= elementList.iterator();
				while(WebelementIterated.hasNext())
				{
					String elementname = WebelementIterated.next().getText();

					if(elementname.equalsIgnoreCase(text))		
					{
						flag = false;
						break;
					}
				}
				if( ! flag )
					break;

				window_object.navigate().refresh();
			}

		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());
		}
		if(flag)
		{
			msg = "-Cannot find required text in the given element. Element Class Name:" +class_name + ". Text:"+text;
			throw new AtomExecutionException(msg);
		}
	}

	public void matchTextByClassNameWithTimeout(String class_name, String text,String itterate) throws AtomExecutionException, Exception
	{
		matchTextByClassNameWithTimeout(browser_handle,class_name,text,itterate);
	}

	/**
	 * Runs the same search with the number of attempts taken from itterate. For example, '3' means
	 * check and reload three times, then fail. A value of 0 or less never searches and fails at
	 * once.
	 */
	public void matchTextByClassNameWithTimeout(String window_handle, String class_name, String text, String itterate) throws AtomExecutionException, Exception
	{
		WebDriver window_object = null; 
		String msg = "";
		boolean flag = true;

		window_object = getWebDriverObject(window_handle);
		try
		{
			int value = Integer.parseInt(itterate);
			for(int i=0;i<value;i++)
			{
				msg = "- Error while finding element by Class Name. Class name" +class_name;
				List<WebElement> elementList = window_object.findElements(By.className(class_name));
				Iterator<WebElement> WebelementIterated= elementList.iterator();
				while(WebelementIterated.hasNext())
				{
					String elementname = WebelementIterated.next().getText();

					if(elementname.equalsIgnoreCase(text))		
					{
						flag = false;
						break;
					}
				}
				if( ! flag )
					break;

				window_object.navigate().refresh();
			}

		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());
		}
		if(flag)
		{
			msg = "-Cannot find required text in the given element. Element Class Name:" +class_name + ". Text:"+text;
			throw new AtomExecutionException(msg);
		}
	}


	public void selectFromDropDownByName(String element, String value) throws AtomExecutionException,Exception
	{
		selectFromDropDownByName(browser_handle,element, value);
	}

	public void selectFromDropDownByName(String window_handle,String element, String value) throws AtomExecutionException,Exception
	{
		selectElement(window_handle, "name", element, value);
	}

	public void clickLinkByText(String element) throws AtomExecutionException,Exception
	{
		clickLinkByText(browser_handle,element);
	}

	public void clickLinkByText(String window_handle,String element) throws AtomExecutionException,Exception
	{
		clickElement(window_handle,"linktext",element);
	}

	// waits until the page source stays the same between two checks
	private boolean waitForStability(WebDriver window_object) throws Exception
	{
		// Each round takes two page-source snapshots average_waiting_time milliseconds apart and
		// compares their String hash codes; equal hashes end the wait and return true. A page that
		// keeps changing, such as a live clock, ends the wait after pageLoadTimeout seconds, and
		// false is returned.
		Boolean stable = false;
		int latest_hash = 0;
		long deadline = System.currentTimeMillis() + default_pageLoadTimeout * 1000L;

		while( ! stable && System.currentTimeMillis() < deadline)
		{
			int old_hash = window_object.getPageSource().hashCode();
			Thread.sleep (average_waiting_time);
			latest_hash = window_object.getPageSource().hashCode();
			if(old_hash == latest_hash)
				return (stable=true);
			old_hash = latest_hash;
		}
		return stable;
	}

	public void findDivText(String class_name,String req_text, String timeout) throws AtomExecutionException,Exception
	{
		findDivText(browser_handle,class_name,req_text,timeout);
	}

	/**
	 * Any element with the class is checked, not only div tags, and its trimmed text is compared
	 * without regard to case. Between attempts the page is reloaded and the thread sleeps 5
	 * seconds, so timeout counts attempts; for example, '4' means up to 4 checks and about 20
	 * seconds of sleeping.
	 */
	public void findDivText(String window_handle,String class_name,String req_text, String timeout) throws AtomExecutionException,Exception
	{
		WebDriver window_object = null; 
		String msg = "";
		boolean found_text = false;
		window_object = getWebDriverObject(window_handle);
		try
		{
			int time_out = Integer.parseInt(timeout);
			int i = 0;

			for(;i < time_out && ( ! found_text);++i)
			{

				msg="- Error while trying to find div tags by class name. Class Name:"+class_name;
				List<WebElement> div_elements=window_object.findElements(By.className(class_name));
				for(WebElement div : div_elements)
				{
					if((div.getText().trim()).equalsIgnoreCase(req_text.trim()))
					{
						found_text = true;
						break;
					}
				}
				if ( found_text )
					break;
				window_object.navigate().refresh();
				Thread.sleep(5000);
			}
		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());
		}
		if( ! found_text)
		{
			msg= "- Cannot find Text in div tag. Class Name"+class_name+". Text"+req_text;
			throw new AtomExecutionException(msg);
		}
	}

	public void getTagAttributeValueByTagValue(String tag_name,String tag_value,String attribute_name, String ContextVarName) throws AtomExecutionException,Exception
	{
		getTagAttributeValueByTagValue(browser_handle,tag_name,tag_value,attribute_name,ContextVarName);
	}

	/**
	 * Finds the first element with tag_name whose trimmed visible text equals tag_value without
	 * regard to case, and stores its attribute_name value through setContextVar. tag_value itself
	 * is not trimmed.
	 */
	public void getTagAttributeValueByTagValue(String window_handle,String tag_name,String tag_value,String attribute_name, String ContextVarName) throws AtomExecutionException,Exception
	{
		ZuozUtility.validateContextVar(ContextVarName);
		WebDriver window_object = null; 
		String msg = "";
		Boolean found_tag = false;
		window_object = getWebDriverObject(window_handle);
		try
		{
			msg = "- Error while trying to find tags elements by tag name";
			List<WebElement> tags = window_object.findElements(By.tagName(tag_name.trim()));
			for(WebElement tag :tags)
			{
				if((tag.getText().trim()).equalsIgnoreCase(tag_value))
				{
					msg = "- Error while getting tag attribute value with tag attribute name.Tag Attribute Name"+attribute_name;
					ZugLib.setContextVar(ContextVarName, tag.getAttribute(attribute_name));
					found_tag = true;
					break;
				}
			}

		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());
		}
		if( ! found_tag )
		{
			msg = "- Cannot find Tag with value. Value:"+tag_value;
			throw new AtomExecutionException(msg);
		}
	}

	public void clickLinkByTagValueAndAttributeNameAndValue(String tag_value,String attribute_name,String attribute_value) throws AtomExecutionException,Exception
	{
		clickLinkByTagValueAndAttributeNameAndValue(browser_handle,tag_value,attribute_name,attribute_value);
	}

	/**
	 * Checks every anchor. When an anchor's text matches, the named attribute must match too,
	 * otherwise the scan moves on. Failures report only the exception class, not its message.
	 */
	public void clickLinkByTagValueAndAttributeNameAndValue(String window_handle,String tag_value,String attribute_name,String attribute_value) throws AtomExecutionException,Exception
	{
		WebDriver window_object = null; 
		String msg = "";
		Boolean found_tag = false;
		window_object = getWebDriverObject(window_handle);
		try
		{
			msg = "- Error while finding elements with anchor tags";
			List<WebElement> atags = window_object.findElements(By.tagName("a"));
			for( WebElement tag :atags)
				if((tag.getText()).equalsIgnoreCase(tag_value))
				{
					msg = "- Error while finding attribute with attribute name: "+attribute_name+ " and attribute value:" + attribute_value;
					if((tag.getAttribute(attribute_name)).equalsIgnoreCase(attribute_value))
					{
						msg = "- Error while clicking link with attribute name: "+attribute_name+ " and attribute value:" + attribute_value;
						// The Enter key is sent instead of a click only when the driver's runtime
						// class name is exactly InternetExplorerDriver.
						if (window_object.getClass().getName().equalsIgnoreCase("org.openqa.selenium.ie.InternetExplorerDriver"))
							tag.sendKeys("\n"); // workaround for internet explorer
						else
							tag.click();
						found_tag = true;
						break;
					}
				}
		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception::"+e.getClass());
		}
		if( ! found_tag )
		{
			msg = "- Cannot find Tag with value. Value="+tag_value;
			throw new AtomExecutionException(msg);
		}
	}

	/**
	 * For each root driver, checks its other windows for a title that contains title. A match is
	 * stored in the context variable and registered as a child so later atoms can use it by
	 * handle. A match under one root does not stop the scan: a later match under another root
	 * overwrites the variable. The method fails only when no root has a match.
	 */
	public void findBrowserWithTitle(String title, String ContextVariable_return_window_handle) throws AtomExecutionException,Exception
	{
		ZuozUtility.validateContextVar(ContextVariable_return_window_handle);
		String msg ="";
		Boolean found_window = false;
		Set<String> keyset = wdriver_children.keySet();
		Iterator<String> it = keyset.iterator();

		while(it.hasNext())
		{
			String key = it.next();
			WebDriver window_object = getWebDriverObject(key);
			try
			{
				msg="-Error while getting children window handle";
				Set<String> window_handle_list = window_object.getWindowHandles();
				Iterator<String> set = window_handle_list.iterator();
				while(set.hasNext())
				{	
					String new_window_handle = set.next();
					if(new_window_handle.equals(key)) continue;
					
						String newtitle = window_object.switchTo().window(new_window_handle).getTitle();
						if(newtitle.contains(title))
					{
						ZugLib.setContextVar(ContextVariable_return_window_handle,new_window_handle);
						// putWindowHandle removes braces, so Firefox child handles are stored in
						// the same form that getWebDriverObject compares against.
						putWindowHandle(key, new_window_handle);
						found_window = true;
						break;
					}
				}
			}
			catch(Exception e)
			{
				throw new AtomExecutionException(msg + ". Exception :: " + e.getMessage());
			}
		}
		if( ! found_window)
		{
			msg = "- Cannot find new window with the given title. Window Title :"+title;
			throw new AtomExecutionException(msg);
		}

	}

	/**
	 * Runs the same search as findBrowserWithTitle but matches windows whose current URL contains
	 * url, with the same ordering and failure rules.
	 */
	public void findBrowserByUrl(String url, String ContextVariable_return_window_handle) throws AtomExecutionException,Exception
	{
		ZuozUtility.validateContextVar(ContextVariable_return_window_handle);
		String msg="";
		Boolean found_window = false;
		Set<String> keyset = wdriver_children.keySet();
		Iterator<String> it = keyset.iterator();
		while(it.hasNext())
		{
			String key=it.next();
			WebDriver window_object = getWebDriverObject(key);
			try
			{
				msg="-Error while getting children window handle";
				Set<String> window_handle_list = window_object.getWindowHandles();
				Iterator<String> set = window_handle_list.iterator();
				while(set.hasNext())
				{
					String new_window_handle = set.next();
					if(new_window_handle.equals(key)) continue;
					
						String newurl = window_object.switchTo().window(new_window_handle).getCurrentUrl();
						
						if(newurl.contains(url))
					{
						ZugLib.setContextVar(ContextVariable_return_window_handle,new_window_handle);
						putWindowHandle(key,new_window_handle);
						found_window = true;
						break;
					}
				}
			}
			catch(Exception e)
			{
				throw new AtomExecutionException(msg + ". Exception :: " + e.getMessage());
			}
		}
		if( ! found_window)
		{
			msg = "- Cannot find new window with the given URL. Window URL :"+url;
			throw new AtomExecutionException(msg);
		}
	}

	/**
	 * Checks that the frame can be reached from the window, using the same fallbacks as
	 * getWebDriverObject (name or id, index, frame src, iframe src), then stores handle^identifier
	 * in the context variable. Passing that value to any atom enters the frame again on each call.
	 * Frame handles can be extended; for example, 'w^outer' with 'inner' gives 'w^outer^inner'.
	 */
	public void getFrameHandle(String window_handle, String frame_identifier, String contxtvar_name) throws AtomExecutionException, Exception
	{
		ZuozUtility.validateContextVar(contxtvar_name);
		WebDriver window_object = getWebDriverObject(window_handle);
		try
		{
			window_object = window_object.switchTo().frame(frame_identifier);
		}
		catch(NoSuchFrameException name)
		{
			try
			{
				int index = Integer.parseInt(frame_identifier);
				window_object = window_object.switchTo().frame(index);
			}
			catch(NumberFormatException index)
			{
				try
				{
					window_object = window_object.switchTo().frame(window_object.findElement(By.xpath("//frame[contains(@src,'"+ frame_identifier +"')]")));
				}
				catch(Exception src)
				{
					try
					{
						window_object = window_object.switchTo().frame(window_object.findElement(By.xpath("//iframe[contains(@src,'"+ frame_identifier +"')]")));
					}
					catch(NoSuchFrameException noif)
					{
						throw new AtomExecutionException("Cannot find frame element. Frame Identifier = " + frame_identifier);
					}
				}
			}
			catch(NoSuchFrameException nf)
			{
				throw new AtomExecutionException("Cannot find frame element. Frame Index = " + frame_identifier);
			}
		}

		// The identifier is stored as given, not as the strategy that matched, so every later use
		// runs through the same fallback order again.
		ZugLib.setContextVar(contxtvar_name, window_handle+frame_separator+frame_identifier);
	}

	/**
	 * Chooses the browser from the OS name: IE on Windows, Firefox on Linux, HtmlUnit anywhere
	 * else (including Mac). It then opens that browser into contextvariable and loads browser_url.
	 */
	public void openBrowserWithUrl(String browser_url,String contextvariable) throws AtomExecutionException,Exception
	{
		String msg = "";
		try
		{
			String default_browser = null;
			msg = "- Error while setting Default browser. Default Browser :" + default_browser;
			if (System.getProperty("os.name").toLowerCase().contains("windows")) 
				default_browser = "ie";
			else if (System.getProperty("os.name").toLowerCase().contains("linux")) 
				default_browser = "firefox";
			else
				default_browser = "htmlunit";
			msg = "- Error while initializing Default browser. Default Browser :" + default_browser;
			initialize(contextvariable, default_browser);

			String window_handle=ZugLib.getContextVar(contextvariable);
			msg = "Error while finding browser with given url.Browser Url"+browser_url;
			goToUrl(window_handle,browser_url);
		}
		catch(Exception e)
		{
			throw new AtomExecutionException(msg + ". Exception :: " + e.getMessage());
		}
	}

	/**
	 * Opens the named browser type and loads the URL. A failure in either step is wrapped with a
	 * prefix that names the step.
	 */
	public void openBrowserWithUrl(String browser_type,String browser_url,String contextvariable) throws AtomExecutionException,Exception
	{
		String msg = "";
		try{
			msg = "- Error while initializing Default browser. Default Browser :" + browser_type;
			initialize(contextvariable, browser_type);
			String window_handle=ZugLib.getContextVar(contextvariable);
			msg = "Error while finding browser with given url.Browser Url"+browser_url;
			goToUrl(window_handle,browser_url);
		}
		catch(Exception e)
		{
			throw new AtomExecutionException(msg + ". Exception :: " + e.getMessage());
		}
	}

	public void selectFromDropDownById(String element, String value) throws AtomExecutionException,Exception
	{
		selectFromDropDownById(browser_handle,element, value);
	}

	public void selectFromDropDownById(String window_handle,String element, String value) throws AtomExecutionException,Exception
	{
		selectElement(window_handle, "id", element, value);
	}

	/**
	 * Behaves the same as selectFromDropDownById: the value is tried as text, then value, then
	 * index.
	 */
	public void selectFromDropDownByIdAndValue(String window_handle,String element, String value) throws AtomExecutionException,Exception
	{
		selectElement(window_handle, "id", element, value);
	}

	/**
	 * Uses the text/value/index fallback for each id in the colon list.
	 */
	public void SelectMultipleFromDropDownByIdAndValue(String window_handle,String elements, String values) throws AtomExecutionException,Exception
	{
		SelectMultipleElement(window_handle, "id", elements, values);
	}

	public void clickLinkBySrc(String element) throws AtomExecutionException,Exception
	{
		clickLinkBySrc(browser_handle,element);
	}

	/**
	 * Compares each anchor's visible text, not a src attribute, and clicks the first matching
	 * anchor, whose click may leave the page. No match is not an error.
	 */
	public void clickLinkBySrc(String window_handle,String element) throws AtomExecutionException,Exception
	{
		WebDriver window_object = null; 
		String msg ="";
		window_object = getWebDriverObject(window_handle);
		try
		{
			msg = "- Error while finding Link by link text. Link Text"+element;
			List<WebElement> linkelements = window_object.findElements(By.xpath("//a"));
			for(WebElement link : linkelements)
				if((link.getText()).equalsIgnoreCase(element))
				{
					if (window_object.getClass().getName().equalsIgnoreCase("org.openqa.selenium.ie.InternetExplorerDriver"))
						link.sendKeys("\n"); // workaround for internet explorer
					else
						link.click();
					break;
				}
		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());
		}
	}



	public void matchFromDropDownByName(String dropdown_name, String dropdown_value) throws AtomExecutionException,Exception
	{
		matchFromDropDownByName(browser_handle,dropdown_name, dropdown_value);
	}

	/**
	 * Compares the text of the first selected option without regard to case. The mismatch
	 * exception is caught and rewrapped, so its text ends up inside the generic matching error.
	 */
	public void matchFromDropDownByName(String window_handle,String dropdown_name, String dropdown_value) throws AtomExecutionException,Exception
	{

		WebDriver window_object = getWebDriverObject(window_handle);
		WebElement textelement = getElement(window_object, "name", dropdown_name);

		Select select_element = new Select(textelement);
		try
		{
			if( ! (select_element.getFirstSelectedOption().getText().equalsIgnoreCase(dropdown_value) ))	
				throw new AtomExecutionException("Values do not match. Selected Value : "+select_element.getFirstSelectedOption().getText() +" .Expected Value : "+dropdown_value);
		}
		catch(Exception e)
		{
			throw new AtomExecutionException("Error while matching dropdown with value."+ dropdown_value +". Exception :: " + e.getMessage());
		}
	}

	public void browseToPageByUrl(String browse_Url) throws AtomExecutionException,Exception
	{
		browseToPageByUrl(browser_handle,browse_Url);
	}

	/**
	 * Behaves the same as goToUrl except for the error text.
	 */
	public void browseToPageByUrl(String window_handle,String browse_Url) throws AtomExecutionException,Exception
	{
		WebDriver window_object = getWebDriverObject(window_handle);
		try
		{
			window_object.get(browse_Url);
		}
		catch(Exception e)
		{
			throw new AtomExecutionException ("Error while getting to an URL. URL:"+browse_Url + ". Exception :: " + e.getMessage());
		}
	}

	public void selectFromListBoxByName(String list_Element, String list_Value) throws AtomExecutionException,Exception
	{
		selectFromListBoxByName(browser_handle,list_Element,list_Value );
	}

	public void selectFromListBoxByName(String window_handle,String element, String value) throws AtomExecutionException,Exception
	{
		selectElement(window_handle, "name", element, value);
	}

	public void selectFromListBoxById(String list_Element, String list_Value) throws AtomExecutionException,Exception
	{
		selectFromListBoxById(browser_handle,list_Element,list_Value );
	}

	public void selectFromListBoxById(String window_handle,String element, String value) throws AtomExecutionException,Exception
	{
		selectElement(window_handle, "id", element, value);
	}



	public void selectFromDropDownByNameUsingText(String dropDrown_Name, String dropDown_Text) throws AtomExecutionException,Exception
	{
		selectFromDropDownByNameUsingText(browser_handle,dropDrown_Name,dropDown_Text );
	}

	/**
	 * Despite UsingText, this goes through the full fallback, so a value that is not any option's
	 * text can still match by value or index.
	 */
	public void selectFromDropDownByNameUsingText(String window_handle,String element, String value) throws AtomExecutionException,Exception
	{
		selectElement(window_handle, "name", element, value);
	}

	public void clickButtonByValue(String button_Value) throws AtomExecutionException,Exception
	{
		clickButtonByValue(browser_handle,button_Value);
	}

	/**
	 * Searches four groups in order (button elements by visible text, then submit, button and
	 * reset inputs by text or value attribute) and clicks the first match. All four lists are
	 * fetched before any click.
	 */
	public void clickButtonByValue(String window_handle,String button_Value) throws AtomExecutionException,Exception
	{
		WebDriver window_object = null; 
		String msg = "";
		boolean found = false;
		window_object = getWebDriverObject(window_handle);
		try
		{
			msg = "Error while finding Button by value. Button Value :"+button_Value;
			List<WebElement> btnelements = window_object.findElements(By.xpath("//button"));
			List<WebElement> btnelements1 = window_object.findElements(By.xpath("//input[@type='submit']"));
			List<WebElement> btnelements2 = window_object.findElements(By.xpath("//input[@type='button']"));
			List<WebElement> btnelements3 = window_object.findElements(By.xpath("//input[@type='reset']"));
			if( ! btnelements.isEmpty())
			{
				for(WebElement btn : btnelements)
				{
					if (btn.getText().equalsIgnoreCase(button_Value))
					{
						// click rethrows a stale reference unwrapped, and the outer catch wraps it
						// with the find message; there is no retry here.
						click(window_object, btn, button_Value);
						found = true;
						break;
					}	
				}
			}
							
			if( ! btnelements1.isEmpty() && ( ! found) )
			{
				for(WebElement btn : btnelements1)
				{
					if ( (btn.getText().equalsIgnoreCase(button_Value) || btn.getAttribute("value").equalsIgnoreCase(button_Value)))
					{
						click(window_object, btn, button_Value);
						found = true;
						break;
					}
				}
			}

			if( ! btnelements2.isEmpty() && ( ! found) )
			{
				for(WebElement btn : btnelements2)
					if ( (btn.getText().equalsIgnoreCase(button_Value) || btn.getAttribute("value").equalsIgnoreCase(button_Value)) )
					{
						click(window_object, btn, button_Value);
						found = true;
						break;
					}
			}

			if( ! btnelements3.isEmpty() && ( ! found))
			{
				for(WebElement btn : btnelements3)
				{
					if ( ( btn.getText().equalsIgnoreCase(button_Value)) || (btn.getAttribute("value").equalsIgnoreCase(button_Value)) )
					{
						click(window_object, btn, button_Value);
						found = true;
						break;
					}
				}
			}

		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());	
		}
		if(! found)
			throw new AtomExecutionException("Button not found! Button Value : "+button_Value);

	}

	public void matchFromListBoxByName(String list_name, String list_value) throws AtomExecutionException,Exception
	{
		matchFromListBoxByName(browser_handle,list_name, list_value);
	}

	/**
	 * Unlike matchFromDropDownByName, this uses findElement directly, so there is no
	 * displayed/enabled check or mouse move, and the first element with the name is used.
	 */
	public void matchFromListBoxByName(String window_handle,String list_name, String list_value) throws AtomExecutionException,Exception
	{
		String msg = "";
		WebDriver window_object = getWebDriverObject(window_handle);
		try
		{
			msg = "- Error while finding dropdown by Name. Dropdown Name" +list_name;
			WebElement textelement = window_object.findElement(By.name(list_name));

			Select select_element = new Select(textelement);
			msg = "- Error while mag dropdown with value." +list_value;
			if( ! (select_element.getFirstSelectedOption().getText().equalsIgnoreCase(list_value) ))	
			{
				msg = "- Values do not match. Selected Value : "+select_element.getFirstSelectedOption().getText() +" . Expected Value : "+list_value;
				throw new AtomExecutionException(msg);
			}

		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());
		}
	}

	public void clickImageBySrc(String image_src) throws AtomExecutionException,Exception
	{
		clickImageBySrc(browser_handle,image_src);
	}
	/**
	 * The src attribute must match exactly as written in the page. A stale image from click
	 * propagates unwrapped, because there is no retry.
	 */
	public void clickImageBySrc(String window_handle,String image_src) throws AtomExecutionException,Exception
	{
		WebDriver window_object = getWebDriverObject(window_handle);
		WebElement linkelement = null;
		try
		{
			linkelement = window_object.findElement(By.xpath("//img[@src='" + image_src + "']"));
		}
		catch(Exception e)
		{
			throw new AtomExecutionException ("Error while clicking link by image source. Image source"+image_src+ ". Exception :: " + e.getMessage());
		}
		click(window_object, linkelement, image_src);
	}

	public void matchTextInPopupByText(String popup_Text) throws AtomExecutionException,Exception
	{
		matchTextInPopupByText(browser_handle, popup_Text);
	}

	/**
	 * Waits up to 30 attempts for an alert and compares its text without regard to case. The alert
	 * is left open whether or not it matches. If no alert appears within the attempts, the method
	 * returns without error.
	 */
	public void matchTextInPopupByText(String window_handle,String popup_Text) throws AtomExecutionException,Exception
	{
		boolean PopupNotFound= true;
		Alert alert = null;
		Integer SecondsElapsed = 0;
		Integer TimeOutSecondsInt = 30;
		WebDriver window_object = null; 
		String msg = "";

		window_object = getWebDriverAlertObject(window_handle);

		while(PopupNotFound && SecondsElapsed< TimeOutSecondsInt)
		{
			try
			{
				msg = "- Error while switching to alert window";
				alert = window_object.switchTo().alert();
				PopupNotFound = false;
				msg = "- Error while matching text in popup window";
				if( ! (alert.getText().equalsIgnoreCase(popup_Text)))
				{
					msg = "- Values do not match. Pop-up Text : "+alert.getText() +" . Expected Value : "+popup_Text;
					throw new AtomExecutionException(msg);
				}
			}
			catch (UnsupportedOperationException uop) 
			{
				if (getWebDriverObject(window_handle).getClass().getName().equalsIgnoreCase("org.openqa.selenium.htmlunit.HtmlUnitDriver"))
					PopupNotFound = false;
				else
				{
					msg="-Popup not supported.";
					throw new AtomExecutionException (msg);
				}
				continue;
			} 
			catch(NoAlertPresentException noal)
			{
				SecondsElapsed++;
				Thread.sleep(1000);
			}
			catch(ClassCastException e)
			{
				SecondsElapsed++;
				Thread.sleep(1000);
			}
			catch(Exception e)
			{
				throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());
			}
		}
	}

	public void selectFromMultipleDropDownByName(String dropdown_names, String dropdown_values) throws AtomExecutionException,Exception
	{
		selectFromMultipleDropDownByName(browser_handle,dropdown_names, dropdown_values);
	}

	public void selectFromMultipleDropDownByName(String window_handle,String elements, String values) throws AtomExecutionException,Exception
	{
		SelectMultipleElement(window_handle, "name", elements, values);
	}

	public void selectFromMultipleDropDownById(String dropdown_names, String dropdown_values) throws AtomExecutionException,Exception
	{
		selectFromMultipleDropDownById(browser_handle,dropdown_names, dropdown_values);
	}

	public void selectFromMultipleDropDownById(String window_handle,String elements, String values) throws AtomExecutionException,Exception
	{
		SelectMultipleElement(window_handle, "id", elements, values);
	}

	public void setTextByIndex(String text_Index, String text_Value) throws AtomExecutionException,Exception
	{
		setTextByIndex(browser_handle,text_Index, text_Value);
	}

	/**
	 * Targets the input whose tabindex attribute equals text_Index. It sends Ctrl+A followed by
	 * the text, so the existing content is selected and typed over instead of being cleared with
	 * clear().
	 */
	public void setTextByIndex(String window_handle,String text_Index, String text_Value) throws AtomExecutionException,Exception
	{
		WebDriver window_object = null; 
		String msg = "";
		window_object = getWebDriverObject(window_handle);
		try
		{
			msg = "- Error while finding element by text field index. Text Field Index :"+text_Index;
			WebElement textelement = window_object.findElement(By.xpath("//input[@tabindex='"+text_Index+"']"));
			msg = "- Error while setting text field with value.Text Field Id : "+text_Index +". Value : "+text_Value;
			textelement.sendKeys(Keys.chord(Keys.CONTROL, "a"), text_Value);
		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());
		}
	}

	public void setMultipleTextByIndex(String elements, String values) throws AtomExecutionException,Exception
	{
		setMultipleTextByIndex(browser_handle,elements, values);
	}

	/**
	 * Pairs colon-separated tabindex values with texts. It uses findElement directly, so there is
	 * no visibility check, and on a stale element it sets a 10-second implicit wait before one
	 * retry.
	 */
	public void setMultipleTextByIndex(String window_handle,String elements, String values) throws AtomExecutionException,Exception
	{
		String msg = "";
		WebDriver window_object = getWebDriverObject(window_handle);
		String[] arrElements = null;
		String[] arrValues = null;
		WebElement textelement = null;
		try
		{ 
			arrElements = removeBrackets(elements).split(":");
			arrValues = removeBrackets(values).trim().split(":");
		}
		catch(Exception e)
		{
			throw new AtomExecutionException("Error while parsing lists. Element list " + elements + "  Value list " + values + "  Exception :: " + e.getMessage());
		}
		if(arrElements.length != arrValues.length)
		{
			throw new AtomExecutionException("Error::Unequal number of elements in each list. Element List:"+arrElements.length + ". Values List:"+arrValues.length);
		}
		for(int i = 0;i<arrElements.length;i++)

		{
			msg = "- Error while trying to find Text Field by index. Text Field Index:"+arrElements[i];
			try
			{
				textelement = window_object.findElement(By.xpath("//input[@tabindex='"+arrElements[i]+"']"));
			}
			catch(Exception e)
			{
				throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());
			}
			try
			{
				set(window_object, textelement, arrElements[i], arrValues[i], true);
			}
			catch(StaleElementReferenceException e)
			{
				window_object.manage().timeouts().implicitlyWait(10, TimeUnit.SECONDS);
				textelement = window_object.findElement(By.xpath("//input[@tabindex='"+arrElements[i]+"']"));
				set(window_object, textelement, arrElements[i], arrValues[i], true);
			}
		}
	}

	public void verifyTextualContent(String textual_Content) throws AtomExecutionException,Exception
	{
		verifyTextualContent(browser_handle,textual_Content);
	}

	/**
	 * Passes when the visible text of the body contains textual_Content. The mismatch error is
	 * rewrapped, so its text is nested in the final message.
	 */
	public void verifyTextualContent(String window_handle,String textual_Content) throws AtomExecutionException,Exception
	{
		WebDriver window_object = null; 
		String msg = "";
		window_object = getWebDriverObject(window_handle);
		try
		{
			msg="-Error while finding Texual Content. Id Text"+textual_Content;
			WebElement textelement = window_object.findElement(By.tagName("body"));
			if( ! (textelement.getText().contains(textual_Content)))
			{
				msg = "-Page do not contain text. Text : "+textual_Content;
				throw new AtomExecutionException(msg);
			}
		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());
		}
	}

	public void selectFromRadioGroupByValue(String radiogroup_name, String radiogroup_value) throws AtomExecutionException,Exception
	{
		selectFromRadioGroupByValue(browser_handle,radiogroup_name,radiogroup_value);
	}

	/**
	 * Goes through selectElement, which builds a Select on the found element, so the name must
	 * identify a select element rather than radio inputs.
	 */
	public void selectFromRadioGroupByValue(String window_handle,String element, String value) throws AtomExecutionException,Exception
	{
		selectElement(window_handle, "name", element, value);
	}

	public void matchFromRadioGroupByValue(String radiogroup_name, String radiogroup_value) throws AtomExecutionException,Exception
	{
		matchFromRadioGroupByValue(browser_handle, radiogroup_name, radiogroup_value);
	}

	/**
	 * Also wraps the element in a Select and compares the first selected option's text, so it
	 * works on a select element with this name.
	 */
	public void matchFromRadioGroupByValue(String window_handle,String radiogroup_name, String radiogroup_value) throws AtomExecutionException,Exception
	{
		WebDriver window_object = getWebDriverObject(window_handle);
		WebElement req_element = getElement(window_object, "name", radiogroup_name);
		Select select_element = new Select(req_element);
		if( ! select_element.getFirstSelectedOption().getText().equalsIgnoreCase(radiogroup_value))
			throw new AtomExecutionException("Values do not match. Selected Value Value : "+select_element.getFirstSelectedOption().getText() +" .Expected Value : "+radiogroup_value);
	}

	public void clickButtonByText(String button_Text) throws AtomExecutionException,Exception
	{
		clickButtonByText(browser_handle,button_Text);
	}

	/**
	 * Checks only button tags, compares visible text without regard to case, and clicks the first
	 * match directly, without the stale-reference retry.
	 */
	public void clickButtonByText(String window_handle,String button_Text) throws AtomExecutionException,Exception
	{
		WebDriver window_object = null; 
		String msg ="";
		boolean found = false;
		window_object = getWebDriverObject(window_handle);
		try
		{
			msg = "Error while finding Button by Text. Button Text :"+button_Text;
			List<WebElement> btnelements = window_object.findElements(By.tagName("button"));
			Iterator<WebElement> it = btnelements.iterator();
			while(it.hasNext())
			{
				
				WebElement btn = it.next();
				if (btn.getText().equalsIgnoreCase(button_Text))
				{
					btn.click();
					found = true;
					break;
				}	
			}
		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());
		}
		if( ! found)
			throw new AtomExecutionException("Button not found. Button Text = " + button_Text);

	}

	public void clickImageByTitle(String image_Title) throws AtomExecutionException,Exception
	{
		clickImageByTitle(browser_handle,image_Title);
	}

	/**
	 * Finds the image by exact title and walks up through its parents to the first anchor, then
	 * clicks that ancestor. If the walk reaches body first, the body element receives the click.
	 */
	public void clickImageByTitle(String window_handle,String image_Title) throws AtomExecutionException,Exception
	{
		WebDriver window_object = null; 
		String msg = "";
		window_object = getWebDriverObject(window_handle);
		try
		{
			msg = "Error while finding Link by Title. Link Title : "+image_Title;
			WebElement linkelement = window_object.findElement(By.xpath("//img[@title='" + image_Title + "']"));

			// walk up to the enclosing link, stopping at the body
			WebElement parent = linkelement;
			// Example: an img inside a span inside an a. The walk checks the img, moves to the
			// span, then to the a, where the loop ends and the a is clicked.
			while ( ! parent.getTagName().equalsIgnoreCase("a") ) 
			{
				parent = parent.findElement(By.xpath(".."));
				if(parent.getTagName().equalsIgnoreCase("body"))
					break;
			}

			msg="Error while clicking Link. Link Title"+image_Title;
			if (window_object.getClass().getName().equalsIgnoreCase("org.openqa.selenium.ie.InternetExplorerDriver"))
				parent.sendKeys("\n"); // workaround for internet explorer
			else
				parent.click();
		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());
		}
	}

	public void waitForWindow(String title, String time_Out) throws AtomExecutionException,Exception
	{
		waitForWindow(browser_handle,title,time_Out);
	}

	/**
	 * Checks once a second, for up to time_Out attempts, whether the title of the resolved window
	 * contains title. Other windows of the driver are not checked.
	 */
	public void waitForWindow(String window_handle,String title, String time_Out) throws AtomExecutionException,Exception
	{
		WebDriver window_object = null; 
		String msg ="";
		window_object = getWebDriverObject(window_handle);
		boolean windowNotFound = true;
		int timeout=Integer.parseInt(time_Out);
		int count=0;
		try
		{
			while(count<timeout)
			{
				if(window_object.getTitle().contains(title))
				{
					msg="- Error while finding new window";
					windowNotFound = false;
					break;
				}
				count+=1;
				msg="- Error while making the window to wait";
				Thread.sleep(1000);
			}
		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());
		}
		if(windowNotFound)
		{
			msg="-Timeout has expired.Page title not found";
			throw new AtomExecutionException(msg);
		}
	}

	/**
	 * Polls once a second for an element by id, name, xpath or class (mapped to getElement's
	 * classname). Any failure counts as a miss, including an element that exists but is hidden or
	 * disabled. Unsupported types fail before polling starts.
	 */
	public void waitForWindow(String window_handle,String element,String element_value,String time_Out) throws AtomExecutionException,Exception
	{
		WebDriver window_object = null; 
		String msg ="";
		window_object = getWebDriverObject(window_handle);
		WebElement ele=null;
		boolean elementNotFound = true;
		int timeout=Integer.parseInt(time_Out);
		int count=0;
		int case_val = -1;

		if(element.equalsIgnoreCase("id"))
		{
			case_val=1;
		}
		else if(element.equalsIgnoreCase("name"))
		{
			case_val=2;
		}
		else if(element.equalsIgnoreCase("xpath"))
		{
			case_val=3;
		}
		else if (element.equalsIgnoreCase("class"))
			case_val=4;
		else
		{
			throw new AtomExecutionException("Element type not supported. Element Type = " + element + 
					"." + "\nSupported Element types = id, name, xpath");
		}
		try
		{
			while(count<timeout && elementNotFound)
			{
				try
				{
					switch(case_val)
					{
					case 1:ele=getElement(window_object,"id",element_value);
					break;
					case 2:ele=getElement(window_object,"name",element_value);
					break;
					case 3:ele=getElement(window_object,"xpath",element_value);
					break;
					case 4:ele=getElement(window_object,"classname",element_value);
					break;
					}
					elementNotFound = false;
				}
				catch(Exception e)
				{
					count+=1;
					Thread.sleep(1000);
				}
			}
		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());
		}
		if(elementNotFound)
		{
			msg="-Timeout has expired. Page element type not found with value. Element Type = " + element + " And Value = " + element_value;
			throw new AtomExecutionException(msg);
		}

	}
	/**
	 * Returns a function that looks up locator on whichever driver it is given. The lookup throws
	 * NoSuchElementException when nothing matches, rather than returning null.
	 */
	private static Function<WebDriver, WebElement> presenceOfElementLocated(final By locator) {
		return new Function<WebDriver, WebElement>() {
			@Override
			public WebElement apply(WebDriver driver) {
				return driver.findElement(locator);
			}
		};
	}
	public void getURL(String contextvar_url) throws AtomExecutionException,Exception
	{
		getURL(browser_handle,contextvar_url);
	}

	/**
	 * Stores the current URL of the resolved window or frame in the context variable.
	 */
	public void getURL(String window_handle,String contextvar_url) throws AtomExecutionException,Exception
	{
		ZuozUtility.validateContextVar(contextvar_url);
		WebDriver window_object = null; 
		String msg ="";
		window_object = getWebDriverObject(window_handle);
		try
		{
			String url = window_object.getCurrentUrl();
			ZugLib.alterContextVar(contextvar_url,url);
		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());
		}
	}

	public void getLinks(String contextvar_url) throws AtomExecutionException,Exception
	{
		getLinks(browser_handle,contextvar_url);
	}

	/**
	 * Collects the href values of all anchors, skipping any without href or that contain 'js', and
	 * stores them comma-joined inside braces. Each new link is placed in front of the previous
	 * ones, so the order is the reverse of page order.
	 */
	public void getLinks(String window_handle,String contextvar_url) throws AtomExecutionException,Exception
	{
		ZuozUtility.validateContextVar(contextvar_url);

		WebDriver window_object = null; 
		String msg ="";
		window_object = getWebDriverObject(window_handle);
		try
		{
			List<WebElement> list_links = window_object.findElements(By.tagName("a"));
			String linkarr = "";
			String check_href = null;
			for (WebElement link : list_links)
			{
				check_href=link.getAttribute("href");
				if(check_href == null || check_href.contains("js"))
					continue;
				linkarr=linkarr.isEmpty() ? check_href : check_href+","+linkarr;
			}
			linkarr="{"+linkarr+"}";
			ZugLib.alterContextVar(contextvar_url,linkarr);
		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());
		}
	}

	public void getStringOccurrenceCountInTable(String table_id,String column_name,String textual_Content,String contextVar_count) throws AtomExecutionException,Exception
	{
		getStringOccurrenceCountInTable(browser_handle,table_id,column_name,textual_Content,contextVar_count);
	}

	/**
	 * Finds the header cell named column_name and takes its zero-based position from indexOf.
	 * Then, for every row, it counts the row's own cell at that position whose text equals
	 * textual_Content without regard to case, and stores the count as a string.
	 */
	public void getStringOccurrenceCountInTable(String window_handle,String table_id,String column_name,String textual_Content,String contextVar_count) throws AtomExecutionException,Exception
	{
		ZuozUtility.validateContextVar(contextVar_count);

		WebDriver window_object = null; 
		String msg = "";
		window_object = getWebDriverObject(window_handle);
		List<WebElement> ths = null;
		List<WebElement> rows = null;
		List<WebElement> cells = null;
		try
		{
			msg = "- Error while finding table with table id. Table Id = "+table_id;
			WebElement table = window_object.findElement(By.id(table_id));
			Integer col_nr = 0;
			Boolean found_column= false;
			msg = "- Error while selecting cells from header row in table";
			ths = table.findElements(By.tagName("th"));
			for (WebElement th :ths)
			{
				found_column = false; 
				if( (th.getText()).equalsIgnoreCase(column_name))
				{
					found_column = true;
					col_nr = ths.indexOf(th);
					break;
				}
			}
			if ( ! found_column)
			{
				msg = "-Cannot find column name in the first row of the table. Column Name "+column_name;
				throw new AtomExecutionException(msg);
			}

			Integer count = 0;
			msg = "- Error while selecting table rows";
			rows = table.findElements(By.tagName("tr"));
			for(WebElement row : rows)
			{
				msg="- Error while selecting a cell in table";
				cells = row.findElements(By.xpath("./td["+(col_nr+1) +"]"));
				for (WebElement cell : cells)
					if((cell.getText()).equalsIgnoreCase(textual_Content))
						count++;	
			}
			ZugLib.alterContextVar(contextVar_count,count.toString());
		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());		
		}
	}

	public void clickLinkInTableByRowColumnAndLinkIndex(String table_id,String row_no,String column_no, String link_index) throws AtomExecutionException,Exception
	{
		clickLinkInTableByRowColumnAndLinkIndex(browser_handle,table_id,row_no,column_no,link_index);
	}

	/**
	 * Row and column numbers are zero-based indexes into the tr list and that row's td list, while
	 * link_index is one-based. For example, row '1', column '0', link '1' clicks the first anchor
	 * in the first cell of the second tr.
	 */
	public void clickLinkInTableByRowColumnAndLinkIndex(String window_handle,String table_id,String row_no,String column_no, String link_index) throws AtomExecutionException,Exception
	{
		WebDriver window_object = null; 
		String msg = "";
		window_object = getWebDriverObject(window_handle);
		try
		{
			msg = "- Error while finding table with table id. Table Id = "+table_id;
			WebElement table = window_object.findElement(By.id(table_id));
			List<WebElement> links = null;
			WebElement cell = null ;
			msg = "- Error while trying to find cell with this row number and column number in the table. Row Number: "+row_no + " Column number: "+column_no;
			cell = table.findElements(By.tagName("tr")).get(Integer.parseInt(row_no)).findElements(By.tagName("td")).get(Integer.parseInt(column_no));
			msg = "- Error while trying to find link with this link index. Link Index: "+link_index;
			links = cell.findElements(By.tagName("a"));
			// link_index '0' becomes get(-1), which throws and is reported with the link-index
			// message.
			WebElement link= links.get(Integer.parseInt(link_index)-1);
			msg="- Error while clicking link. Link Index="+link_index;
			click(window_object, link, "link index : "+link_index);
		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());
		}
	}


	public void getRowCountInTable(String table_id,String contextVar_row_count) throws AtomExecutionException,Exception
	{
		getRowCountInTable(browser_handle,table_id,contextVar_row_count);
	}

	/**
	 * Counts every tr under the table element, including header rows and rows of nested tables,
	 * and stores the number through setContextVar.
	 */
	public void getRowCountInTable(String window_handle,String table_id,String contextVar_row_count) throws AtomExecutionException,Exception
	{
		ZuozUtility.validateContextVar(contextVar_row_count);

		String msg = "";
		WebDriver window_object = getWebDriverObject(window_handle);
		try
		{
			msg = "- Error while finding table with table id. Table Id = "+table_id;
			WebElement table = window_object.findElement(By.id(table_id));
			List<WebElement> rows = table.findElements(By.tagName("tr"));
			ZugLib.setContextVar(contextVar_row_count,String.valueOf(rows.size()));
		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());
		}
	}

	public void matchRowValuesInTable(String table_id,String column_names,String values,String row_nr) throws AtomExecutionException,Exception
	{
		matchRowValuesInTable(browser_handle,table_id,column_names,values,row_nr);
	}

	/**
	 * For each column name, finds its zero-based th position, then compares the td at that
	 * position in row row_nr (zero-based over tr) with the expected value; both are trimmed and
	 * compared without regard to case. It stops at the first mismatch or unknown column. The lists
	 * are split before the try, so an empty list fails with an unwrapped exception from
	 * removeBrackets.
	 */
	public void matchRowValuesInTable(String window_handle,String table_id,String column_names,String values,String row_nr) throws AtomExecutionException,Exception
	{
		String msg = "";
		WebDriver window_object = getWebDriverObject(window_handle);
		msg = "- Error while splitting colon seperated list";
		String[] column_name_arr = removeBrackets(column_names).split(":");
		String[] values_arr = removeBrackets(values).split(":");

		if(column_name_arr.length != values_arr.length)
		{
			msg ="- Unequal number of values passed in list. Column Name: "+column_name_arr.length+ " Values Length" + values_arr.length;
			throw new AtomExecutionException(msg);
		}

		Boolean found_column=false ;
		try
		{
			msg = "- Error while finding table with table id. Table Id = "+table_id;
			WebElement table = window_object.findElement(By.id(table_id));

			for(int iteration = 0; iteration < column_name_arr.length; iteration++)
			{
				found_column=false;
				int column_nr =0;
				msg="- Error while selecting cells from header row in table";
				List <WebElement> header_cells= table.findElements(By.tagName("th"));
				for(WebElement header: header_cells)
				{
					column_nr=header_cells.indexOf(header);
					if(header.getText().trim().equalsIgnoreCase(column_name_arr[iteration].trim()))
					{
						found_column=true;
						msg="- Error while selecting a cell in row no."+row_nr+" and column no."+column_nr;
						WebElement req_cell = table.findElements(By.tagName("tr")).get(Integer.parseInt(row_nr)).findElements(By.tagName("td")).get(column_nr);
						if( ! req_cell.getText().trim().equalsIgnoreCase(values_arr[iteration].trim()) )
						{
							msg = "- MatchRowValuesInTable-Column Name "+header.getText()+" does not contain value"+values_arr[iteration] + " in row = " + row_nr;
							throw new AtomExecutionException(msg);
						}
						break;
					}
				}
				if( ! found_column )
				{
					msg="- MatchRowValuesInTable-Column not found"+column_name_arr[iteration];
					throw new AtomExecutionException(msg);
				}
			}
		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());
		}
	}

	public void getTextInTableByRowAndColumnNumber(String table_id,String column_nr,String row_nr,String contextVar_Text) throws AtomExecutionException,Exception
	{
		getTextInTableByRowAndColumnNumber(browser_handle,table_id,column_nr,row_nr,contextVar_Text);
	}

	/**
	 * The row is zero-based over tr and the column is zero-based over that row's td cells. Note
	 * that the parameters come as column first, then row.
	 */
	public void getTextInTableByRowAndColumnNumber(String window_handle,String table_id,String column_nr,String row_nr,String contextVar_Text) throws AtomExecutionException,Exception
	{
		ZuozUtility.validateContextVar(contextVar_Text);
		WebDriver window_object = null; 
		String msg = "";
		window_object = getWebDriverObject(window_handle);
		try
		{
			msg = "- Error while finding table with table id. Table Id = "+table_id;
			WebElement table = window_object.findElement(By.id(table_id));
			msg = "Error while finding table tags";
			WebElement cell_element = table.findElements(By.tagName("tr")).get(Integer.parseInt(row_nr)).findElements(By.tagName("td")).get(Integer.parseInt(column_nr));
			ZugLib.alterContextVar(contextVar_Text,cell_element.getText());
		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());
		}
	}

	public void getTableRowNrByColumnNameAndText(String table_id,String column_name,String textual_Content,String contextVar_row_nr) throws AtomExecutionException,Exception
	{
		getTableRowNrByColumnNameAndText(browser_handle,table_id,column_name,textual_Content,contextVar_row_nr);
	}

	/**
	 * Finds the column by header text, then returns the zero-based tr index of the first row after
	 * row 0 whose cell at that position equals the trimmed text without regard to case. A row with
	 * fewer td cells than the column position throws and ends the search.
	 */
	public void getTableRowNrByColumnNameAndText(String window_handle,String table_id,String column_name,String textual_Content,String contextVar_row_nr) throws AtomExecutionException,Exception
	{
		ZuozUtility.validateContextVar(contextVar_row_nr);

		WebDriver window_object = null; 
		String msg = "";
		window_object = getWebDriverObject(window_handle);
		List<WebElement> ths = null;

		try
		{
			msg = "- Error while finding table with table id. Table Id = "+table_id;
			WebElement table = window_object.findElement(By.id(table_id));
			List<WebElement> tableRows = table.findElements(By.tagName("tr"));
			Integer col_nr = 0;
			Boolean found_column= false;
			msg = "- Error while getting header row in table.";
			msg = "- Error while selecting cells from header row in table.";
			ths = table.findElements(By.tagName("th"));
			for (WebElement th :ths)
			{
				found_column = false; 
				// col_nr is set before the comparison, so when no header matches it holds the last
				// index; the found flag keeps that value from being used.
				col_nr = ths.indexOf(th);
				if(th.getText().equalsIgnoreCase(column_name))
				{
					found_column = true;
					break;
				}
			}
			if(! found_column)
			{
				msg="-Cannot find column name in the first row of the table. Column Name = "+column_name;
				throw new AtomExecutionException(msg);
			}
			Boolean found_cell = false;
			msg="- Error while selecting table rows";
			for(WebElement row : tableRows)
			{
				// indexOf gives the row position, and row 0 is taken to be the header row and
				// skipped.
				if(tableRows.indexOf(row) == 0) continue;
							
				msg="- Error while selecting a cell in table";
				WebElement cell = row.findElements(By.tagName("td")).get(col_nr);
				if((cell.getText()).equalsIgnoreCase(textual_Content.trim())) 
				{
					ZugLib.alterContextVar(contextVar_row_nr,tableRows.indexOf(row)+"");
					found_cell = true;
					break;
				}	
			}
			if (! found_cell)
			{
				msg = "- Error:Cannot find cell with the given text. Text = "+textual_Content;
				throw new AtomExecutionException(msg);
			}
		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());		
		}
	}

	public void getTableColumnNrByColumnName(String table_id,String column_name,String contextVar_colm_nr) throws AtomExecutionException,Exception
	{
		getTableColumnNrByColumnName(browser_handle,table_id,column_name,contextVar_colm_nr);
	}

	/**
	 * Stores the zero-based index, among all th elements of the table, of the first header whose
	 * text equals column_name without regard to case.
	 */
	public void getTableColumnNrByColumnName(String window_handle,String table_id,String column_name,String contextVar_colm_nr) throws AtomExecutionException,Exception
	{
		ZuozUtility.validateContextVar(contextVar_colm_nr);

		WebDriver window_object = null; 
		String msg= "";
		window_object = getWebDriverObject(window_handle);
		try
		{
			Boolean found_column= false;
			Integer col_nr = 0;
			msg = "- Error while finding table with table id. Table Id = "+table_id;
			WebElement table = window_object.findElement(By.id(table_id));

			msg = "- Error while selecting cells from header row in table";
			List<WebElement> ths = table.findElements(By.tagName("th"));
			for (WebElement th :ths)
			{
				found_column = false; 
				col_nr = ths.indexOf(th);
				if( (th.getText()).equalsIgnoreCase(column_name))
				{
					ZugLib.alterContextVar(contextVar_colm_nr,col_nr.toString());
					found_column = true;
					break;
				}
			}
			if(! found_column)
			{
				msg="-BuiltInWebDriver.getTableColumnNrByColumnName-Cannot find column name in the first row of the table. Column Name "+ column_name;
				throw new AtomExecutionException(msg);
			}
		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());
		}
	}

	public boolean verifyUrlContent(String window_handle,String textual_Content) throws AtomExecutionException,Exception
	{
		WebDriver window_object = null; 
		String msg = "PASS";
		String msg1 = "FAIL";
		boolean flag = false;
		window_object = getWebDriverObject(window_handle);
		try
		{
			msg1="-Error while finding Textual Content. Id Text"+textual_Content;
			WebElement textelement = window_object.findElement(By.tagName("body"));
			if ( (textelement.getText().contains(textual_Content)))
			{
				msg1 = "-Page contains text. Text : "+textual_Content +" Page Source : "+ window_object.getPageSource();
				throw new AtomExecutionException(msg1);
			}
		}
		catch(Exception e)
		{
			throw new AtomExecutionException (msg+". Exception :: " + e.getMessage());
		}
		return flag;
	}

	/**
	 * Trims, then removes one outer '[' and ']' pair if both are present. '[a:b]' gives 'a:b', '
	 * a:b ' gives 'a:b', and '[a:b' is returned trimmed but otherwise unchanged. An empty or blank
	 * string throws StringIndexOutOfBoundsException at charAt(0).
	 */
	private String removeBrackets(String value)
	{
		value=value.trim();
		if(value.charAt(0)=='[' && value.endsWith("]"))
		{
			value=value.substring(1, value.length()-1);
		}
		return value;
	}

	/**
	 * Stores the visible text of the element with this id in context variable con, without the
	 * displayed/enabled checks of getElement.
	 */
	public void show(final String window_handle,String id, String con)throws AtomExecutionException, Exception
	{
		WebDriver window_object = null; 
		window_object = getWebDriverObject(window_handle);

		WebElement element = window_object.findElement(By.id(id));
		ZugLib.setContextVar(con,element.getText());
	}

	/**
	 * att has the form 'name=value', and pos is one-based among the direct children (XPath '*') of
	 * the element at xpath. For example, pos '2' with att 'class=item' passes when the second
	 * child's class attribute equals 'item' without regard to case.
	 */
	public void VerifyElementByPosition(String window_handle,String xpath,String att, String pos)throws AtomExecutionException, Exception
	{
		WebDriver window_object = null; 
		WebElement element=null;
		String[] arr=null;
		window_object = getWebDriverObject(window_handle);

		try
		{
			element= window_object.findElement(By.xpath(xpath));
		}
		catch(Exception f)
		{
			throw new AtomExecutionException("Error while finding element with xpath. Xpath = "+xpath);
		}

		try
		{
			arr = att.split("=");	
		}
		catch(Exception g)
		{
			throw new AtomExecutionException("TAG-NAME = TAG-VALUE  required. Exception = "+g.getMessage());

		}
		Integer i_pos=0;
		try
		{
			i_pos= Integer.parseInt(pos)-1;
		}
		catch(NumberFormatException e)
		{
			throw new AtomExecutionException("Integer value expected. Position = " + pos);
		}
		// get all child elements under the xpath and compare the one at the position
		List<WebElement> children=element.findElements(By.xpath("*"));
		if(!children.get(i_pos).getAttribute(arr[0]).equalsIgnoreCase(arr[1]))
		{
			throw new AtomExecutionException("Element not found at position "+pos+ " under xpath ="+xpath );
		}
	}
	
	
	/**
	 * Picks the child at the one-based position, then checks only the first descendant with
	 * tag_name; later descendants with the same tag are not considered.
	 */
	public void VerifyElementByTagNameAndPosition(String window_handle,String xpath,String tag_name,String att, String pos)throws AtomExecutionException, Exception
	{
		WebDriver window_object = null; 
		WebElement element=null;
		String[] arr=null;
		window_object = getWebDriverObject(window_handle);
		boolean found = false;
		

		try
		{
			element= window_object.findElement(By.xpath(xpath));
		}
		catch(Exception f)
		{
			throw new AtomExecutionException("Error while finding element with xpath. Xpath = "+xpath);
		}

		try
		{
			arr = att.split("=");	
		}
		catch(Exception g)
		{
			throw new AtomExecutionException("TAG-NAME = TAG-VALUE  required. Exception = "+g.getMessage());

		}
		Integer i_pos=0;
		try
		{
			i_pos= Integer.parseInt(pos)-1;
		}
		catch(NumberFormatException e)
		{
			throw new AtomExecutionException("Integer value expected. Position = " + pos);
		}
		
		List<WebElement> children=element.findElements(By.xpath("*"));
		List<WebElement> tag_elements = children.get(i_pos).findElements(By.tagName(tag_name));
		
		// check the first element with that tag name
		if(tag_elements.size()>0)
		{
			WebElement tag_element = tag_elements.get(0);
			if(tag_element.getAttribute(arr[0]).equalsIgnoreCase(arr[1]))
			{
				// found
				found = true;
			}
		}
		
		if(!found)
		{
			throw new AtomExecutionException("Element not found at position "+pos+ " under xpath =" + xpath + " with tag name = " + tag_name);
		}
	}

	/**
	 * Reloads the resolved window. Like back and forward, it runs after the page-stability wait in
	 * getWebDriverObject.
	 */
	public void refresh(String window_handle) throws AtomExecutionException,Exception
	{
		WebDriver window_object = getWebDriverObject(window_handle);
		try
		{
			window_object.navigate().refresh();
		}
		catch(Exception e)
		{
			throw new AtomExecutionException("Error while refreshing page. Exception = " +e.getMessage());
		}
	}
	
	public void back(String window_handle) throws AtomExecutionException,Exception
	{
		WebDriver window_object = getWebDriverObject(window_handle);
		try
		{
			window_object.navigate().back();
		}
		catch(Exception e)
		{
			throw new AtomExecutionException("Error while getting previous page. Exception = " +e.getMessage());
		}
	}
	
	public void forward(String window_handle) throws AtomExecutionException,Exception
	{
		WebDriver window_object = getWebDriverObject(window_handle);
		try
		{
			window_object.navigate().forward();
		}
		catch(Exception e)
		{
			throw new AtomExecutionException("Error while going to next page. Exception = " +e.getMessage());
		}
	}
	
	/**
	 * Types the absolute path of an existing local file into the located element, which is how a
	 * file input receives an upload. The element is looked up before the file is checked, so a
	 * missing element is reported first.
	 */
	public void fileUpload(String window_handle,String type, String ele,String file_path) throws AtomExecutionException,Exception
	{

		WebDriver window_object = getWebDriverObject(window_handle);
		
		WebElement element = getElement(window_object, type, ele);
		// first make sure that the file exists
		File file = new File(file_path);
		if(! file.exists())
			throw new AtomExecutionException("File not found! File Path :  " + file_path);

		String absoluteFilePath = file.getAbsolutePath();
		try
		{
			element.sendKeys(absoluteFilePath);
		}
		catch(Exception e)
		{
			throw new AtomExecutionException("Error while setting file path. Exception : " + e.getMessage());
		}
	}

	/**
	 * Sets the static flag read by the shutdown hook. Once it is set, browsers stay open when the
	 * JVM exits, and nothing here clears it.
	 */
	public void debug() throws AtomExecutionException,Exception
	{
		debug=true;
	}

	/**
	 * Reads any attribute of the element found by getElement and passes the value, even null, to
	 * alterContextVar. Every failure, including a failed lookup, is wrapped with one message.
	 */
	public void getElementAttribute(String window_handle,String element_type,String element,String attribute,String contextVar) throws AtomExecutionException,Exception
	{
		WebDriver window_object = null;
		try
		{
			window_object = getWebDriverObject(window_handle);
			WebElement Welement = getElement(window_object, element_type, element);
			String attribute_value = Welement.getAttribute(attribute);
			ZugLib.alterContextVar(contextVar,attribute_value);
		}
		catch(Exception e)
		{
			throw new AtomExecutionException ("Error while fetching element value. Element type = "+element+ "  Element Identifier = "+element + "  Exception :: " + e.getMessage());
		}
	}
	
	/**
	 * The cast fails with ClassCastException for any driver that is not a SikuliWebDriver. The
	 * local image file is turned into a file URL and matched against the rendered page; a null
	 * result is reported as not found.
	 */
	public ImageElement findImage(String window_handle,String url) throws AtomExecutionException,Exception
	{
		SikuliWebDriver window_object = null;

		window_object = (SikuliWebDriver) getWebDriverObject(window_handle);
		
		File f = new File(url);
		if ( ! f.exists() )
			throw new AtomExecutionException(url + " File cannot be located on the path specified");
		URL newURL = f.toURI().toURL();
		ImageElement image = window_object.findImageElement(newURL);
		if(image==null)
			throw new AtomExecutionException("Image not found in the page");
		return image;

	}
	
	/**
	 * Each image action finds the image again, so the match is recomputed for every click,
	 * double-click or typing step.
	 */
	public void doubleClickImage(String window_handle,String url) throws AtomExecutionException,Exception
	{
		ImageElement image = findImage(window_handle, url);
		image.doubleClick();
	}
	
	public void clickImage(String window_handle,String url) throws AtomExecutionException,Exception
	{
		ImageElement image = findImage(window_handle, url);
		image.click();
	}
	
	public void setTextByImage(String window_handle,String url,String text) throws AtomExecutionException,Exception
	{
		ImageElement image = findImage(window_handle, url);
		image.type(text);
	}
	
	/**
	 * number is the one-based position among elements with the class, and select_ele is a
	 * zero-based option index. For example, number '2' with select_ele '0' picks the first option
	 * of the second matching element.
	 */
	public void selectDropdownByClassNameAndRelativePosition(String window_handle,String classname, String number,String select_ele) throws AtomExecutionException,Exception
	{
		
		String msg = "";
		WebDriver window_object = getWebDriverObject(window_handle);
		try
		{
			msg = "Error while finding element with classname = "+ classname;
			List<WebElement> pageelements = window_object.findElements(By.className(classname));
			
			msg = "Error finding element by position. Position = " + number;
			int no = Integer.parseInt(number);
			
			WebElement dropdown = pageelements.get(no-1);
			
			msg = "Error while selecting dropdown element";
			Select select_element = new Select(dropdown);
			msg = "Error while selecting dropdown element by index. Index = " + select_ele;
			select_element.selectByIndex(Integer.parseInt(select_ele));
		}
		catch(Exception f)
		{
			throw new AtomExecutionException(msg +". Exception = " +f.getMessage());
		}	
	}
	
	/**
	 * Copies a screenshot into the directory named by context variable ZUG_LOGFILENAME, creating
	 * only the last directory level if it is missing. The driver must support TakesScreenshot, or
	 * the cast fails. dispatch calls this after other atoms fail.
	 */
	public void takeSnapShot(String window_handle) throws AtomExecutionException,Exception
	{
		
		WebDriver window_object = getWebDriverObject(window_handle);
		// Take screenshot and store as a file format
		File screenshotFile = ((TakesScreenshot)window_object).getScreenshotAs(OutputType.FILE);
		String dir = ZugLib.getContextVar("ZUG_LOGFILENAME");
		File directory = new File(dir);
		if(! directory.exists())
			directory.mkdir();
		// The counter is incremented before it is used in the name, so the first file is
		// capture1.png.
		FileUtils.copyFile(screenshotFile, new File(dir+separator+"capture"+ ++imageCounter +".png"));
	}
}
