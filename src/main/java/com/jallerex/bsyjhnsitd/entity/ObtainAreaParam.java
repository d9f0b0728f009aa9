/*
 * The request body for a city's areas. The constructor creates the content, so cityCode can be set
 * directly.
 */
package com.jallerex.bsyjhnsitd.entity;

public class ObtainAreaParam {

    public String method;
    public ObtainAreaContent content;

    public ObtainAreaParam() {
        content = new ObtainAreaContent();
    }

    public static class ObtainAreaContent {
        public String cityCode;
    }
}
