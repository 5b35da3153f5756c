package com.alibaba.rock.oplog;

import com.alibaba.oplog.collector.client.OPLogCollectException;
import com.alibaba.oplog.collector.client.Oplog;

/**
 * 操作日志接口
 * 
 */
public interface OpLogger {
    /**
     * 记录操作日志
     * 
     * @param opObject
     * @throws OPLogCollectException
     */
    @Deprecated
    public void log(OpObject opObject) throws OPLogCollectException;

    /**
     * 记录操作日志
     * 
     * @param opLog
     * @throws OPLogCollectException
     */
    public void log(Oplog opLog) throws OPLogCollectException;
}
