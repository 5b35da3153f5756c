/*
 * Checked exception holding only a message, so callers must catch or declare it.
 */
package com.alibaba.rock.common;

/**
 * 业务处理异常
 */
public class RockException extends Exception {

    private static final long serialVersionUID = 1L;

    public RockException(String message) {
        super(message);
    }
}
