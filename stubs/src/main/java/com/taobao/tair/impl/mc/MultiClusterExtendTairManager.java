/* Stand-in for the Tair cache client: hashes kept in memory per namespace, each with an optional expiry. */
package com.taobao.tair.impl.mc;

import com.taobao.tair.Result;
import com.taobao.tair.ResultCode;
import com.taobao.tair.extend.DataEntryLong;
import com.taobao.tair.extend.DataEntrySimple;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Thread-safe. Versions are not checked. An expire time is in seconds and applies to the whole
 * hash; 0 means it never expires.
 */
public class MultiClusterExtendTairManager {

    private static class Hash {
        final Map<Serializable, Serializable> fields = new HashMap<Serializable, Serializable>();
        long expiresAt; // millis, 0 = never
    }

    private final Map<List<Object>, Hash> hashes = new HashMap<List<Object>, Hash>();

    /** Returns the live hash, dropping it first when it has expired. */
    private Hash find(int namespace, Serializable key) {
        List<Object> id = Arrays.<Object>asList(namespace, key);
        Hash hash = hashes.get(id);
        if (hash != null && hash.expiresAt != 0 && hash.expiresAt <= System.currentTimeMillis()) {
            hashes.remove(id);
            return null;
        }
        return hash;
    }

    public synchronized Result<DataEntryLong> hlen(short namespace, Serializable key) {
        Hash hash = find(namespace, key);
        long size = hash == null ? 0 : hash.fields.size();
        return new Result<DataEntryLong>(ResultCode.SUCCESS, new DataEntryLong(size));
    }

    public synchronized ResultCode hset(short namespace, Serializable key, Serializable field,
            Serializable value, short version, int expireTime) {
        if (key == null || field == null || value == null || expireTime < 0) {
            return ResultCode.INVALIDARG;
        }
        Hash hash = find(namespace, key);
        if (hash == null) {
            hash = new Hash();
            hashes.put(Arrays.<Object>asList((int) namespace, key), hash);
        }
        hash.fields.put(field, value);
        hash.expiresAt = expireTime == 0 ? 0 : System.currentTimeMillis() + expireTime * 1000L;
        return ResultCode.SUCCESS;
    }

    public synchronized Result<DataEntrySimple> hget(short namespace, Serializable key, Serializable field) {
        Hash hash = find(namespace, key);
        if (hash == null || !hash.fields.containsKey(field)) {
            return new Result<DataEntrySimple>(ResultCode.DATANOTEXSITS, null);
        }
        return new Result<DataEntrySimple>(ResultCode.SUCCESS, new DataEntrySimple(hash.fields.get(field)));
    }

    public synchronized ResultCode hdel(short namespace, Serializable key, Serializable field, short version,
            int expireTime) {
        Hash hash = find(namespace, key);
        if (hash == null || !hash.fields.containsKey(field)) {
            return ResultCode.DATANOTEXSITS;
        }
        hash.fields.remove(field);
        if (hash.fields.isEmpty()) {
            hashes.remove(Arrays.<Object>asList((int) namespace, key));
        }
        return ResultCode.SUCCESS;
    }

    /** Removes the whole hash; succeeds also when there was none. */
    public synchronized ResultCode delete(int namespace, Serializable key) {
        hashes.remove(Arrays.<Object>asList(namespace, key));
        return ResultCode.SUCCESS;
    }
}
