/* Stand-in for the messenger's task addressed to user nicknames. */
package com.taobao.messenger.task.impl;

import com.taobao.messenger.task.MessageTask;

public class NickMessageTask extends MessageTask {
}
