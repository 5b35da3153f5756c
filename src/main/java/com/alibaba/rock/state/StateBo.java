package com.alibaba.rock.state;

/**
 * 状态变化的业务对象，主要参与执行动作，同时对象的属性值改变后由当然状态产生 的动作对象。此对象，通过实现接口来完成
 */

public interface StateBo {
}
