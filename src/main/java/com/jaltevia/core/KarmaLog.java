/*
 * Prints prefixed messages and exception text to standard output. logMessage prints only while
 * KarmaSDK.isLog is set, while logException always prints, and both hand text longer than 4000
 * characters to printChunked.
 */
package com.jaltevia.core;

/**
 * 打印日志工具类
 */
public class KarmaLog {

    /**
     * 打印消息
     */
    public static void logMessage(Object title, Object info) {
        if (KarmaSDK.isLog) {
            String log = String.valueOf(info);
            int max = 4000;
            if (log.length() > max) {
                printChunked("Playkit: " + title + "\u7eed", log);
            } else {
                System.out.println("Playkit: " + title + " - " + info);
            }
        }

    }


    /**
     * 打印异常信息
     */
    public static void logException(Object info) {
        String log = String.valueOf(info);
        int max = 4000;
        if (log.length() > max) {
            printChunked("Playkit: \u5f02\u5e38\u7eed", log);
        } else {
            System.out.println("Playkit: \u5f02\u5e38-" + info);
        }
    }

    /**
     * Trims the text, then prints 4000-character slices, each labelled with title plus a 1-based
     * piece number: 9000 characters give pieces 1, 2 and 3, the last 1000 long, and blank text
     * prints nothing.
     */
    public static void printChunked(String title, String log) {
        log = log.trim();
        int max = 4000;
        int loopCount = 0;
        while (loopCount < log.length()) {
            String toPrint;
            if (log.length() <= loopCount + max) {
                toPrint = log.substring(loopCount);
            } else {
                toPrint = log.substring(loopCount, loopCount + max);
            }

            System.out.println(title + String.valueOf(loopCount / max + 1) + "-" + toPrint);
            loopCount += max;
        }
    }
}
