/*
 * Adds no operations; exposes the template mapper under a resource-annotated type.
 */
package com.alibaba.rock.dal.sys.mapper;

import javax.annotation.Resource;

@Resource
public interface CeresMessageTemplateDoMapperExt extends CeresMessageTemplateDoMapper {}
