/*
 * Holds the identity and audit columns shared by all tables as a plain bean implementing BaseDo,
 * with one getter and one setter per field and no checks.
 */
package com.alibaba.rock.unittest.database;

import com.alibaba.rock.dal.BaseDo;

import java.util.Date;

/**
 * 所有表共有的字段
 */
public class BaseEntity implements BaseDo {

    private Long id;

    private Date gmtCreate;

    private Date gmtModified;

    private String creator;

    private String modifier;

    /**
     * The soft-delete flag is kept as a String, not a boolean, and the bean passes through
     * whatever value it is given.
     */
    private String isDeleted;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The getter and setter hand over the same Date object, so changing a returned date also
     * changes the entity.
     */
    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }
}
