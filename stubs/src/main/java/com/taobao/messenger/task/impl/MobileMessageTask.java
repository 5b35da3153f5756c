/* Stand-in for the messenger's task addressed to mobile numbers. */
package com.taobao.messenger.task.impl;

import com.taobao.messenger.task.MessageTask;

public class MobileMessageTask extends MessageTask {
}
