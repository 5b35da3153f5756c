/* Stand-in for the operation-log collector's deploy modes. */
package com.alibaba.oplog.collector.client.enums;

public enum DeployMode {
    ONLINE_LOCAL_ASYNC, DAILY_LOCAL_ASYNC
}
