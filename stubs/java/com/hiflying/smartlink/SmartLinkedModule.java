/*
 * Stand-in for the HiFlying SDK's linked module (no device is here to link).
 */
package com.hiflying.smartlink;

public class SmartLinkedModule {
}
