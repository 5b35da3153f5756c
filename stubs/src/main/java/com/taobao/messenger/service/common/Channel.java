/* Stand-in for the messenger's delivery channels. */
package com.taobao.messenger.service.common;

public enum Channel {
    SMS, WANGWANG, EMAIL
}
