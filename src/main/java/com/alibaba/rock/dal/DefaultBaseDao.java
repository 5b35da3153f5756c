/*
 * Carries out each BaseDao operation by reflection: it looks up a public method of the same name
 * on the mapper interface, gets a mapper from the SqlSession, and invokes that method with the
 * given argument. Inserts and selective updates first stamp audit fields on the record. Any
 * exception along the way is wrapped in a DaoException whose message starts with the mapper's
 * simple name; this covers a missing method, a null argument, a failing mapper call or an
 * unexpected return type. setSqlSession must be called before any operation.
 */
package com.alibaba.rock.dal;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.SqlSession;

/**
 * 提供所有DAO的基本实现,需要把sqlSession注入.
 *
 */
public class DefaultBaseDao implements BaseDao {

    /**
     * Source of mapper proxies; while it is null, every operation fails with a wrapped exception.
     */
    private SqlSession sqlSession;

    public void setSqlSession(SqlSession sqlSession) {
        this.sqlSession = sqlSession;
    }

    @Override
    public Object selectByPrimaryKey(Class<?> mapperClazz, Long id)
            throws DaoException {
        try {
            // getMethod matches parameter types exactly, so the mapper must declare
            // selectByPrimaryKey taking Long; a null id fails at id.getClass().
            Method select = mapperClazz.getMethod("selectByPrimaryKey",
                    id.getClass());
            return select.invoke(sqlSession.getMapper(mapperClazz), id);
        } catch (Exception e) {
            throw new DaoException(mapperClazz.getSimpleName()
                    + " select by example error:", e);
        }
    }

    @Override
    public int countByExample(Class<?> mapperClazz, Object example)
            throws DaoException {
        try {
            // The lookup uses the example's runtime class, so a mapper method declared with a
            // supertype parameter is not found.
            Method count = mapperClazz.getMethod("countByExample",
                    example.getClass());
            Object result = count.invoke(sqlSession.getMapper(mapperClazz),
                    example);
            // invoke boxes an int return into Integer; any other return type makes this cast
            // throw, and that is wrapped too.
            return (Integer) result;
        } catch (Exception e) {
            throw new DaoException(mapperClazz.getSimpleName()
                    + " select by example error:", e);
        }
    }

    @Override
    public List<Object> selectByExample(Class<?> mapperClazz, Object example)
            throws DaoException {
        try {
            Method select = mapperClazz.getMethod("selectByExample",
                    example.getClass());
            Object result = select.invoke(sqlSession.getMapper(mapperClazz),
                    example);
            return (List<Object>) result;
        } catch (Exception e) {
            throw new DaoException(mapperClazz.getSimpleName()
                    + " select by example error:", e);
        }
    }

    @Override
    public int deleteByPrimaryKey(Class<?> mapperClazz, BaseDo record)
            throws DaoException {
        try {
            Method delete = mapperClazz.getMethod("deleteByPrimaryKey",
                    record.getClass());
            Object result = delete
                    .invoke(sqlSession.getMapper(mapperClazz), record);
            return (Integer) result;
        } catch (Exception e) {
            throw new DaoException(mapperClazz.getSimpleName()
                    + " select by example error:", e);
        }
    }

    @Override
    public int insert(Class<?> mapperClazz, BaseDo record) throws DaoException {
        try {
            // The stamps below are set only after the method is found, so a missing method leaves
            // the record untouched; if the mapper call then fails, the record keeps them.
            Method insert = mapperClazz.getMethod("insert", record.getClass());
            record.setGmtCreate(new Date());
            record.setGmtModified(new Date());
            // Every inserted record starts flagged "n", that is, not deleted.
            record.setIsDeleted("n");
            Object result = insert
                    .invoke(sqlSession.getMapper(mapperClazz), record);
            return (Integer) result;
        } catch (Exception e) {
            throw new DaoException(mapperClazz.getSimpleName()
                    + " select by example error:", e);
        }
    }

    @Override
    public int insertSelective(Class<?> mapperClazz, BaseDo record)
            throws DaoException {
        try {
            Method insert = mapperClazz.getMethod("insertSelective",
                    record.getClass());
            record.setGmtCreate(new Date());
            record.setGmtModified(new Date());
            record.setIsDeleted("n");
            Object result = insert
                    .invoke(sqlSession.getMapper(mapperClazz), record);
            return (Integer) result;
        } catch (Exception e) {
            throw new DaoException(mapperClazz.getSimpleName()
                    + " select by example error:", e);
        }
    }

    @Override
    public int updateByPrimaryKeySelective(Class<?> mapperClazz, BaseDo record)
            throws DaoException {
        try {
            Method update = mapperClazz.getMethod(
                    "updateByPrimaryKeySelective", record.getClass());
            // Only gmtModified is refreshed; gmtCreate and isDeleted keep whatever the record
            // already holds.
            record.setGmtModified(new Date());
            Object result = update
                    .invoke(sqlSession.getMapper(mapperClazz), record);
            return (Integer) result;
        } catch (Exception e) {
            throw new DaoException(mapperClazz.getSimpleName()
                    + " select by example error:", e);
        }
    }

}
