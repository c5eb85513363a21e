/*
 * Static logging helpers that prefix messages with the calling method's file, name and line, taken
 * from a stack trace. Because isDisabled returns true, error and debug return before doing
 * anything else. When logging does run, captureCaller fills three static fields that formatMessage
 * and buildTag then read, so it must be called before either of them.
 */
package com.vellatro.tuner.util;

import android.util.Log;

public class LogUtil {

    private static String fileName;
    private static String methodName;
    private static int lineNumber;

    private LogUtil() {

    }

    /**
     * Produces, for example, onCreate(MainActivity.java:42) followed by a newline and then the
     * message.
     */
    private static String formatMessage(String message) {

        return new StringBuffer()
                .append(methodName)
                .append("(").append(fileName)
                .append(":").append(lineNumber)
                .append(")\n")
                .append(message)
                .toString();
    }

    /**
     * Builds a tag of the form GuitarFragment.java(28) from the captured file name and line.
     */
    private static String buildTag() {
        return new StringBuffer()
                .append(fileName)
                .append("(").append(lineNumber)
                .append(")")
                .toString();
    }

    /**
     * Element 0 is error or debug itself, where the Throwable was created, so element 1 is the
     * method that called it.
     */
    private static void captureCaller(StackTraceElement[] stackTraceElements) {
        fileName = stackTraceElements[1].getFileName();
        methodName = stackTraceElements[1].getMethodName();
        lineNumber = stackTraceElements[1].getLineNumber();
    }

    /**
     * Method for printing out error
     */
    public static void error(String message) {

        if (isDisabled()) {
            return;
        }

        captureCaller(new Throwable().getStackTrace());
        Log.e(fileName, formatMessage(message));
    }

    /**
     * Method for printing out debug
     */
    public static void debug(String message) {

        if (isDisabled()) {
            return;
        }

        captureCaller(new Throwable().getStackTrace());
        Log.d(buildTag(), message);
    }

    /**
     * Logging is switched off; always returns true
     */
    private static boolean isDisabled() {return true;}

}
