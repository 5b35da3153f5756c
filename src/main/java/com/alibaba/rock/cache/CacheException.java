/*
 * Unchecked exception that carries only a message; SerializeUtil throws it when asked to
 * deserialize anything other than a string.
 */
package com.alibaba.rock.cache;

public class CacheException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CacheException(String message) {
        super(message);
    }
}
