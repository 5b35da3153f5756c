package com.alibaba.rock.dal.entity;

/**
 * 阿里内外token查询条件，暂无条件
 */
public class RockAliworkTokenDoExample {
}
