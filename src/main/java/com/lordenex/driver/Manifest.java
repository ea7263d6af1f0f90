/*
 * Holds a custom permission name as a String constant, grouped under a nested permission class.
 */
package com.lordenex.driver;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.lordenex.driver.permission.JPUSH_MESSAGE";
    }
}
