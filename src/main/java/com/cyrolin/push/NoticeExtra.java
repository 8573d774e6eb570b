/*
 * Holds a notice's title and message, plus an order id that defaults to "1", while its detail
 * request is pending.
 */
package com.cyrolin.push;

/**
 * 额外消息中标题和内容
 *
 */
class NoticeExtra {
    public String title;
    public String message;
    public String orderId = "1";

    /**
     * 额外消息中的标题和内容
     */
    public NoticeExtra(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
