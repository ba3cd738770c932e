/*
 * Calls a public method of the runtime class by a case-insensitive name, passing a list of strings
 * as its arguments. Operation classes extend it, so their public methods become callable by name.
 * Any failure in lookup, creation or the call is reported as an AtomExecutionException.
 */
package com.zalvonex.zuoz.inprocess.dispatch;

import com.zalvonex.zug.exceptions.AtomExecutionException;
import com.zalvonex.zug.exceptions.AtomNotFoundException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 *
 * This module is responsible for redirecting the calls to respective Operations modules
 * by the use of java reflection
 */

public class Dispatcher {

	/**
	 * This method invokes the method specified by the method_name and the list of inputs
	 * @param method_name
	 * @param inputs
	 * @throws AtomExecutionException
	 * @throws AtomNotFoundException
	 */
	public void dispatch(String method_name, ArrayList<String> inputs) throws AtomExecutionException, AtomNotFoundException {
		boolean method_found_flag=false;
		boolean arg_match_flag=false;
		try {
			// Resolves the runtime class, so a subclass instance searches the subclass's public
			// methods, inherited and static ones included; newInstance needs a public no-argument
			// constructor.
			Class<?> iClass=Class. forName(this.getClass().getName());
			Method[] iMethods = iClass.getMethods();
			Object iObject=iClass.newInstance();
			Object[] iParams=inputs.toArray();
			method_found_flag=false;
			for(Method lMethod:iMethods){
				if(lMethod.getName().equalsIgnoreCase(method_name)){
					method_found_flag=true;
					// The first same-named method whose parameter count equals the input count is
					// invoked; for example, five inputs select a five-parameter method.
					if(lMethod.getParameterTypes().length==inputs.toArray().length || (inputs.isEmpty() && lMethod.getParameterTypes().length==0)){
						arg_match_flag=true;
						lMethod.invoke(iObject,iParams);
						break;
					}
				}
			}
			if(method_found_flag && (!arg_match_flag))
			{
				throw new AtomExecutionException("Argument mismatch");
			}
			else if(!method_found_flag)
			{
				throw new AtomNotFoundException(method_name);
			}
		}
		catch (InvocationTargetException It) {
			// Uses the invoked method's own exception as the cause, not the reflection wrapper.
			throw new AtomExecutionException(this.getClass().getName() + "\n", It.getCause());
		}
		catch (Exception e) {
			throw new AtomExecutionException(this.getClass().getName() + "\n" + e.getClass(), e);
		}
	}

	/**
	 * This method prints the current version of ZUOZ.
	 */
	public static void main(String args[]) {
		// Prints a fixed version banner when the class is run directly.
		System.out.println("\nZuoz Premium 7.7.8");
	}
}
