/*
 * Carries one request to the state layer. defineState names the State bean to use, operateCode
 * selects the action, and bizObject and parameters are handed to the business method and merged
 * into rendered links. parameters starts as an empty map, so callers can put entries without a
 * null check.
 */
package com.alibaba.rock.state;

import java.util.HashMap;
import java.util.Map;

/**
 * 状态Action请求实体
 * 
 * 
 */
public class ActionParam {
	private String operateCode;
	// 对象Id
	private long bizId;
	// 业务状态定义。
	private String defineState;
	// 由外部业务系统获得
	private Object bizObject;
	// 额外的参数请求Map
	private Map<String, Object> parameters = new HashMap<String, Object>();

	public String getOperateCode() {
		return operateCode;
	}

	public void setOperateCode(String operateCode) {
		this.operateCode = operateCode;
	}

	public long getBizId() {
		return bizId;
	}

	public void setBizId(long bizId) {
		this.bizId = bizId;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}

	public String getDefineState() {
		return defineState;
	}

	public void setDefineState(String defineState) {
		this.defineState = defineState;
	}

	public Object getBizObject() {
		return bizObject;
	}

	public void setBizObject(Object bizObject) {
		this.bizObject = bizObject;
	}
}
