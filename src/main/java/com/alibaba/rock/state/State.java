package com.alibaba.rock.state;

import com.alibaba.rock.common.RockException;

import java.util.List;

public interface State {
    /**
     * 获取当前状态的所有操作按钮定义,并且根据授权规则过滤过的操作列表
     *
     * @param actionParam
     * @return
     */
    List<ActionEntity> getAuthorizedDoActionEntities(ActionParam actionParam);

    /**
     * 获取当前状态的所有操作定义,并且根据授权规则过滤过的操作列表
     *
     * @param actionParam
     * @return
     */
    List<ActionEntity> getAuthorizedActionEntities(ActionParam actionParam);

    /**
     * 执行操作传递的动作
     */
    ActionResult doAction(ActionParam actionParam) throws RockException;

    /**
     * 操作授权 判断是否授权
     *
     * @param operateCode
     * @return
     */
    boolean authPrivilege(String operateCode);

    /**
     * 获取当前状态的业务对象
     * @return
     */
    StateBo getStateBo();

}
