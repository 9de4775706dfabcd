/*
 * Serializable message passed between pages. It pairs an EventMsgType with an untyped payload and
 * the names of the sending and receiving pages.
 */
package com.callevex.x6game.eventmsg;

import java.io.Serializable;

public class BaseEventMsg implements Serializable {

    /**
     * Which kind of event this is; it may stay null until set.
     */
    private EventMsgType msgType;
    /**
     * Any object can go here, so receivers must cast it to the type the sender used. Java
     * serialization of the message fails at runtime if this object is not Serializable.
     */
    private Object data;
    /*消息发送的页面*/
    private String sendPage;
    /*消息接受的页面*/
    private String receivePage;

    public EventMsgType getMsgType() {
        return msgType;
    }

    public void setMsgType(EventMsgType msgType) {
        this.msgType = msgType;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getSendPage() {
        return sendPage;
    }

    public void setSendPage(String sendPage) {
        this.sendPage = sendPage;
    }

    public String getReceivePage() {
        return receivePage;
    }

    public void setReceivePage(String receivePage) {
        this.receivePage = receivePage;
    }

    @Override
    public String toString() {
        // Includes the payload through its own toString, with the page names shown in quotes.
        return "BaseEventMsg{" +
                "msgType=" + msgType +
                ", data=" + data +
                ", sendPage='" + sendPage + '\'' +
                ", receivePage='" + receivePage + '\'' +
                '}';
    }
}
