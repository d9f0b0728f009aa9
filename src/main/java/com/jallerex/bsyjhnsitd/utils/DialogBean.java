/*
 * Plain data holder for a dialog's button type and text content.
 */
package com.jallerex.bsyjhnsitd.utils;

public class DialogBean {

    public int buttonType;
    public String edContent;
}
