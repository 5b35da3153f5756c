package com.alibaba.rock.dal.entity;

/**
 * 供应商站内消息查询条件，暂无条件
 */
public class SupplierWebMessageDoExample {
}
