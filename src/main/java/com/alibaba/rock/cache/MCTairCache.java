/*
 * Serves as a MyBatis second-level cache backed by a Tair hash: the entries of one cache instance
 * are fields of a single hash whose key is the cache id, kept in the configured namespace. Keys
 * and values pass through SerializeUtil as JSON strings on the way in, and values are parsed back
 * on reads. A failed Tair call is logged as a warning rather than thrown; getObject and
 * removeObject then return null and getSize returns 0. The tairManager must be injected or set
 * before any cache method runs, because none of them checks it for null.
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
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 基于tair mc实现的Cache类，用于mybatis 二级缓存
 **/
public class MCTairCache implements Cache {

    private String id;
    /**
     * Tair namespace used by every call; defaults to 974 and can be replaced through setNamespace.
     */
    private short namespace = 974;
    /**
     * Expire value passed to every hset and hdel; defaults to 86400.
     */
    private int expire = 86400;
    
    private static Logger logger = LoggerFactory.getLogger(MCTairCache.class);
    
    /**
     * Handed out by getReadWriteLock; no method of this class acquires it itself.
     */
    private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    
    @Autowired(required = false)
    private MultiClusterExtendTairManager tairManager;

    public MCTairCache() {
        super();
    }
    
    public MCTairCache(String id) {
        // A null id is rejected because the id is the hash key that holds every entry of this
        // cache.
        if (id == null) { throw new IllegalArgumentException("Cache instances require an ID"); }
        this.id = id;
    }
    
    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public int getSize() {
        // The hash holds one field per cached key, so hlen gives the entry count.
        Result<DataEntryLong> r=tairManager.hlen(namespace, getId());
        if(r.isSuccess()) return r.getValue().getValue().intValue();
        logger.warn("tair getSize error:ID"+this.id+",Message:"+r.getRc().getMessage());
        return 0;
    }

    @Override
    public void putObject(Object key, Object value) {
        ResultCode rc=tairManager.hset(namespace, this.id, SerializeUtil.serializeKey(key),SerializeUtil.serialize(value), (short)0, expire);
        if(!rc.isSuccess()){
            logger.warn("tair putObject error:ID"+this.id+",Message:"+rc.getMessage());
        }
    }

    @Override
    public Object getObject(Object key) {
        Result<DataEntrySimple> result=tairManager.hget(namespace, this.id, SerializeUtil.serializeKey(key));
        if(result.isSuccess()) return SerializeUtil.deSerialize(result.getValue().getValue());
        logger.warn("tair getObject error:ID"+this.id+",Message:"+result.getRc().getMessage());
        return null;
    }

    @Override
    public Object removeObject(Object key) {
        ResultCode rc=tairManager.hdel(namespace, this.id, SerializeUtil.serializeKey(key),(short)0, expire);
        if(rc.isSuccess()) return rc.getCode();
        logger.warn("tair removeObject error:ID"+this.id+",Message:"+rc.getMessage());
        return null;
    }

    @Override
    public void clear() {
        // Deleting the hash key drops every entry of this cache in a single call.
        ResultCode rc=tairManager.delete(namespace, this.id);
        if(rc.isSuccess()) return ;
        logger.warn("tair clear error:ID"+this.id+",Message:"+rc.getMessage());
    }

    @Override
    public ReadWriteLock getReadWriteLock() {
         return this.readWriteLock;
    }
    
    public void setTairManager(MultiClusterExtendTairManager rManager) {
        this.tairManager = rManager;
    }

	public void setNamespace(short namespace) {
		this.namespace = namespace;
	}

	public void setExpire(int expire) {
		this.expire = expire;
	}
}
