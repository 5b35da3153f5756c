/*
 * Declares generic data-access operations: count and select by an example object, select by a Long
 * primary key, and delete, insert and selective update of BaseDo records. Each call names the
 * mapper class to run against, and every operation may fail with DaoException.
 */
package com.alibaba.rock.dal;

import java.util.List;

/**
 * 基本的Dao 定义，调用方法时需要传递mapper类，方便反射的实现
 *
 */
public interface BaseDao {

    public int countByExample(Class<?> mapperClazz, Object example) throws DaoException;

    public List<Object> selectByExample(Class<?> mapperClazz, Object example) throws DaoException;

    public Object selectByPrimaryKey(Class<?> mapperClazz, Long id) throws DaoException;

    public int deleteByPrimaryKey(Class<?> mapperClazz, BaseDo record) throws DaoException;

    public int insert(Class<?> mapperClazz, BaseDo record) throws DaoException;

    public int insertSelective(Class<?> mapperClazz, BaseDo record) throws DaoException;

    public int updateByPrimaryKeySelective(Class<?> mapperClazz, BaseDo record) throws DaoException;

}
