/*
 * Declares a class with only an empty public constructor and no members.
 */
package com.control.oil.util;

public class EmptyPlaceholder {
	
	public EmptyPlaceholder(){
		
	}

}
