package com.hiflying.smartlink;

/**
 * Stand-in for the HiFlying SDK's listener of a smart link run.
 */
public interface OnSmartLinkListener {
    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
