/*
 * Defines the shared shape of stored records: a Long id, creation and modification times, creator
 * and modifier names, and a string deletion flag, which DefaultBaseDao sets to "n" on insert.
 */
package com.alibaba.rock.dal;

import java.util.Date;

/**
 * 所有do必须实现改类
 *
 */
public interface BaseDo {

    public Long getId();

    public void setId(Long id);

    public Date getGmtCreate();

    public void setGmtCreate(Date gmtCreate);

    public Date getGmtModified();

    public void setGmtModified(Date gmtModified);

    public String getCreator();

    public void setCreator(String creator);

    public String getModifier();

    public void setModifier(String modifier);

    public String getIsDeleted();

    public void setIsDeleted(String isDeleted);

}
