package com.fh.util;

/**
 * Marker of the classes that send flight commands; they read none of its members.
 */
public interface FlyCommand {
}
