package com.fh.hdutil;

/**
 * Marker of the classes that share the HD app's constants.
 */
public interface IConstant {
}
