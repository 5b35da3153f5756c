/*
 * Declares data access for message template records: count and select by example, select by Long
 * id, selective insert and update, and a delete that takes a whole record rather than an id.
 */
package com.alibaba.rock.dal.sys.mapper;

import com.alibaba.rock.dal.entity.CeresMessageTemplateDo;
import com.alibaba.rock.dal.entity.CeresMessageTemplateDoExample;

import java.util.List;

public interface CeresMessageTemplateDoMapper {
    int countByExample(CeresMessageTemplateDoExample example);

    int deleteByPrimaryKey(CeresMessageTemplateDo record);

    int insertSelective(CeresMessageTemplateDo record);

    List<CeresMessageTemplateDo> selectByExample(CeresMessageTemplateDoExample example);

    CeresMessageTemplateDo selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(CeresMessageTemplateDo record);
}
