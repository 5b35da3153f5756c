/* Stand-in for the fastjson serializer features: only the one the library asks for. */
package com.alibaba.fastjson.serializer;

public enum SerializerFeature {
    /** Writes the class name of each object as "@type", so JSON.parse can rebuild it. */
    WriteClassName
}
