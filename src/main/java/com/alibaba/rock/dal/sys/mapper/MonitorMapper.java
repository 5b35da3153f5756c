/*
 * Declares a single parameterless query that returns one String.
 */
package com.alibaba.rock.dal.sys.mapper;

public interface MonitorMapper {
    String selectMonitor();
}
