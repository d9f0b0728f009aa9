/*
 * Plain holder for four public strings: method, state, content and message.
 */
package com.jallerex.bsyjhnsitd.entity;

public class UpdatePersonalInfoBean {

    public String method;
    public String state;
    public String content;
    public String message;
}
