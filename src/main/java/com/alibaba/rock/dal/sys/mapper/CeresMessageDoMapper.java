/*
 * Declares data access for message records: count and select by an example criteria object, fetch
 * or delete by Long id, and insert or update either whole or selectively.
 */
package com.alibaba.rock.dal.sys.mapper;

import com.alibaba.rock.dal.entity.CeresMessageDo;
import com.alibaba.rock.dal.entity.CeresMessageDoExample;

import java.util.List;

public interface CeresMessageDoMapper {
    int countByExample(CeresMessageDoExample example);

    int deleteByPrimaryKey(Long id);

    int insert(CeresMessageDo record);

    int insertSelective(CeresMessageDo record);

    List<CeresMessageDo> selectByExample(CeresMessageDoExample example);

    CeresMessageDo selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(CeresMessageDo record);

    int updateByPrimaryKey(CeresMessageDo record);
}
