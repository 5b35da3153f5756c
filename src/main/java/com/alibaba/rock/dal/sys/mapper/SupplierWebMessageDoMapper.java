/*
 * Declares data access for supplier web message records: count and select by example, select by
 * Long id, selective insert and update, and a delete that takes a whole record.
 */
package com.alibaba.rock.dal.sys.mapper;

import com.alibaba.rock.dal.entity.SupplierWebMessageDo;
import com.alibaba.rock.dal.entity.SupplierWebMessageDoExample;

import java.util.List;

public interface SupplierWebMessageDoMapper {
    int countByExample(SupplierWebMessageDoExample example);

    int deleteByPrimaryKey(SupplierWebMessageDo record);

    int insertSelective(SupplierWebMessageDo record);

    List<SupplierWebMessageDo> selectByExample(SupplierWebMessageDoExample example);

    SupplierWebMessageDo selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(SupplierWebMessageDo record);
}
