/* Stand-in for the web framework's uploaded-file binding annotation. */
package com.alibaba.citrus.extension.rpc.databind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface File {
    String value();
}
