/*
 * Forwards to Lg.d, so it also writes nothing outside debug builds.
 */
package com.dalnetix.providerchina.utils;

/**
 * Debug log of the socket and screen lifecycle.
 */
public class LogX {
    public static void d(String tag, String msg) {
        Lg.d(tag, msg);
    }
}
