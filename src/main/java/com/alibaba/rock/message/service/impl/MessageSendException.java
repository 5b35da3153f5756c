/*
 * Unchecked, so it can leave methods without a throws clause. It can be built from nothing, a
 * message or a cause.
 */
package com.alibaba.rock.message.service.impl;

/**
 * 消息创建或发送失败
 */
public class MessageSendException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MessageSendException() {
        super();
    }

    public MessageSendException(String message) {
        super(message);
    }

    public MessageSendException(Throwable cause) {
        super(cause);
    }
}
