/*
 * The shape of the server's reply listing the cities of a province, each city being a code and a
 * name.
 */
package com.jallerex.bsyjhnsitd.entity;

import java.util.List;

public class ObtainCityBean {

    public String method;
    public String state;
    public String message;
    public CityList content;

    public static class CityList {
        public List<ObtainCity> cityList;
    }

    public static class ObtainCity {
        public String cityCode;
        public String cityName;
    }
}
