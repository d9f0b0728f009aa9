package com.jallerex.bsyjhnsitd.entity;

/**
 * The province list takes no content: only the method goes out.
 */
public class ObtainProvinceParam {

    public String method;
}
