/*
 * Builds JSON request bodies for named server methods and posts them through one shared
 * HttpRequestWrap. Most methods create a param object, set its method constant and content fields,
 * serialize it with the shared Gson and pass the string and the caller's callback straight to
 * requestPost. The caller therefore sees every request state itself. postJson works differently:
 * it wraps any object with JsonTool, forwards only server-finished replies and turns a network
 * error into a toast. jpgToPng is a standalone static helper that turns a Bitmap into Base64 PNG
 * text.
 */
package com.jallerex.bsyjhnsitd.https;

import android.graphics.Bitmap;
import android.util.Base64;

import com.google.gson.Gson;
import com.litesuits.http.LiteHttp;
import com.jallerex.bsyjhnsitd.config.CommonAttribute;
import com.jallerex.bsyjhnsitd.entity.CancelOrderParam;
import com.jallerex.bsyjhnsitd.entity.CreateOrderParam;
import com.jallerex.bsyjhnsitd.entity.DeviceComboParam;
import com.jallerex.bsyjhnsitd.entity.DeviceInfoParam;
import com.jallerex.bsyjhnsitd.entity.DeviceStatusParamBean;
import com.jallerex.bsyjhnsitd.entity.IssueInvoiceParam;
import com.jallerex.bsyjhnsitd.entity.ObtainAreaParam;
import com.jallerex.bsyjhnsitd.entity.ObtainCityParam;
import com.jallerex.bsyjhnsitd.entity.ObtainProvinceParam;
import com.jallerex.bsyjhnsitd.entity.OrderListParam;
import com.jallerex.bsyjhnsitd.entity.PayDeviceParam;
import com.jallerex.bsyjhnsitd.entity.PersonalInfoParam;
import com.jallerex.bsyjhnsitd.entity.QuestionHistoryParam;
import com.jallerex.bsyjhnsitd.entity.TradeStatusParam;
import com.jallerex.bsyjhnsitd.entity.UnionpayTNParam;
import com.jallerex.bsyjhnsitd.entity.UpdatePersonalInfoParam;
import com.jallerex.bsyjhnsitd.entity.WechatPayParam;
import com.jallerex.bsyjhnsitd.utils.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 封装和服务器通信的方法
 */
public class HttpRequest<T> {
    private String TAG = HttpRequest.class.getSimpleName();

    private LiteHttp liteHttp;
    /**
     * Used by the request builders below to serialize their param objects; postJson instead relies
     * on the Gson that JsonTool creates on each call.
     */
    private Gson gson;
    /**
     * Created once per HttpRequest, and every request method in this class posts through this
     * single wrapper.
     */
    private HttpRequestWrap mHttpRequestWrap;

    public HttpRequest() {
        gson = new Gson();
        mHttpRequestWrap = new HttpRequestWrap();
    }

    /**
     * Serializes t as the content of an envelope whose method is mothod, then posts it. The
     * caller's callback runs only on SERVER_FINISH. NETWORK_ERROR shows a toast, and any other
     * state produces neither a callback nor a toast.
     */
    public void postJson(T t, String mothod, final IHttpRequestCallback callback) {
        String s = JsonTool.objToString(t, mothod);
        mHttpRequestWrap.requestPost(s, new HttpRequestWrap.IHttpRequestWrapCallback() {
            @Override
            public void finished(HttpRequestSate requestSate, String resultSate, String message, JSONObject jsonContent, JSONArray jsonArray) {
                // Only the object content is forwarded; jsonArray from the wrapper is dropped, so
                // postJson callers cannot receive array content.
                if (requestSate == HttpRequestSate.SERVER_FINISH) {
                    callback.onSuccess(resultSate, message, jsonContent);
                } else if (requestSate == HttpRequestSate.NETWORK_ERROR) {
                    // A network failure never reaches the caller's callback; the user only sees a
                    // short toast.
                    UIUtils.showShortToast("网络连接失败");
                }
            }
        });
    }

    /**
     * Callback for postJson, called only when the server finished the request, with its result
     * state, message and JSON object content.
     */
    public interface IHttpRequestCallback {
        public void onSuccess(String resultState, String message, JSONObject jsonContent);

    }


    /**
     * 将Bitmap转换成Base64编码：
     */
    public static String jpgToPng(Bitmap picture) {
        // The input format does not matter: the bitmap is re-encoded as PNG, and the quality value
        // 100 is ignored because PNG is lossless. A null picture throws at compress.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, baos);

        try {
            // Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
            // every compressed byte.
            baos.close();
            byte[] buffer = baos.toByteArray();
            // Base64.DEFAULT wraps lines with newlines, so the returned text spans several lines
            // unless the caller strips them.
            return Base64.encodeToString(buffer, 0, buffer.length, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only if close throws an IOException, so callers must handle a null result.
        return null;
    }


    // ---------------------------------- 以下是集成 到 HttpRequestWrap 的接口   --------------------------------------

    /**
     * 获取设备的状态
     *
     * @param deviceId
     * @param callback
     */
    public void obtainDeviceStatus(String deviceId, HttpRequestWrap.IHttpRequestWrapCallback callback) {
        // Each builder from here on follows the same steps: set the method constant, fill content,
        // serialize with gson and post. paramBean.content must already exist when its fields are
        // set. The wrapper callback gets the raw request state, so each caller must handle network
        // errors itself.
        DeviceStatusParamBean paramBean = new DeviceStatusParamBean();

        paramBean.method = CommonAttribute.Http_deviceStatus;
        paramBean.content.deviceID = deviceId;

        String gsonStr = gson.toJson(paramBean);

        mHttpRequestWrap.requestPost(gsonStr, callback);
    }


    /**
     * 根据手机号获取设备列表
     *
     * @param userPhone
     * @param callback
     */
    public void obtainPayDeviceList(String userPhone, HttpRequestWrap.IHttpRequestWrapCallback callback) {
        // Looks devices up by phone number instead of device ID, so content carries only
        // userPhone.
        PayDeviceParam paramBean = new PayDeviceParam();

        paramBean.method = CommonAttribute.Http_payDeviceList;
        paramBean.content.userPhone = userPhone;

        String gsonStr = gson.toJson(paramBean);
        mHttpRequestWrap.requestPost(gsonStr, callback);
    }


    /**
     * 获取设备的 套餐列表
     *
     * @param deviceID
     * @param callback
     */
    public void obtainDeviceCombo(String deviceID, HttpRequestWrap.IHttpRequestWrapCallback callback) {
        // The combo queries from here on share DeviceComboParam and send only deviceID; they
        // differ solely in the method constant.
        DeviceComboParam paramBean = new DeviceComboParam();

        paramBean.method = CommonAttribute.Http_deviceCombo;
        paramBean.content.deviceID = deviceID;

        String gsonStr = gson.toJson(paramBean);

        mHttpRequestWrap.requestPost(gsonStr, callback);
    }

    /**
     * 获取设备的 套餐列表    一周的套餐
     *
     * @param deviceID
     * @param callback
     */
    public void obtainDeviceComboOneWeek(String deviceID, HttpRequestWrap.IHttpRequestWrapCallback callback) {
        DeviceComboParam paramBean = new DeviceComboParam();

        // Only this method constant separates the one-week query from obtainDeviceCombo.
        paramBean.method = CommonAttribute.Http_deviceComboOneWeek;
        paramBean.content.deviceID = deviceID;

        String gsonStr = gson.toJson(paramBean);

        mHttpRequestWrap.requestPost(gsonStr, callback);
    }

    /**
     * 获取设备的 套餐列表    5年的套餐
     *
     * @param deviceID
     * @param callback
     */
    public void obtainDeviceComboFiveYear(String deviceID, HttpRequestWrap.IHttpRequestWrapCallback callback) {
        DeviceComboParam paramBean = new DeviceComboParam();

        // Only this method constant separates the five-year query from the other combo queries.
        paramBean.method = CommonAttribute.Http_deviceComboFiveYear;
        paramBean.content.deviceID = deviceID;

        String gsonStr = gson.toJson(paramBean);

        mHttpRequestWrap.requestPost(gsonStr, callback);
    }

    /**
     * 获取设备的 套餐列表    流量包
     *
     * @param deviceID
     * @param callback
     */
    public void obtainDeviceComboFlow(String deviceID, HttpRequestWrap.IHttpRequestWrapCallback callback) {
        DeviceComboParam paramBean = new DeviceComboParam();

        // Only this method constant separates the flow package query from the other combo queries.
        paramBean.method = CommonAttribute.Http_deviceComboFlow;
        paramBean.content.deviceID = deviceID;

        String gsonStr = gson.toJson(paramBean);

        mHttpRequestWrap.requestPost(gsonStr, callback);
    }


    /**
     * 生成订单
     *
     * @param userPhone
     * @param deviceID
     * @param comboID
     * @param callback
     */
    public void obtainCreateOrder(String userPhone, String deviceID, String comboID, HttpRequestWrap.IHttpRequestWrapCallback callback) {
        // Phone, device and combo IDs are sent together without checks. Gson leaves null fields
        // out by default, so a null argument drops that key from the JSON.
        CreateOrderParam paramBean = new CreateOrderParam();

        paramBean.method = CommonAttribute.Http_createOrder;
        paramBean.content.userPhone = userPhone;
        paramBean.content.deviceID = deviceID;
        paramBean.content.comboID = comboID;

        String gsonStr = gson.toJson(paramBean);
        mHttpRequestWrap.requestPost(gsonStr, callback);
    }

    /**
     * 根据设备编号 获取流水列表
     *
     * @param deviceID   设备ID
     * @param lastId     最后一条流水编号
     * @param orderCount 条数
     * @param callback
     */
    public void obtainOrderList(String deviceID, String lastId, String orderCount, HttpRequestWrap.IHttpRequestWrapCallback callback) {
        // Paging is driven by the caller: lastId and orderCount travel as strings, so numbers must
        // be formatted before the call.
        OrderListParam paramBean = new OrderListParam();
        paramBean.method = CommonAttribute.Http_orderList;
        paramBean.content.deviceID = deviceID;
        paramBean.content.lastId = lastId;
        paramBean.content.orderCount = orderCount;

        String gsonStr = gson.toJson(paramBean);
        mHttpRequestWrap.requestPost(gsonStr, callback);
    }


    /**
     * 查询订单状态
     *
     * @param userPhone
     * @param outTradeNo
     * @param callback
     */
    public void obtainTradeStatus(String userPhone, String outTradeNo, HttpRequestWrap.IHttpRequestWrapCallback callback) {
        // Sends the same two content fields as cancelOrder; only the param type and method
        // constant differ.
        TradeStatusParam paramBean = new TradeStatusParam();

        paramBean.method = CommonAttribute.Http_tradeStatus;
        paramBean.content.outTradeNo = outTradeNo;
        paramBean.content.userPhone = userPhone;

        String gsonStr = gson.toJson(paramBean);
        mHttpRequestWrap.requestPost(gsonStr, callback);
    }

    /**
     * 取消订单
     * @param userPhone
     * @param outTradeNo
     * @param callback
     */
    public void cancelOrder(String userPhone,String outTradeNo,HttpRequestWrap.IHttpRequestWrapCallback callback){
        // Shares outTradeNo and userPhone with obtainTradeStatus, but goes through its own
        // CancelOrderParam type.
        CancelOrderParam paramBean = new CancelOrderParam();

        paramBean.method = CommonAttribute.Http_cancelOrder;
        paramBean.content.outTradeNo = outTradeNo;
        paramBean.content.userPhone = userPhone;

        String gsonStr = gson.toJson(paramBean);
        mHttpRequestWrap.requestPost(gsonStr, callback);
    }

    /**
     * 通过银联的信息 - 获取 银联的 交易号
     * @param orderId
     * @param txnAmt
     * @param callback
     */
    public void obtainUnionpayTN(String orderId,String txnAmt,HttpRequestWrap.IHttpRequestWrapCallback callback){
        // Only orderId and txnAmt are sent. txnAmt is a plain string, so how the amount is
        // formatted is up to the caller.
        UnionpayTNParam paramBean = new UnionpayTNParam();
        paramBean.method=CommonAttribute.Http_obtainUnionpayTN;
        paramBean.content.orderId=orderId;
        paramBean.content.txnAmt=txnAmt;
        String gsonStr=gson.toJson(paramBean);
        mHttpRequestWrap.requestPost(gsonStr, callback);
    }


    /**
     * 获取用户的信息
     * @param deviceID
     * @param callback
     */
    public void obtainPersonalInfo(String deviceID,HttpRequestWrap.IHttpRequestWrapCallback callback){
        // Fetches the stored user info keyed by deviceID alone.
        PersonalInfoParam paramBean = new PersonalInfoParam();
        paramBean.method=CommonAttribute.Http_obtainPersonalInfo;
        paramBean.content.deviceID=deviceID;
        String gsonStr=gson.toJson(paramBean);
        mHttpRequestWrap.requestPost(gsonStr, callback);
    }

    /**
     * 更新用户信息
     *
     * @param userPhone
     * @param address
     * @param deviceID
     * @param userName
     * @param proCityAreaCode
     * @param proCityAreaName
     * @param population
     * @param callback
     */
    public void updatePersonalInfo(String userPhone,String address,String deviceID,
String userName,String proCityAreaCode,String proCityAreaName,String population,HttpRequestWrap.IHttpRequestWrapCallback callback){
        // Each argument maps one-to-one onto a content field. Because Gson omits null fields by
        // default, passing null leaves that key out and cannot clear a value on the server.
        UpdatePersonalInfoParam paramBean = new UpdatePersonalInfoParam();

        paramBean.method=CommonAttribute.Http_updatePersonalInfoAndArea;
        paramBean.content.userPhone=userPhone;
        paramBean.content.userName=userName;
        paramBean.content.address=address;
        paramBean.content.deviceID=deviceID;
        paramBean.content.proCityAreaCode=proCityAreaCode;
        paramBean.content.proCityAreaName=proCityAreaName;
        paramBean.content.population=population;
        String gsonStr = gson.toJson(paramBean);
        mHttpRequestWrap.requestPost(gsonStr, callback);
    }


    /**
     * Fetches device info by deviceID with its own method constant and the same post path as the
     * other builders.
     */
    public void obtainDeviceInfo(String deviceID,HttpRequestWrap.IHttpRequestWrapCallback callback){
        DeviceInfoParam paramBean = new DeviceInfoParam();

        paramBean.method=CommonAttribute.Http_obtainDeviceInfo;
        paramBean.content.deviceID=deviceID;
        String gsonStr = gson.toJson(paramBean);
        mHttpRequestWrap.requestPost(gsonStr, callback);

    }

    /**
     * 微信支付请求
     * @param txnAmt
     * @param spbillIp
     * @param orderId
     * @param callback
     */
    public void obtainWechatPayInfo(String txnAmt,String spbillIp,String orderId,HttpRequestWrap.IHttpRequestWrapCallback callback){
        // All three values go into content unchanged; spbillIp is not filled in here, so the
        // caller must supply it.
        WechatPayParam paramBean = new WechatPayParam();
        paramBean.method=CommonAttribute.Http_weixinpayRequest;
        paramBean.content.txnAmt=txnAmt;
        paramBean.content.spbillIp=spbillIp;
        paramBean.content.orderId=orderId;
        String gsonStr = gson.toJson(paramBean);

        mHttpRequestWrap.requestPost(gsonStr, callback);
    }

    /**
     * 获取 问题的 历史列表
     * @param  deviceID
     * @param callback
     */
    public void obtianQuestionHistory(String deviceID,HttpRequestWrap.IHttpRequestWrapCallback callback){
        // Sends only deviceID under the question-history method constant.
        QuestionHistoryParam paramBean = new QuestionHistoryParam();
        paramBean.method=CommonAttribute.Http_obtianQuestionHistory;
        paramBean.content.deviceID=deviceID;
        String gsonStr = gson.toJson(paramBean);

        mHttpRequestWrap.requestPost(gsonStr, callback);
    }

    /**
     * 开具发票
     * @param param
     * @param callback
     */
    public void issueInvoice(IssueInvoiceParam param, HttpRequestWrap.IHttpRequestWrapCallback callback){
        // Unlike the other builders, the caller prepares the whole IssueInvoiceParam, including
        // its method, and it is serialized as given.
        String gsonStr = gson.toJson(param);
        mHttpRequestWrap.requestPost(gsonStr, callback);
    }

    /**
     * 获取省列表
     * @param callback
     */
    public void obtainProvince(HttpRequestWrap.IHttpRequestWrapCallback callback) {
        ObtainProvinceParam paramBean = new ObtainProvinceParam();
        // The method name is a string literal here, as in obtainCity and obtainArea, rather than a
        // CommonAttribute constant; content is left as the constructor made it.
        paramBean.method="bsyjh.obtainProvince";

        String gsonStr=gson.toJson(paramBean);
        mHttpRequestWrap.requestPost(gsonStr, callback);
    }

    /**
     * 根据省编号获取 城市列表
     * @param provinceCode
     * @param callback
     */
    public void obtainCity(String provinceCode,HttpRequestWrap.IHttpRequestWrapCallback callback){
        ObtainCityParam paramBean = new ObtainCityParam();
        paramBean.method="bsyjh.obtainCity";
        // Only provinceCode is sent, under the literal city-list method name.
        paramBean.content.provinceCode=provinceCode;

        String gsonStr=gson.toJson(paramBean);
        mHttpRequestWrap.requestPost(gsonStr, callback);
    }

    /**
     * 根据市编码获取 地区的列表
     * @param cityCode
     * @param callback
     */
    public void obtainArea(String cityCode,HttpRequestWrap.IHttpRequestWrapCallback callback){
        ObtainAreaParam paramBean = new ObtainAreaParam();
        paramBean.method="bsyjh.obtainArea";
        // Only cityCode is sent, under the literal area-list method name.
        paramBean.content.cityCode=cityCode;

        String gsonStr=gson.toJson(paramBean);
        mHttpRequestWrap.requestPost(gsonStr, callback);
    }

}
