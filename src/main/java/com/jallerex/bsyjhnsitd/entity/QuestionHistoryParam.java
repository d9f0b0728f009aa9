/*
 * The request body for a device's question history. The constructor creates the content, so
 * deviceID can be set directly.
 */
package com.jallerex.bsyjhnsitd.entity;

public class QuestionHistoryParam {

    public String method;
    public QuestionHistoryContent content;

    public QuestionHistoryParam() {
        content = new QuestionHistoryContent();
    }

    public static class QuestionHistoryContent {
        public String deviceID;
    }
}
