/*
 * Outcome of a state action: a success flag, a message, an optional error code and a return value,
 * plus the operate code it answers. The message-only constructor and the error constructor mark
 * the result failed, while the no-argument constructor gives success with a default message.
 */
package com.alibaba.rock.state;

/**
 * 行为操作结果
 * 
 * 
 */
public class ActionResult {
	private String operateCode;
	private Object retValue;
	private boolean isSuccess;
	private String message;
	private String error;

	public ActionResult() {
		this.isSuccess = true;
		this.message = "操作成功";
	}

	/**
	 * Leaves message null; executeAction returns a result built this way unchanged when the
	 * business method gives no ActionResult.
	 */
	public ActionResult(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public ActionResult(boolean isSuccess, String message) {
		this.isSuccess = isSuccess;
		this.message = message;
	}

	/**
	 * ActionResult
	 * 
	 * @param error
	 * @param message
	 * @param retValue
	 */
	public ActionResult(String error, String message, Object retValue) {
		this.isSuccess = false;
		this.error = error;
		this.message = message;
		this.retValue = retValue;
	}

	/**
	 * 错误消息
	 * 
	 * @param message
	 */
	public ActionResult(String message) {
		this.isSuccess = false;
		this.message = message;
	}

	public String getOperateCode() {
		return operateCode;
	}

	public void setOperateCode(String operateCode) {
		this.operateCode = operateCode;
	}

	public Object getRetValue() {
		return retValue;
	}

	public void setRetValue(Object retValue) {
		this.retValue = retValue;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Also marks the result failed, unlike setMessage, which leaves the flag alone.
	 */
	public void setErrorMessage(String message) {
		this.message = message;
		this.isSuccess = false;
	}

	public void setSuccessMessage(String message) {
		this.message = message;
		this.isSuccess = true;
	}

	public boolean getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
