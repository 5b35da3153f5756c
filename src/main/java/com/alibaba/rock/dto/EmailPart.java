package com.alibaba.rock.dto;

/**
 * Email事件Item接口
 */
public interface EmailPart {

}
