/*
 * Declares data access for uploaded file records: count and select by example, select by Long id,
 * selective insert and update, and a delete taking a whole record.
 */
package com.alibaba.rock.dal.sys.mapper;

import com.alibaba.rock.dal.entity.UploadFileDo;
import com.alibaba.rock.dal.entity.UploadFileDoExample;

import java.util.List;

public interface UploadFileDoMapper {
    int countByExample(UploadFileDoExample example);

    int deleteByPrimaryKey(UploadFileDo record);

    int insertSelective(UploadFileDo record);

    List<UploadFileDo> selectByExample(UploadFileDoExample example);

    UploadFileDo selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(UploadFileDo record);
}
