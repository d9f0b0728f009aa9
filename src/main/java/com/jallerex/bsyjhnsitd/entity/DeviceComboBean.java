/*
 * The shape of the server's reply listing a device's combos. Each combo has an id, name, price,
 * time and description, all kept as strings.
 */
package com.jallerex.bsyjhnsitd.entity;

import java.util.List;

public class DeviceComboBean {

    public String method;
    public String state;
    public String message;
    public DeviceComboList content;

    public static class DeviceComboList {
        public List<DeviceCombo> comboList;
    }

    public static class DeviceCombo {
        public String comboID;
        public String comboName;
        public String comboPrice;
        public String comboTime;
        public String comboDescribe;
    }
}
