package com.fh.lib;

/**
 * Stand-in for the FH camera SDK's bean holder: only the device search result that the home
 * screen keeps is used.
 */
public class Define {

    public class DevSearch {
    }
}
