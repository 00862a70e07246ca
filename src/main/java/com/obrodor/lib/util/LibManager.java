package com.obrodor.lib.util;

/**
 * Process-wide holder of the library's shared state. getInstance() creates it on first use.
 */
public class LibManager {

    private static volatile LibManager instance;

    private LibManager() {
    }

    public static LibManager getInstance() {
        if (instance == null) {
            synchronized (LibManager.class) {
                if (instance == null) {
                    instance = new LibManager();
                }
            }
        }
        return instance;
    }
}
