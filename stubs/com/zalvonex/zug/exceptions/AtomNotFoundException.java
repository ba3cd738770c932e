/*
 * Stand-in for the ZUG test engine's API (ZUG is not on any registry): the checked exception for
 * an atom name that the operation class does not hold.
 */
package com.zalvonex.zug.exceptions;

public class AtomNotFoundException extends Exception {

	public AtomNotFoundException(String message) {
		super(message);
	}
}
