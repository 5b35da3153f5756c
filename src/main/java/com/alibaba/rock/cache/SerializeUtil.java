/*
 * Turns cache keys and values into JSON strings with fastjson and parses stored values back.
 */
package com.alibaba.rock.cache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.Serializable;

/**
 * 序列化工具
 */
public class SerializeUtil {

    public static Serializable serialize(Object obj) {

        // WriteClassName records each object's class name in the text for JSON.parse to use when
        // restoring it.
        String text = JSON.toJSONString(obj, SerializerFeature.WriteClassName);

        return text;
    }

    public static Serializable serializeKey(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static Object deSerialize(Object obj) {

        if (obj == null) {
            return null;
        }
        // Only strings are accepted, the form serialize produces.
        if (!(obj instanceof String)) {
            throw new CacheException("deserial exception");
        }

        return JSON.parse((String) obj);

    }
}
