package com.alibaba.rock.state;

import com.alibaba.rock.common.RockException;

import java.util.List;

/**
 * 状态的操作服务
 * 
 * 
 */
public interface StateActionIntf {
	/**
	 * 获得操作行为
	 * 
	 * @param actionParam 请求实体对象 可获得该对象的操作列表
	 * @return 返回操作列表
	 */
	public List<ActionEntity> getActionEntities(ActionParam actionParam) throws RockException;

	/**
	 * 获得操作按钮
	 * 
	 * @param actionParam 请求实体对象 可获得该对象的操作列表
	 * @return
	 * @throws RockException
	 */
	List<ActionEntity> getDoActionEntities(ActionParam actionParam) throws RockException;

	/**
	 * 处理操作行为
	 * 
	 * @param actionParam 请求参数封装
	 * @return 操作行为处理结果
	 */
	public ActionResult doAction(ActionParam actionParam) throws RockException;
}
