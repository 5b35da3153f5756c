/*
 * Implements the same MyBatis cache over one Tair hash per cache id as MCTairCache, but the Tair
 * manager and area id are static, so every instance shares them. setTairManager must be called
 * before any cache method, or the static field stays null. Failed Tair calls are logged; getObject
 * and removeObject then return null and getSize returns 0.
 */
package com.alibaba.rock.cache;

import com.taobao.tair.Result;
import com.taobao.tair.ResultCode;
import com.taobao.tair.extend.DataEntryLong;
import com.taobao.tair.extend.DataEntrySimple;
import com.taobao.tair.impl.mc.MultiClusterExtendTairManager;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.ibatis.cache.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于tair实现的Cache类，用于mybatis 二级缓存
 **/
public class MybatisTairCache implements Cache {

    private String id;
    /**
     * Shared by all instances; defaults to 33, and setAreaId changes it at once for every cache,
     * including ones already built.
     */
    private static short areaId = 33;
    
    private static Logger logger = LoggerFactory.getLogger(MybatisTairCache.class);
    
    private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    
    /**
     * Static and package-visible, so it is assigned through setTairManager or from code in this
     * package.
     */
    static MultiClusterExtendTairManager tairManager;

    public MybatisTairCache() {
        super();
    }
    
    public MybatisTairCache(String id) {
        // The id is the hash key under which all entries are stored, so null is refused.
        if (id == null) { throw new IllegalArgumentException("Cache instances require an ID"); }
        this.id = id;
    }
    
    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public int getSize() {
        // One hash field per cached key, so hlen gives the entry count; a failed call reports 0.
        Result<DataEntryLong> r=tairManager.hlen(areaId, getId());
        if(r.isSuccess()) return r.getValue().getValue().intValue();
        logger.warn("tair getSize error:ID"+this.id+",Message:"+r.getRc().getMessage());
        return 0;
    }

    @Override
    public void putObject(Object key, Object value) {
        // Passes 0 as the expire, where MCTairCache passes its expire. A failed write is only logged.
        ResultCode rc=tairManager.hset(areaId, this.id, SerializeUtil.serializeKey(key),SerializeUtil.serialize(value), (short)0, 0);
        if(!rc.isSuccess()){
            logger.warn("tair putObject error:ID"+this.id+",Message:"+rc.getMessage());
        }
    }

    @Override
    public Object getObject(Object key) {
        // The serialized key is the hash field; a successful read has its JSON text parsed back
        // into an object.
        Result<DataEntrySimple> result=tairManager.hget(areaId, this.id, SerializeUtil.serializeKey(key));
        if(result.isSuccess()) return SerializeUtil.deSerialize(result.getValue().getValue());
        logger.warn("tair getObject error:ID"+this.id+",Message:"+result.getRc().getMessage());
        return null;
    }

    @Override
    public Object removeObject(Object key) {
        // hdel likewise passes 0 as its expire; on success the result code is returned rather than
        // the removed value.
        ResultCode rc=tairManager.hdel(areaId, this.id, SerializeUtil.serializeKey(key),(short)0, 0);
        if(rc.isSuccess()) return rc.getCode();
        logger.warn("tair removeObject error:ID"+this.id+",Message:"+rc.getMessage());
        return null;
    }

    @Override
    public void clear() {
        ResultCode rc=tairManager.delete(areaId, this.id);
        if(rc.isSuccess()) return ;
        logger.warn("tair clear error:ID"+this.id+",Message:"+rc.getMessage());
    }

    @Override
    public ReadWriteLock getReadWriteLock() {
         return this.readWriteLock;
    }
    
    public static void setTairManager(MultiClusterExtendTairManager rManager) {
        tairManager = rManager;
    }

    public static void setAreaId(short areaId) {
        MybatisTairCache.areaId = areaId;
    }
}
