/*
 * Declares an empty public class in the ad package.
 */
package com.evvinix.common.lib.ad;

public class AdSlots {
}
