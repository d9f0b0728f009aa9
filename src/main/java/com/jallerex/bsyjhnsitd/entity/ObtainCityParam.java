/*
 * The request body for a province's cities. The constructor creates the content, so provinceCode
 * can be set directly.
 */
package com.jallerex.bsyjhnsitd.entity;

public class ObtainCityParam {

    public String method;
    public ObtainCityContent content;

    public ObtainCityParam() {
        content = new ObtainCityContent();
    }

    public static class ObtainCityContent {
        public String provinceCode;
    }
}
