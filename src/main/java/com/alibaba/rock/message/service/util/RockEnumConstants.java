package com.alibaba.rock.message.service.util;

/**
 * Rock全局静态常量,枚举常量等定义
 * 
 */
public class RockEnumConstants {

    /**
     * 阿里云工作台类型定义
     */
    public final static RockMessageType ALIWORK_MESSAGE = new RockMessageType("aliwork_message",
                                                                                      "r_worker_no",
                                                                                      Void.class);

}
