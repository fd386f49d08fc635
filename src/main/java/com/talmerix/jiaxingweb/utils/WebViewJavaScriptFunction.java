/*
 * Declares a one-method callback interface that receives a string tag.
 */
package com.talmerix.jiaxingweb.utils;

public interface WebViewJavaScriptFunction {
	
	/**
	 * Implementers decide what each tag value triggers.
	 */
	public void onJsFunctionCalled(String tag);
	
}
