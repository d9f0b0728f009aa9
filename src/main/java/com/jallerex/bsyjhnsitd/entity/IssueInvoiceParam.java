/*
 * The request body for issuing an invoice for an order. The constructor creates the content, so
 * its title, type, address and order number can be set directly.
 */
package com.jallerex.bsyjhnsitd.entity;

public class IssueInvoiceParam {

    public String method;
    public IssueInvoiceContent content;

    public IssueInvoiceParam() {
        content = new IssueInvoiceContent();
    }

    public static class IssueInvoiceContent {
        public String invoiceTitle;
        public String invoiceType;
        public String mailingAddress;
        public String outTradeNo;
    }
}
