/*
 * Small working replacement for the Sikuli WebDriver library: Selenium's ChromeDriver that finds
 * images on the page. The Chromium arguments in the system property webdriver.chrome.args
 * (space-separated) are added when it is set; as root Chromium will not start without
 * --no-sandbox.
 */
package org.sikuli.webdriver;

import java.net.URL;

import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

public class SikuliChromeDriver extends ChromeDriver implements SikuliWebDriver {

	public SikuliChromeDriver() {
		super(options());
	}

	private static ChromeOptions options() {
		ChromeOptions options = new ChromeOptions();
		String args = System.getProperty("webdriver.chrome.args");
		if (args != null && !args.trim().isEmpty()) {
			options.addArguments(args.trim().split("\\s+"));
		}
		return options;
	}

	public ImageElement findImageElement(URL image) {
		return ImageElement.find(this, image);
	}
}
