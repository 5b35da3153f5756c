/*
 * Service entry that routes each request to a State bean looked up by name. defineState in the
 * parameter is the bean id, and the call is passed on to that bean's filtered action lists or to
 * its doAction. Spring stores the context through ApplicationContextAware, and every method needs
 * it set first.
 */
package com.alibaba.rock.state;

import com.alibaba.rock.common.RockException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 实现调用服务 根据服务传递的参数，调用不同的状态处理类的动作，并获得返回结果
 */
public class StateActionImpl implements StateActionIntf, ApplicationContextAware {
	private static Logger logger = LoggerFactory.getLogger(StateActionImpl.class);
	private ApplicationContext applicationContext;

	/**
	 * 获得操作列表
	 * 
	 * @param actionParam
	 * @return
	 * @throws RockException
	 */
	@Override
	public List<ActionEntity> getActionEntities(ActionParam actionParam) throws RockException {
		// For example, defineState "draftState" selects the bean with id draftState. Spring's
		// typed getBean throws a BeansException when the name is unknown or the bean is not a
		// State.
		State state = applicationContext.getBean(actionParam.getDefineState(), State.class);
		if (state != null) {
			return state.getAuthorizedActionEntities(actionParam);
		} else {
			String errorMsg = "get state bean id=" + actionParam.getDefineState() + "error";
			logger.error(errorMsg);
			throw new RockException(errorMsg);
		}
	}

	/**
	 * 获得操作列表按钮
	 * 
	 * @param actionParam
	 * @return
	 * @throws RockException
	 */
	@Override
	public List<ActionEntity> getDoActionEntities(ActionParam actionParam) throws RockException {
		State state = applicationContext.getBean(actionParam.getDefineState(), State.class);
		if (state != null) {
			// Button lists go through the same lookup but use the state's
			// getAuthorizedDoActionEntities.
			return state.getAuthorizedDoActionEntities(actionParam);
		} else {
			String errorMsg = "get state bean id=" + actionParam.getDefineState() + "error";
			logger.error(errorMsg);
			throw new RockException(errorMsg);
		}
	}

	/**
	 * 处理操作动作
	 * 
	 * @param actionParam
	 * @return
	 * @throws RockException
	 */
	@Override
	public ActionResult doAction(ActionParam actionParam) throws RockException {
		State state = applicationContext.getBean(actionParam.getDefineState(), State.class);
		if (state != null) {
			// Authorization and execution are left to the state, so a denied action returns a
			// failed result instead of throwing.
			return state.doAction(actionParam);
		} else {
			String errorMsg = "get state bean id=" + actionParam.getDefineState() + "error";
			logger.error(errorMsg);
			throw new RockException(errorMsg);
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
}
