/*
 * Serializable value object for one message record with nine fields. Each String setter trims its
 * input and keeps null as null, while the two Date setters store the reference as given. Equality
 * and hashing cover all nine fields, and a null field matches only null, so two records are equal
 * exactly when every field matches.
 */
package com.duowan.android.xianlu.biz.my.model;

import java.io.Serializable;
import java.util.Date;

public class MessageInfo implements Serializable {
    /**
     * A fixed serial version keeps serialized instances readable for as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private String deviceId;

    private String uid;

    private String msgType;

    private String remark;

    private String status;

    private Date createTime;

    private Date modTime;

    private String msgContent;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Because of the trim, " abc " and "abc" are stored identically, so records built from
        // padded input still compare equal.
        this.id = id == null ? null : id.trim();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId == null ? null : deviceId.trim();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid == null ? null : uid.trim();
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType == null ? null : msgType.trim();
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark == null ? null : remark.trim();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status == null ? null : status.trim();
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        // The same Date object is kept, so changing it later changes this record's equals and
        // hashCode results.
        this.createTime = createTime;
    }

    public Date getModTime() {
        return modTime;
    }

    public void setModTime(Date modTime) {
        this.modTime = modTime;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent == null ? null : msgContent.trim();
    }

    /**
     * Compares field by field through the getters, in declaration order. The getClass check,
     * rather than instanceof, means a subclass instance never equals a plain MessageInfo.
     */
    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (that == null) {
            return false;
        }
        if (getClass() != that.getClass()) {
            return false;
        }
        MessageInfo other = (MessageInfo) that;
        return (this.getId() == null ? other.getId() == null : this.getId()
                .equals(other.getId()))
                && (this.getDeviceId() == null ? other.getDeviceId() == null
                        : this.getDeviceId().equals(other.getDeviceId()))
                && (this.getUid() == null ? other.getUid() == null : this
                        .getUid().equals(other.getUid()))
                && (this.getMsgType() == null ? other.getMsgType() == null
                        : this.getMsgType().equals(other.getMsgType()))
                && (this.getRemark() == null ? other.getRemark() == null : this
                        .getRemark().equals(other.getRemark()))
                && (this.getStatus() == null ? other.getStatus() == null : this
                        .getStatus().equals(other.getStatus()))
                && (this.getCreateTime() == null ? other.getCreateTime() == null
                        : this.getCreateTime().equals(other.getCreateTime()))
                && (this.getModTime() == null ? other.getModTime() == null
                        : this.getModTime().equals(other.getModTime()))
                && (this.getMsgContent() == null ? other.getMsgContent() == null
                        : this.getMsgContent().equals(other.getMsgContent()));
    }

    /**
     * Folds the same nine fields that equals uses with the usual multiplier of 31, and a null
     * field adds 0, so equal records hash equally. With every field null the result is 31^9 in int
     * arithmetic, which overflows and wraps.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        result = prime * result
                + ((getDeviceId() == null) ? 0 : getDeviceId().hashCode());
        result = prime * result
                + ((getUid() == null) ? 0 : getUid().hashCode());
        result = prime * result
                + ((getMsgType() == null) ? 0 : getMsgType().hashCode());
        result = prime * result
                + ((getRemark() == null) ? 0 : getRemark().hashCode());
        result = prime * result
                + ((getStatus() == null) ? 0 : getStatus().hashCode());
        result = prime * result
                + ((getCreateTime() == null) ? 0 : getCreateTime().hashCode());
        result = prime * result
                + ((getModTime() == null) ? 0 : getModTime().hashCode());
        result = prime * result
                + ((getMsgContent() == null) ? 0 : getMsgContent().hashCode());
        return result;
    }
}
