/*
 * Plain Serializable holder for one message-centre entry, filled by setters and read by getters
 * with no checks, so each field stays null until it is set.
 */
package com.fenmebex.kyy.entity;

import java.io.Serializable;

/**
 * One message of the message centre. msgId is a String because NewsDetailActivity reads it with
 * getStringExtra.
 */
public class NewsManageData implements Serializable {

    private String msgId;
    private String msgTitle;
    private String msgContent;
    /**
     * Kept as the text received and never parsed here.
     */
    private String createTime;

    public NewsManageData() {
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

}
