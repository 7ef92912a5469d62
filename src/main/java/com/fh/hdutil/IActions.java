package com.fh.hdutil;

/**
 * Marker of the classes that handle the device broadcasts.
 */
public interface IActions {
}
