/*
 * The shape of the server's reply with the personal details tied to a device: name, phone,
 * address, region codes and names, and population.
 */
package com.jallerex.bsyjhnsitd.entity;

public class PersonalInfoBean {

    public String method;
    public String state;
    public String message;
    public PersonalInfo content;

    public static class PersonalInfo {
        public String deviceID;
        public String userName;
        public String userPhone;
        public String address;
        public String proCityAreaCode;
        public String proCityAreaName;
        public String population;
    }
}
