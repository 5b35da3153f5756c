/*
 * Extends the token mapper with a lookup by employee number and an update driven by a
 * String-to-String parameter map.
 */
package com.alibaba.rock.dal.sys.mapper;

import com.alibaba.rock.dal.entity.RockAliworkTokenDo;

import java.util.Map;

import javax.annotation.Resource;

@Resource
public interface RockAliworkTokenDoMapperExt extends RockAliworkTokenDoMapper {

    RockAliworkTokenDo getAliworkTokenByEmployeeNo(String employeeNo);

    int updateRockAliworkToken(Map<String, String> updateAliworkTokenMap);
}
