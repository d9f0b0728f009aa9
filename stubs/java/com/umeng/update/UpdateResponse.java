package com.umeng.update;

/**
 * Stand-in for Umeng's update answer (the update service is not here): it carries nothing.
 */
public class UpdateResponse {
}
