/*
 * Stand-in for the fastjson JSON facade, over Jackson. parse gives a JSONObject, a JSONArray or a
 * plain value; WriteClassName stores each object's class as "@type" (the elements of a collection
 * too), and parse turns such objects back into that class.
 */
package com.alibaba.fastjson;

import com.alibaba.fastjson.serializer.SerializerFeature;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public abstract class JSON {

    static final String TYPE_KEY = "@type";

    /**
     * Fields of any visibility are serialized here, while fastjson writes an object through its
     * public getters and fields.
     */
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .setVisibility(PropertyAccessor.FIELD, Visibility.ANY);

    public static String toJSONString(Object object, SerializerFeature... features) {
        try {
            if (Arrays.asList(features).contains(SerializerFeature.WriteClassName)) {
                return MAPPER.writeValueAsString(typedNode(object));
            }
            return MAPPER.writeValueAsString(object);
        } catch (Exception e) {
            // Errors come out as IllegalArgumentException in this stub, where fastjson throws its
            // own JSONException.
            throw new IllegalArgumentException("toJSONString error", e);
        }
    }

    public static Object parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return toValue(MAPPER.readTree(text));
        } catch (Exception e) {
            throw new IllegalArgumentException("parse error: " + text, e);
        }
    }

    public static JSONObject parseObject(String text) {
        return (JSONObject) parse(text);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return MAPPER.readValue(text, clazz);
        } catch (Exception e) {
            throw new IllegalArgumentException("parseObject error: " + text, e);
        }
    }

    private static JsonNode typedNode(Object object) {
        if (object instanceof Collection) {
            ArrayNode array = MAPPER.createArrayNode();
            for (Object item : (Collection<?>) object) {
                array.add(typedNode(item));
            }
            return array;
        }
        JsonNode node = MAPPER.valueToTree(object);
        // The @type key is appended after the object's other fields here, whereas fastjson writes
        // it first.
        if (node.isObject() && !(object instanceof Map)) {
            ((ObjectNode) node).put(TYPE_KEY, object.getClass().getName());
        }
        return node;
    }

    private static Object toValue(JsonNode node) throws Exception {
        if (node.isObject()) {
            JsonNode type = node.get(TYPE_KEY);
            if (type != null && type.isTextual()) {
                ObjectNode copy = ((ObjectNode) node).deepCopy();
                copy.remove(TYPE_KEY);
                return MAPPER.treeToValue(copy, Class.forName(type.asText()));
            }
            JSONObject object = new JSONObject();
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                object.put(field.getKey(), toValue(field.getValue()));
            }
            return object;
        }
        if (node.isArray()) {
            JSONArray array = new JSONArray();
            for (JsonNode item : node) {
                array.add(toValue(item));
            }
            return array;
        }
        if (node.isTextual()) {
            return node.asText();
        }
        if (node.isBoolean()) {
            return node.booleanValue();
        }
        if (node.isInt()) {
            return node.intValue();
        }
        if (node.isLong()) {
            return node.longValue();
        }
        if (node.isBigInteger()) {
            return node.bigIntegerValue();
        }
        if (node.isNumber()) {
            return node.decimalValue();
        }
        return null;
    }
}
