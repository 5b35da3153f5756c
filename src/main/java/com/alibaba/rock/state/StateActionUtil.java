/*
 * Fills list rows with encrypted ids and rendered action links. For each StateDo it builds a view
 * request, asks the state service for the authorized actions and stores the decorator's HTML on
 * the row.
 */
package com.alibaba.rock.state;

import com.alibaba.rock.common.RockException;
import com.alibaba.rock.encrypt.IdUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 状态行为的视图修饰工具，通过此工具便能获取指定列表的操作行为，不需要写代码
 * 
 * 
 */
public class StateActionUtil {

    @Autowired(required = false)
    IdUtil idUtil;

    @Autowired(required = false)
    private StateActionIntf stateActionIntf;

    @Autowired(required = false)
    private ActionEntityDecorator actionEntityDecorator;

    /**
     * 装饰带有操作列的数据集
     * 
     * @param list 数据集，其中的StateDo元素会被设置加密id和操作列的HTML
     * @param stateBean 定义规则 ，默认采用业务对象中的状态，如果由状态规则定义bean的命名规则则，由此对象完成。
     * @return
     * @throws RockException
     */
    public List<?> DecorateDataResult(List<?> list, StateBean stateBean) throws RockException {
        if (list != null) {
            for (Object obj : list) {
                // Other elements are left as they are, and the list is changed in place; the same
                // list is returned, including null.
                if (obj instanceof StateDo) {
                    StateDo stateDo = (StateDo) obj;
                    ActionParam actionParam = new ActionParam();
                    actionParam.setBizId(stateDo.getId());
                    String securityId = idUtil.aesEncode(stateDo.getId());
                    stateDo.setSecurityId(securityId);
                    actionParam.setBizObject(obj);
                    // The encrypted id goes into the parameters, so the rendered links carry
                    // idCode rather than the raw id.
                    actionParam.getParameters().put(Constants.ID_CODE, securityId);
                    actionParam.setOperateCode(OperateType.view.name());
                    // Without a StateBean the bean id is the status plus "State"; for example,
                    // status "draft" gives "draftState".
                    actionParam.setDefineState(stateBean != null ? stateBean.getStateBeanId(stateDo) : stateDo.getStatus() + Constants.ACTION_STATE_PREFIX);
                    List<ActionEntity> actionEntities = stateActionIntf.getActionEntities(actionParam);
                    stateDo.setActionHtml(actionEntityDecorator.DecorateActionEntities(actionEntities));
                }
            }
        }
        return list;
    }

    public List<?> DecorateDataResult(List<?> list) throws RockException {
        return DecorateDataResult(list, null);
    }
}
