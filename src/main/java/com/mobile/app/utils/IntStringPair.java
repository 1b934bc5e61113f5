package com.mobile.app.utils;

public class IntStringPair {
	private int score;
	private String text = null;
	
	public IntStringPair(int score,String text){
		this.score = score;
		this.text = text;
	}
	
	public int getScore(){
		return score;
	}
	
	public String getText(){
		return text;
	}
}
