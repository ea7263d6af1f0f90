// Stand-in for Baidu TTS's com.baidu.tts.chainofresponsibility.logger.LoggerProxy (the Baidu speech
// SDK is not served by any registry here). It only keeps whether the SDK's logging is on; speech
// itself goes through the app's own TTSUtils.
package com.baidu.tts.chainofresponsibility.logger;

public class LoggerProxy {

    private static volatile boolean printable = false;

    public static void printable(boolean on) {
        printable = on;
    }

    public static boolean isPrintable() {
        return printable;
    }
}
