/*
 * Holds one private static boolean flag, initialised to true.
 */
package com.jaltevia.core;

public class SdkFlags {
    private static boolean enabled = true;
}
