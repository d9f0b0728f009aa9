/*
 * Stand-in for Umeng's update answer (the update service is not here): it carries nothing.
 */
package com.umeng.update;

public class UpdateResponse {
}
