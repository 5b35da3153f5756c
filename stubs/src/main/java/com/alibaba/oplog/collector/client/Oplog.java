/* Stand-in for the operation-log collector's entry: the fields set on it, as a map. */
package com.alibaba.oplog.collector.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Oplog {

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void setOperatorId(String operatorId) {
        values.put("operatorId", operatorId);
    }

    public void setOperatorName(String operatorName) {
        values.put("operatorName", operatorName);
    }

    public void setOperatorNick(String operatorNick) {
        values.put("operatorNick", operatorNick);
    }

    public void setClientId(String clientId) {
        values.put("clientId", clientId);
    }

    public void setTraceId(String traceId) {
        values.put("traceId", traceId);
    }

    public void setOpName(String opName) {
        values.put("opName", opName);
    }

    public void setCustomerId(String customerId) {
        values.put("customerId", customerId);
    }

    public void setOpLogLevel(String opLogLevel) {
        values.put("opLogLevel", opLogLevel);
    }

    public void setOpItem(String opItem) {
        values.put("opItem", opItem);
    }

    public void setOpItemId(String opItemId) {
        values.put("opItemId", opItemId);
    }

    public void setOpDesc(String opDesc) {
        values.put("opDesc", opDesc);
    }

    /** Kept as a list of maps with the keys key, oldValue and newValue. */
    public void setOpContents(List<OpContent> opContents) {
        List<Map<String, String>> contents = new ArrayList<Map<String, String>>();
        for (OpContent content : opContents) {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("key", content.getKey());
            map.put("oldValue", content.getOldValue());
            map.put("newValue", content.getNewValue());
            contents.add(map);
        }
        values.put("opContents", contents);
    }

    /** The values set so far (a copy), by field name. */
    public Map<String, Object> getOpLog() {
        return new LinkedHashMap<String, Object>(values);
    }
}
