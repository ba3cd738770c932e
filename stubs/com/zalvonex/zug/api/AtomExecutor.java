/*
 * Stand-in for the ZUG test engine's API (ZUG is not on any registry): the type through which the
 * host calls an operation class's atoms by name.
 */
package com.zalvonex.zug.api;

import com.zalvonex.zug.exceptions.AtomExecutionException;
import com.zalvonex.zug.exceptions.AtomNotFoundException;

import java.util.ArrayList;

public interface AtomExecutor {

	void dispatch(String method_name, ArrayList<String> inputs) throws AtomExecutionException, AtomNotFoundException;
}
