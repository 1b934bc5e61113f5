/*
 * Read-only holder that pairs an int id with a text value, both fixed when it is constructed.
 */
package com.mobile.app.utils;

public class IntStringPair {
	private int id;
	private String text = null;
	
	public IntStringPair(int id,String text){
		this.id = id;
		this.text = text;
	}
	
	public int getId(){
		return id;
	}
	
	public String getText(){
		return text;
	}
}
