/*
 * The request body for a device's personal details. The constructor creates the content, so
 * deviceID can be set directly.
 */
package com.jallerex.bsyjhnsitd.entity;

public class PersonalInfoParam {

    public String method;
    public PersonalInfoContent content;

    public PersonalInfoParam() {
        content = new PersonalInfoContent();
    }

    public static class PersonalInfoContent {
        public String deviceID;
    }
}
