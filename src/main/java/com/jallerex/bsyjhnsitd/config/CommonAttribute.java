package com.jallerex.bsyjhnsitd.config;

/**
 * Names shared with the server and between screens. Every server method is "bsyjh." + its name.
 */
public class CommonAttribute {

    public static final String Http_deviceStatus = "bsyjh.deviceStatus";
    public static final String Http_payDeviceList = "bsyjh.payDeviceList";
    public static final String Http_deviceCombo = "bsyjh.deviceCombo";
    public static final String Http_deviceComboOneWeek = "bsyjh.deviceComboOneWeek";
    public static final String Http_deviceComboFiveYear = "bsyjh.deviceComboFiveYear";
    public static final String Http_deviceComboFlow = "bsyjh.deviceComboFlow";
    public static final String Http_createOrder = "bsyjh.createOrder";
    public static final String Http_orderList = "bsyjh.orderList";
    public static final String Http_tradeStatus = "bsyjh.tradeStatus";
    public static final String Http_cancelOrder = "bsyjh.cancelOrder";
    public static final String Http_obtainUnionpayTN = "bsyjh.obtainUnionpayTN";
    public static final String Http_obtainPersonalInfo = "bsyjh.obtainPersonalInfo";
    public static final String Http_updatePersonalInfoAndArea = "bsyjh.updatePersonalInfoAndArea";
    public static final String Http_obtainDeviceInfo = "bsyjh.obtainDeviceInfo";
    public static final String Http_weixinpayRequest = "bsyjh.weixinpayRequest";
    public static final String Http_obtianQuestionHistory = "bsyjh.obtianQuestionHistory";
    public static final String Http_submitQuestion = "bsyjh.submitQuestion";
    public static final String Http_issueInvoice = "bsyjh.issueInvoice";

    /** The reply's "state" when the server did what was asked. */
    public static final String HttpStateSuccess = "success";
    /** A device's "wifi" when it is on line. */
    public static final String WifiOnline = "online";

    /** Intent extra: the scanned device id. */
    public static final String DeviceIdAttr = "deviceId";
    /** Result extra: the add-device flow is done. */
    public static final String AddActivity_CodeAttr = "addActivityCode";
}
