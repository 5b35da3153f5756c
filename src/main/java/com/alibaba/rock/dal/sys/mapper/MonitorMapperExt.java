/*
 * Adds no operations; exposes the monitor query under a resource-annotated type.
 */
package com.alibaba.rock.dal.sys.mapper;

import javax.annotation.Resource;

@Resource
public interface MonitorMapperExt extends MonitorMapper {}
