/*
 * Writes operation logs through an OplogClient. Spring must set both property maps and then call
 * afterPropertiesSet, which builds the client. Until then the client is null and a call to log
 * fails. The deprecated OpObject overload copies fields into a new Oplog and passes it to the
 * Oplog overload, so both paths share the same error handling. A collection failure is logged with
 * the log's content and rethrown to the caller.
 */
package com.alibaba.rock.oplog.impl;

import com.alibaba.oplog.collector.client.OPLogCollectException;
import com.alibaba.oplog.collector.client.OpContent;
import com.alibaba.oplog.collector.client.Oplog;
import com.alibaba.oplog.collector.client.OplogClient;
import com.alibaba.oplog.collector.client.enums.DeployMode;
import com.alibaba.rock.oplog.OpLogger;
import com.alibaba.rock.oplog.OpObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

public class ClassicOplogImpl implements OpLogger, InitializingBean {
    /**
     * The logger is named after the OpLogger interface, so these errors appear under that
     * category.
     */
    private static final Logger log         = LoggerFactory.getLogger(OpLogger.class);

    private HashMap<String, String> opLogProperties;
    private HashMap<String, String> appProperties;

    /**
     * Assigned only in afterPropertiesSet.
     */
    private OplogClient             logger;

    @Override
    public void log(OpObject opObject) throws OPLogCollectException {
        Oplog oplog = new Oplog();
        oplog.setOperatorId(opObject.getOperatorId());
        oplog.setOperatorName(opObject.getOperatorName());
        oplog.setOperatorNick(opObject.getOperatorNick());
        oplog.setClientId(opObject.getClientId());
        // 以下都是业务参数
        oplog.setTraceId(opObject.getTraceId());
        oplog.setOpName(opObject.getOpName());
        oplog.setCustomerId(opObject.getCustomerId());
        oplog.setOpLogLevel(opObject.getOpLevel());
        oplog.setOpItem(opObject.getOpItem());
        oplog.setOpItemId(opObject.getOpItemId());
        // 修改前后
        List<OpContent> opContents = new ArrayList<OpContent>();
        // Each OpObject yields exactly one before and after entry.
        OpContent opContent = new OpContent(opObject.getKey(), opObject.getOldValue(),
            opObject.getNewValue());
        opContents.add(opContent);
        oplog.setOpContents(opContents);
        // 操作描述
        oplog.setOpDesc(opObject.getOpDesc());
        log(oplog);
    }

    @Override
    public void log(Oplog oplog) throws OPLogCollectException {
        try {
            logger.log(oplog);
        } catch (OPLogCollectException ex) {
            // The error is logged and then rethrown, so the caller still sees the failure.
            log.error("Oplog记录错误: " + oplog.getOpLog().toString(), ex);
            throw ex;
        }
    }

    public void afterPropertiesSet() throws Exception {
        // Reads appId and appName from appProperties, and oplogDir and deployMode from
        // opLogProperties. Both maps must have been set before this runs.
        String appid = appProperties.get("appId");
        String appName = appProperties.get("appName");
        String oplogDir = opLogProperties.get("oplogDir");
        String deployModeStr = opLogProperties.get("deployMode");

        DeployMode deployMode = null;
        // Only the exact value "online" selects online mode. Any other value, including a missing
        // key, selects the daily mode.
        if ("online".equals(deployModeStr)) {
            deployMode = DeployMode.ONLINE_LOCAL_ASYNC;
        } else {
            deployMode = DeployMode.DAILY_LOCAL_ASYNC;
        }

        logger = new OplogClient(appid, appName, deployMode, oplogDir);
        logger.setEncoding("UTF-8");
    }

    public void setOpLogProperties(HashMap<String, String> opLogProperties) {
        this.opLogProperties = opLogProperties;
    }

    public void setAppProperties(HashMap<String, String> appProperties) {
        this.appProperties = appProperties;
    }

}
