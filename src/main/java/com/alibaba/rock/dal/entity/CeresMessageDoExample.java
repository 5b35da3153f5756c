package com.alibaba.rock.dal.entity;

/**
 * 消息查询条件，暂无条件
 */
public class CeresMessageDoExample {
}
