package com.alibaba.rock.dal.entity;

/**
 * 上传文件查询条件，暂无条件
 */
public class UploadFileDoExample {
}
