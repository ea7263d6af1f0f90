/*
 * Declares an empty class with no fields or methods.
 */
package com.lordenex.driver;

public class TuiJian {}
