/*
 * Small working replacement for the Sikuli WebDriver library: Selenium's FirefoxDriver that finds
 * images on the page.
 */
package org.sikuli.webdriver;

import java.net.URL;

import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxProfile;

public class SikuliFirefoxDriver extends FirefoxDriver implements SikuliWebDriver {

	public SikuliFirefoxDriver() {
		super();
	}

	public SikuliFirefoxDriver(FirefoxProfile profile) {
		super(profile);
	}

	public ImageElement findImageElement(URL image) {
		return ImageElement.find(this, image);
	}
}
