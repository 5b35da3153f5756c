/*
 * Plain holder for one operation-log record: who acted, the trace and client, the operation and
 * its target, and a key with its old and new value. Every field is a String, ids included, and all
 * of them start null.
 */
package com.alibaba.rock.oplog;

/**
 * 操作日志对象，字段与OpLogContext对应
 */
public class OpObject {

    /**
     * The operator is described by three separate fields, and nothing here ties them together or
     * requires any of them.
     */
    private String operatorId;

    private String operatorName;

    private String operatorNick;

    private String clientId;

    /**
     * traceId and clientId are stored as given; this class does not generate them.
     */
    private String traceId;

    private String opName;

    private String customerId;

    /**
     * opLevel is a free string, so any ordering of levels is left to the code that reads it.
     */
    private String opLevel;

    private String opItem;

    /**
     * opItem and opItemId describe the target separately, and either can be set without the other.
     */
    private String opItemId;

    private String opContent;

    private String opDesc;

    /**
     * One object holds one key with its old and new value, so a change to several values needs
     * several records or must pack them into these strings.
     */
    private String key;

    private String oldValue;

    private String newValue;

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperatorNick() {
        return operatorNick;
    }

    public void setOperatorNick(String operatorNick) {
        this.operatorNick = operatorNick;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getOpLevel() {
        return opLevel;
    }

    public void setOpLevel(String opLevel) {
        this.opLevel = opLevel;
    }

    public String getOpItem() {
        return opItem;
    }

    public void setOpItem(String opItem) {
        this.opItem = opItem;
    }

    public String getOpItemId() {
        return opItemId;
    }

    public void setOpItemId(String opItemId) {
        this.opItemId = opItemId;
    }

    public String getOpContent() {
        return opContent;
    }

    public void setOpContent(String opContent) {
        this.opContent = opContent;
    }

    public String getOpDesc() {
        return opDesc;
    }

    public void setOpDesc(String opDesc) {
        this.opDesc = opDesc;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }
}
