/*
 * Empty class with no members, constants or behaviour.
 */
package com.evvinix.common.lib.track;

public class UbEventConstant {
}
