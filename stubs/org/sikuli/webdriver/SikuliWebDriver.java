/*
 * Small working replacement for the Sikuli WebDriver library (its image library's native parts
 * cannot be had): a WebDriver that can find an image on the rendered page.
 */
package org.sikuli.webdriver;

import java.net.URL;

import org.openqa.selenium.WebDriver;

public interface SikuliWebDriver extends WebDriver {

	/**
	 * Returns the place where the image shows on the page, or null when it does not show.
	 */
	ImageElement findImageElement(URL image);
}
