/*
 * Small working replacement for the Sikuli WebDriver library: Selenium's InternetExplorerDriver
 * that finds images on the page.
 */
package org.sikuli.webdriver;

import java.net.URL;

import org.openqa.selenium.ie.InternetExplorerDriver;

public class SikuliIEDriver extends InternetExplorerDriver implements SikuliWebDriver {

	public SikuliIEDriver() {
		super();
	}

	public ImageElement findImageElement(URL image) {
		return ImageElement.find(this, image);
	}
}
