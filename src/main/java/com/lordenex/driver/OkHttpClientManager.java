package com.lordenex.driver;

/**
 * Declares no fields or methods, so there is nothing here to call.
 */
public class OkHttpClientManager {
}
