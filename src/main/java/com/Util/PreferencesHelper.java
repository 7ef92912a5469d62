package com.Util;

/**
 * The same preferences as com.micro.util.PreferencesHelper, under the name these callers use.
 */
public class PreferencesHelper extends com.micro.util.PreferencesHelper {
}
