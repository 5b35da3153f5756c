/* Stand-in for the web framework's RPC mapping annotation. */
package com.alibaba.citrus.extension.rpc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WebResource {
    String value();
}
