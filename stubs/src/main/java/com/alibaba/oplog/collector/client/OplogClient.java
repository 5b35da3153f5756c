/* Stand-in for the operation-log collector client: entries appended as JSON lines to a file in the oplog folder. */
package com.alibaba.oplog.collector.client;

import com.alibaba.oplog.collector.client.enums.DeployMode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Each entry is one line in {@code <oplogDir>/<appName>-oplog.log}: the JSON of
 * {@link Oplog#getOpLog()} plus appId, appName and deployMode.
 */
public class OplogClient {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String appId;
    private final String appName;
    private final DeployMode deployMode;
    private final String oplogDir;
    private String encoding = "UTF-8";

    public OplogClient(String appId, String appName, DeployMode deployMode, String oplogDir) {
        this.appId = appId;
        this.appName = appName;
        this.deployMode = deployMode;
        this.oplogDir = oplogDir;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public synchronized void log(Oplog oplog) throws OPLogCollectException {
        if (StringUtils.isBlank(appId) || StringUtils.isBlank(appName)) {
            throw new OPLogCollectException("appId and appName must not be blank");
        }
        if (StringUtils.isBlank(oplogDir)) {
            throw new OPLogCollectException("oplogDir must not be blank");
        }
        Map<String, Object> entry = oplog.getOpLog();
        entry.put("appId", appId);
        entry.put("appName", appName);
        entry.put("deployMode", deployMode == null ? null : deployMode.name());
        File dir = new File(oplogDir);
        try {
            String line = MAPPER.writeValueAsString(entry) + "\n";
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create folder " + dir);
            }
            OutputStream out = new FileOutputStream(new File(dir, appName + "-oplog.log"), true);
            try {
                out.write(line.getBytes(encoding));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new OPLogCollectException("cannot write oplog in " + dir, e);
        }
    }
}
