/*
 * Reads and writes a properties value held as a JSON object string through fastjson. getValue
 * reads one key, putValue adds or replaces a key and returns the re-serialized string, and parse
 * returns the whole object. getValue and putValue let exceptions from malformed JSON propagate.
 * parse catches them, logs them and returns null, so its callers must handle null.
 */
package com.alibaba.rock.util;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertiesUtil {
    private static Logger logger = LoggerFactory.getLogger(PropertiesUtil.class);

    public static final String EMPTY_COLLECTION = "[]";
    /**
     * properties是json串,将properties转化为JsonObject并获值
     * 
     * @param properties
     * @param key
     * @return
     */
    public static String getValue(String properties, String key) {
        if (StringUtil.isBlank(properties)) {
            return null;
        }

        // JSON that is not an object, such as an array, fails this cast.
        JSONObject object = (JSONObject) JSONObject.parse(properties);
        return object.getString(key);

    }

    /**
     * 新增一个值
     * 
     * @param properties
     * @param key
     * @param value
     * @return
     */
    public static String putValue(String properties, String key, String value) {
        JSONObject object = new JSONObject();
        if (StringUtil.isNotBlank(properties)) {
            object = (JSONObject) JSONObject.parse(properties);
        }
        // An existing key is overwritten; blank input starts from an empty object, so
        // putValue(null, "k", "v") returns {"k":"v"}.
        object.put(key, value);
        return object.toJSONString();
    }

    /**
     * properties从json串解析为JSONObject
     * 
     * @param properties
     * @return
     */
    public static JSONObject parse(String properties) {
        if (StringUtil.isBlank(properties)) {
            return new JSONObject();
        }
        JSONObject object = null;
        try {
            object = JSONObject.parseObject(properties);
        } catch (Exception e) {
            logger.error("json解析出错，json：" + properties, e);
        }
        return object;
    }

    public static void main(String[] args) {
        JSONObject o = new JSONObject();
        o.put("f", new ArrayList<String>());
        // An empty ArrayList renders as "[]", the EMPTY_COLLECTION text, so this prints 2.
        String s = o.get("f").toString();
        System.out.println(s.length());
    }
}
