package com.alibaba.rock.encrypt.service.impl;

/**
 * DES加密服务，目前没有调用方使用其方法
 */
public class DESEncryptServiceImpl {
}
