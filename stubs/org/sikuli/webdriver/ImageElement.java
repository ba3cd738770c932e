/*
 * Small working replacement for the Sikuli WebDriver library (its image library's native parts
 * cannot be had). find takes the driver's screenshot, looks for the image file's pixels in it and
 * keeps the centre of the match; the actions are done there through the driver. This is the one
 * search shared by every Sikuli driver here.
 */
package org.sikuli.webdriver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

public class ImageElement {

	/**
	 * Largest difference allowed in each colour channel of a pixel, for rendering noise.
	 */
	private static final int TOLERANCE = 24;

	private final WebDriver driver;
	private final int x;
	private final int y;

	ImageElement(WebDriver driver, int x, int y) {
		this.driver = driver;
		this.x = x;
		this.y = y;
	}

	static ImageElement find(WebDriver driver, URL image) {
		try {
			BufferedImage page = ImageIO.read(new ByteArrayInputStream(((TakesScreenshot) driver).getScreenshotAs(OutputType.BYTES)));
			BufferedImage target = ImageIO.read(image);
			if (page == null || target == null) {
				return null;
			}
			for (int top = 0; top + target.getHeight() <= page.getHeight(); top++) {
				for (int left = 0; left + target.getWidth() <= page.getWidth(); left++) {
					if (matches(page, target, left, top)) {
						return new ImageElement(driver, left + target.getWidth() / 2, top + target.getHeight() / 2);
					}
				}
			}
			return null;
		} catch (Exception e) {
			throw new RuntimeException("Image search failed: " + e.getMessage(), e);
		}
	}

	private static boolean matches(BufferedImage page, BufferedImage target, int left, int top) {
		for (int row = 0; row < target.getHeight(); row++) {
			for (int column = 0; column < target.getWidth(); column++) {
				int wanted = target.getRGB(column, row);
				if ((wanted >>> 24) < 128) {
					continue;
				}
				int seen = page.getRGB(left + column, top + row);
				for (int shift = 0; shift < 24; shift += 8) {
					if (Math.abs(((wanted >> shift) & 0xff) - ((seen >> shift) & 0xff)) > TOLERANCE) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Moves the mouse to the match: to the element at that point of the window, offset within it.
	 */
	private Actions moveToMatch() {
		JavascriptExecutor script = (JavascriptExecutor) driver;
		WebElement element = (WebElement) script.executeScript("return document.elementFromPoint(arguments[0], arguments[1]);", x, y);
		Number left = (Number) script.executeScript("return arguments[0].getBoundingClientRect().left;", element);
		Number top = (Number) script.executeScript("return arguments[0].getBoundingClientRect().top;", element);
		return new Actions(driver).moveToElement(element, x - left.intValue(), y - top.intValue());
	}

	public void click() {
		moveToMatch().click().perform();
	}

	public void doubleClick() {
		moveToMatch().doubleClick().perform();
	}

	public void type(String text) {
		click();
		driver.switchTo().activeElement().sendKeys(text);
	}
}
