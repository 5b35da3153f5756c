/*
 * Carries a call's outcome as a success flag, an error text and a typed payload. success defaults
 * to false, so a new object reports failure until setSuccess(true) is called.
 */
package com.alibaba.rock.common.result;

/**
 * 服务调用结果
 */
public class ResultBaseDo<T> {

    private boolean success;

    private String errorMessages;

    private T module;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Derived from success; there is no separate failure field.
     */
    public boolean isFailure() {
        return !success;
    }

    public String getErrorMessages() {
        return errorMessages;
    }

    public void setErrorMessages(String errorMessages) {
        this.errorMessages = errorMessages;
    }

    public T getModule() {
        return module;
    }

    public void setModule(T module) {
        this.module = module;
    }
}
