/*
 * Base for state beans. A subclass supplies its action lists and business object, the public
 * methods filter those lists through authPrivilege, and doAction either runs the action on the
 * business object or returns a denial result. authPrivilege allows everything by default, so
 * filtering has an effect only once a subclass overrides it. The optional i18n helper supplies the
 * failure messages.
 */
package com.alibaba.rock.state;

import com.alibaba.rock.common.RockException;
import com.alibaba.rock.i18n.I18nUtil;
import com.alibaba.rock.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractState implements State {
	@Autowired(required = false)
	private I18nUtil i18nUtil;

	/**
	 * 获取当前状态的所有操作定义
	 * 
	 * @param actionParam
	 * @return
	 */
	protected List<ActionEntity> getActionEntities(ActionParam actionParam) {
		// Returning null by default gives an empty authorized list, because the filter treats null
		// as having no actions.
		return null;
	}

	/**
	 * 获取当前状态的所有操作按钮定义
	 * 
	 * @param actionParam
	 * @return
	 */
	protected abstract List<ActionEntity> getDoActionEntities(ActionParam actionParam);

	@Override
	public List<ActionEntity> getAuthorizedDoActionEntities(ActionParam actionParam) {
		return getAuthorizedActionEntities(actionParam, getDoActionEntities(actionParam));
	}

	@Override
	public List<ActionEntity> getAuthorizedActionEntities(ActionParam actionParam) {
		return getAuthorizedActionEntities(actionParam, getActionEntities(actionParam));
	}

	@Override
	public ActionResult doAction(ActionParam actionParam) throws RockException {
		if (authPrivilege(actionParam.getOperateCode())) {
			return executeAction(actionParam);
		} else {
			// A denied action returns a failed result with retValue "-1" and a localized message,
			// without calling executeAction.
			ActionResult actionResult = new ActionResult();
			actionResult.setOperateCode(actionParam.getOperateCode());
			actionResult.setRetValue("-1");
			actionResult.setIsSuccess(false);
			actionResult.setMessage(i18nUtil.getI18nMessage(Constants.ERR_NONE_OPERATE_PRIVILEGE, "对不起，您没有操作权限"));
			return actionResult;
		}
	}

	/**
	 * 实际动作执行，公共处理
	 * 
	 * @param actionParam
	 * @return
	 * @throws RockException
	 */
	protected ActionResult executeAction(ActionParam actionParam) throws RockException {
		// Starts as success with a null message, which is what callers get when the invoked method
		// returns anything other than an ActionResult.
		ActionResult actionResult = new ActionResult(true);
		StateBo stateBo = this.getStateBo();
		// 通过反射调用业务对象中与操作代码同名的方法，若其返回ActionResult则作为动作结果，否则使用默认结果
		if (stateBo != null) {
			// The argument order, business object first and then the parameter map, must match the
			// business method's signature.
			Object[] args = new Object[] { actionParam.getBizObject(), actionParam.getParameters() };
			Object value = ReflectionUtil.invokeMethodByName(stateBo, actionParam.getOperateCode(), args);
			if (value != null && value instanceof ActionResult) {
				actionResult = (ActionResult) value;
			}
		} else {
			actionResult.setRetValue("-1");
			actionResult.setErrorMessage(i18nUtil.getI18nMessage(Constants.ERR_STATEBO_IS_NULLE, "状态的业务对象为空"));
		}
		return actionResult;
	}

	protected List<ActionEntity> getAuthorizedActionEntities(ActionParam actionParam, List<ActionEntity> actionEntities) {
		List<ActionEntity> authorizedActionEntities = new ArrayList<ActionEntity>();
		if (actionEntities != null) {
			for (ActionEntity actionEntity : actionEntities) {
				// 如果ActionEntity参数不存在，参数取actionParam的参数，如果存在参数合并给行为的参数
				if (actionEntity.getParameters() != null && actionEntity.getParameters().size() > 0) {
					for (Map.Entry<String, Object> parameter : actionParam.getParameters().entrySet()) {
						actionEntity.getParameters().put(parameter.getKey(), parameter.getValue());
					}
				} else {
					// An entity without its own parameters receives the request's map object
					// itself, not a copy.
					actionEntity.setParameters(actionParam.getParameters());
				}
				// 验证配置中不需要验证权限的，或者配置中需要验证并且验证通过的操作被加入列表
				if (actionEntity.getRequireAuth() == false || authPrivilege(actionEntity.getOperateCode()) == true) {
					authorizedActionEntities.add(actionEntity);
				}
			}
		}
		return authorizedActionEntities;
	}

	/**
	 * 判断当前登录人所拥有的权限（比如角色）是否有操作此行为的权限
	 * 
	 * @param operateCode
	 * @return
	 */
	@Override
	public boolean authPrivilege(String operateCode) {
		return true;
	}
}
