/*
 * Drives each public HttpRequest method against the test server and records what it reports
 * through IHttpRequestWrapCallback. call hands a fresh Reply to one request and drains the main
 * looper until finished has set requestSate. The main test sends the requests one by one. It then
 * reads the server's request log to check that they arrived in the order sent, and checks that the
 * update, cancel and invoice requests changed the server's records. Two more tests cover a refusal
 * from the server and an address with no listener.
 */
package com.jallerex.bsyjhnsitd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.jallerex.bsyjhnsitd.config.CommonAttribute;
import com.jallerex.bsyjhnsitd.entity.IssueInvoiceParam;
import com.jallerex.bsyjhnsitd.https.HttpRequest;
import com.jallerex.bsyjhnsitd.https.HttpRequestSate;
import com.jallerex.bsyjhnsitd.https.HttpRequestWrap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Job 19: every public HttpRequest method reaches the server and reports its reply. */
public class HttpRequestTest extends AppTestCase {

    /** What one request reported. */
    private static class Reply implements HttpRequestWrap.IHttpRequestWrapCallback {
        /**
         * Set only in finished, so null means no reply yet; call waits on this field.
         */
        HttpRequestSate requestSate;
        String resultSate, message;
        JSONObject json;
        JSONArray array;

        @Override
        public void finished(HttpRequestSate requestSate, String resultSate, String message, JSONObject json, JSONArray array) {
            this.requestSate = requestSate;
            this.resultSate = resultSate;
            this.message = message;
            this.json = json;
            this.array = array;
        }
    }

    /**
     * A new Reply for each request, so fields left by an earlier request cannot satisfy the wait.
     */
    private static Reply call(Consumer<Reply> request) {
        Reply reply = new Reply();
        request.accept(reply);
        waitFor(() -> reply.requestSate != null);
        return reply;
    }

    @Test
    public void everyMethodGetsItsReply() throws Exception {
        HttpRequest http = new HttpRequest();
        // Phone and order number are taken from the server's own data so that each request names
        // records it holds.
        String phone = server.device(ESP_DEVICE).owner.userPhone;
        String order = server.orders(ESP_DEVICE).get(0).outTradeNo;
        IssueInvoiceParam invoice = new IssueInvoiceParam();
        invoice.method = CommonAttribute.Http_issueInvoice;
        invoice.content.outTradeNo = order;
        invoice.content.invoiceType = "0";
        invoice.content.mailingAddress = "北京";
        // LinkedHashMap keeps insertion order, which is both the order requests are sent and the
        // order the server log is compared with.
        Map<String, Consumer<Reply>> requests = new LinkedHashMap<>();
        requests.put(CommonAttribute.Http_deviceStatus, r -> http.obtainDeviceStatus(ESP_DEVICE, r));
        requests.put(CommonAttribute.Http_payDeviceList, r -> http.obtainPayDeviceList(phone, r));
        requests.put(CommonAttribute.Http_deviceCombo, r -> http.obtainDeviceCombo(ESP_DEVICE, r));
        requests.put(CommonAttribute.Http_deviceComboOneWeek, r -> http.obtainDeviceComboOneWeek(ESP_DEVICE, r));
        requests.put(CommonAttribute.Http_deviceComboFiveYear, r -> http.obtainDeviceComboFiveYear(ESP_DEVICE, r));
        requests.put(CommonAttribute.Http_deviceComboFlow, r -> http.obtainDeviceComboFlow(HIFLYING_DEVICE, r));
        requests.put(CommonAttribute.Http_createOrder, r -> http.obtainCreateOrder(phone, ESP_DEVICE, "T30", r));
        requests.put(CommonAttribute.Http_orderList, r -> http.obtainOrderList(ESP_DEVICE, "0", "5", r));
        requests.put(CommonAttribute.Http_tradeStatus, r -> http.obtainTradeStatus(phone, order, r));
        requests.put(CommonAttribute.Http_obtainUnionpayTN, r -> http.obtainUnionpayTN(order, "9900", r));
        requests.put(CommonAttribute.Http_obtainPersonalInfo, r -> http.obtainPersonalInfo(ESP_DEVICE, r));
        requests.put(CommonAttribute.Http_updatePersonalInfoAndArea, r -> http.updatePersonalInfo(phone, "地址", ESP_DEVICE,
                "王五", "11_1101_110101", "北京市_市辖区_东城区", "2", r));
        requests.put(CommonAttribute.Http_obtainDeviceInfo, r -> http.obtainDeviceInfo(ESP_DEVICE, r));
        requests.put(CommonAttribute.Http_weixinpayRequest, r -> http.obtainWechatPayInfo("9900", "", order, r));
        requests.put(CommonAttribute.Http_obtianQuestionHistory, r -> http.obtianQuestionHistory(ESP_DEVICE, r));
        requests.put(CommonAttribute.Http_issueInvoice, r -> http.issueInvoice(invoice, r));
        // Keys are the method names the server must receive; these three are written out
        // literally.
        requests.put("bsyjh.obtainProvince", r -> http.obtainProvince(r));
        requests.put("bsyjh.obtainCity", r -> http.obtainCity("11", r));
        requests.put("bsyjh.obtainArea", r -> http.obtainArea("1101", r));
        // Cancelling is sent last; the check after the loop expects this order's status to be -1.
        requests.put(CommonAttribute.Http_cancelOrder, r -> http.cancelOrder(phone, order, r));

        List<String> sent = new ArrayList<>();
        for (Map.Entry<String, Consumer<Reply>> request : requests.entrySet()) {
            // Each request waits for its reply before the next is sent, so requests never overlap
            // in the server log.
            Reply reply = call(request.getValue());
            assertEquals(request.getKey(), HttpRequestSate.SERVER_FINISH, reply.requestSate);
            assertEquals(request.getKey(), CommonAttribute.HttpStateSuccess, reply.resultSate);
            // The reply carries the method name back, which shows that each request reached the
            // handler for its own method.
            assertEquals(request.getKey(), request.getKey(), reply.json.getString("method"));
            // Because requests run one at a time and each adds one log entry, the entry at index
            // sent.size() belongs to this request.
            sent.add(server.requests().get(sent.size()).get("method").getAsString());
        }
        assertEquals(new ArrayList<>(requests.keySet()), sent);
        // The updatePersonalInfo call above changed the owner's name on the server.
        assertEquals("王五", server.device(ESP_DEVICE).owner.userName);
        assertEquals("-1", server.order(order).orderStatus);
        assertEquals(1, server.invoices().size());
        // a JSON array as content is handed on as one
        assertNotNull(call(r -> http.obtianQuestionHistory(ESP_DEVICE, r)).array);
        // When the reply's content is an object, array stays null.
        assertNull(call(r -> http.obtainDeviceInfo(ESP_DEVICE, r)).array);
    }

    @Test
    public void unknownDeviceIsRefusedWithAMessage() {
        // An id the server does not hold. The exchange itself succeeds, so requestSate is
        // SERVER_FINISH while resultSate and message carry the refusal.
        Reply reply = call(r -> new HttpRequest().obtainDeviceInfo("999999999999", r));
        assertEquals(HttpRequestSate.SERVER_FINISH, reply.requestSate);
        assertEquals("fail", reply.resultSate);
        assertEquals("设备不存在", reply.message);
    }

    @Test
    public void nothingListeningIsANetworkError() throws Exception {
        // The connection fails before any reply, so the callback gets NETWORK_ERROR with no JSON
        // but with a message.
        pointAtNoServer();
        Reply reply = call(r -> new HttpRequest().obtainDeviceInfo(ESP_DEVICE, r));
        assertEquals(HttpRequestSate.NETWORK_ERROR, reply.requestSate);
        assertNull(reply.json);
        assertNotNull(reply.message);
    }
}
