/*
 * Declares one callback method that takes a String tag and returns nothing.
 */
package com.x5.utils;

public interface WebViewJavaScriptFunction {

    void onJsFunctionCalled(String tag);

}
