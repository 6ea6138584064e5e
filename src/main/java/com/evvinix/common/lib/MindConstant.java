package com.evvinix.common.lib;

/**
 * Marker for the classes of the mind-test screens.
 */
public interface MindConstant {
}
