/*
 * Supplies the status that selects a row's default State bean.
 */
package com.alibaba.rock.state;

/**
 * 
 * 作为状态操作的领域对象，需要提供获取对象状态的方法
 * 
 */
public interface WithStatusDo {
	String getStatus();
}
