package com.fh.util;

/**
 * Shared constants of the classic device link; the classes that implement it read none.
 */
public interface IConstants {
}
