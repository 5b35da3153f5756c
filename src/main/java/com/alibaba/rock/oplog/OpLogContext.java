/*
 * Holds string constants that name the parameters of an operation log, and each value equals its
 * field name. The names match the fields that ClassicOplogImpl reads from OpObject and writes into
 * an Oplog.
 */
package com.alibaba.rock.oplog;

/**
 * 操作日志参数匹配
 * 
 */
public class OpLogContext {
    public final static String OperatorId   = "OperatorId";
    public final static String OperatorName = "OperatorName";
    public final static String OperatorNick = "OperatorNick";
    public final static String ClientId     = "ClientId";

    public final static String traceId      = "traceId";
    public final static String opName       = "opName";

    public final static String customerId   = "customerId";
    public final static String opLevel      = "opLevel";
    public final static String opItem       = "opItem";

    public final static String opItemId     = "opItemId";
    public final static String opContent    = "opContent";
    public final static String opDesc       = "opDesc";

    /**
     * key, oldValue and newValue describe a single before and after change, which ClassicOplogImpl
     * packs into one OpContent.
     */
    public final static String key          = "key";
    public final static String oldValue     = "oldValue";
    public final static String newValue     = "newValue";

}
