/*
 * The shape of the server's reply listing the areas of a city, each area being a code and a name.
 */
package com.jallerex.bsyjhnsitd.entity;

import java.util.List;

public class ObtainAreaBean {

    public String method;
    public String state;
    public String message;
    public AreaList content;

    public static class AreaList {
        public List<ObtainArea> areaList;
    }

    public static class ObtainArea {
        public String areaCode;
        public String areaName;

        /**
         * Lets an area be made in code with both its code and its name in one step.
         */
        public ObtainArea(String areaCode, String areaName) {
            this.areaCode = areaCode;
            this.areaName = areaName;
        }
    }
}
