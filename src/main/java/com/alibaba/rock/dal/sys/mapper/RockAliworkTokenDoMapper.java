/*
 * Declares data access for token records: count and select by example, and full or selective
 * insert; no update, delete or id lookup is declared here.
 */
package com.alibaba.rock.dal.sys.mapper;

import com.alibaba.rock.dal.entity.RockAliworkTokenDo;
import com.alibaba.rock.dal.entity.RockAliworkTokenDoExample;

import java.util.List;

public interface RockAliworkTokenDoMapper {
    int countByExample(RockAliworkTokenDoExample example);

    int insert(RockAliworkTokenDo record);

    int insertSelective(RockAliworkTokenDo record);

    List<RockAliworkTokenDo> selectByExample(RockAliworkTokenDoExample example);
}
