/*
 * Maps a row to the id of the State bean that handles it.
 */
package com.alibaba.rock.state;

/**
 * 用于自定义状态Bean的命名规则接口，如果不适用则采用默认的状态对象（StateDo）中的状态值加State后缀作为Bean的id
 * 
 * 
 */
public interface StateBean {
	String getStateBeanId(StateDo obj);
}
