/*
 * Stand-in for the ZUG test engine's API (ZUG is not on any registry): the checked exception an
 * atom throws when it fails.
 */
package com.zalvonex.zug.exceptions;

public class AtomExecutionException extends Exception {

	public AtomExecutionException(String message) {
		super(message);
	}

	public AtomExecutionException(String message, Throwable cause) {
		super(message, cause);
	}
}
