package com.hiflying.smartlink;

/**
 * Stand-in for the HiFlying SDK's linked module (no device is here to link).
 */
public class SmartLinkedModule {
}
