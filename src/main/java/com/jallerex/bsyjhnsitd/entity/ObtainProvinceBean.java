/*
 * The shape of the server's reply listing provinces, each province being a code and a name, which
 * feeds the city request.
 */
package com.jallerex.bsyjhnsitd.entity;

import java.util.List;

public class ObtainProvinceBean {

    public String method;
    public String state;
    public String message;
    public ProvinceList content;

    public static class ProvinceList {
        public List<ObtainProvince> provinceList;
    }

    public static class ObtainProvince {
        public String provinceCode;
        public String provinceName;
    }
}
