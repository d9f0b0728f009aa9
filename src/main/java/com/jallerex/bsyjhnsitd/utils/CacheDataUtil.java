/*
 * Holds the current personal info, device info, order and invoice parameters in public static
 * fields, so any class in the process can set and read them. issueInvoiceFlag starts false, and
 * nothing here synchronizes or resets these fields.
 */
package com.jallerex.bsyjhnsitd.utils;

import com.jallerex.bsyjhnsitd.entity.DeviceInfoBean;
import com.jallerex.bsyjhnsitd.entity.IssueInvoiceParam;
import com.jallerex.bsyjhnsitd.entity.OrderListBean;
import com.jallerex.bsyjhnsitd.entity.PersonalInfoBean;

public class CacheDataUtil {

    public static PersonalInfoBean.PersonalInfo  personalInfo;
    public static DeviceInfoBean.DeviceInfo      deviceInfo;
    public static OrderListBean.Order            order;
    public static IssueInvoiceParam              issueInvoiceParam;

    public static boolean                        issueInvoiceFlag = false;

}
