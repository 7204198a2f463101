package com.fenmebex.kyy.entity;

import java.io.Serializable;

/**
 * One product review: the buyer's nickname, the review text and its time, as the order-details
 * list of a commodity returns them.
 */
public class CommentData implements Serializable {

    private String nickName;
    private String detailAppraisal;
    /**
     * Shown as sent, e.g. "2024-03-07 21:15:00". May be null when the server leaves it out.
     */
    private String createTime;

    public CommentData() {
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDetailAppraisal() {
        return detailAppraisal;
    }

    public void setDetailAppraisal(String detailAppraisal) {
        this.detailAppraisal = detailAppraisal;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
