/*
 * Request body for a personal info update: the constructor creates the nested content object, so
 * callers can set its seven string fields right away, before Gson serializes it.
 */
package com.jallerex.bsyjhnsitd.entity;

public class UpdatePersonalInfoParam {

    public String method;
    public UpdatePersonalInfoContent content;

    public UpdatePersonalInfoParam() {
        content = new UpdatePersonalInfoContent();
    }

    public static class UpdatePersonalInfoContent {

        public String userPhone;
        public String userName;
        public String address;
        public String deviceID;
        public String proCityAreaCode;
        public String proCityAreaName;
        public String population;
    }
}
