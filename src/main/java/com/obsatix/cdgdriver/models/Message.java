package com.obsatix.cdgdriver.models;

import java.io.Serializable;

/**
 * One message of the inbox or the outbox. Inbox rows fill only receivedDate and outbox rows only
 * sentDate, while the sorts and adapters call String methods on both, so both start as "".
 */
public class Message implements Serializable {
    private long msgId;
    private int type;
    private String msg;
    private String receivedDate;
    private String sentDate;
    /**
     * Constants.MSG_STATUS_UNREAD (1) or MSG_STATUS_READ (2).
     */
    private int status;
    private boolean showReceivedBtn;

    public Message() {
        setMsgId(0);
        setType(0);
        setMsg("");
        setReceivedDate("");
        setSentDate("");
        setStatus(0);
        setShowReceivedBtn(false);
    }

    public void setMsgId(long l) {
        msgId = l;
    }

    public void setType(int i) {
        type = i;
    }

    public void setMsg(String s) {
        msg = s;
    }

    public void setReceivedDate(String s) {
        receivedDate = s;
    }

    public void setSentDate(String s) {
        sentDate = s;
    }

    public void setStatus(int i) {
        status = i;
    }

    public void setShowReceivedBtn(boolean b) {
        showReceivedBtn = b;
    }

    public long getMsgId() {
        return msgId;
    }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public String getReceivedDate() {
        return receivedDate;
    }

    public String getSentDate() {
        return sentDate;
    }

    public int getStatus() {
        return status;
    }

    public boolean isShowReceivedBtn() {
        return showReceivedBtn;
    }
}
