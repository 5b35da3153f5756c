/* Stand-in for the messenger service: tasks are checked and recorded as delivered, with a task id. */
package com.taobao.messenger.service;

import com.taobao.messenger.task.MessageTask;
import com.taobao.messenger.task.TaskResult;
import com.taobao.messenger.task.impl.MobileMessageTask;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class MessageSenderService {

    private final List<MessageTask> delivered = new ArrayList<MessageTask>();

    public TaskResult send(MessageTask task) {
        String refusal = check(task);
        if (refusal != null) {
            return new TaskResult(false, null, refusal);
        }
        synchronized (delivered) {
            delivered.add(task);
        }
        return new TaskResult(true, UUID.randomUUID().toString(), "delivered");
    }

    private static String check(MessageTask task) {
        if (StringUtils.isBlank(task.getSourceId())) {
            return "sourceId is blank";
        }
        if (task.getChannels().isEmpty()) {
            return "no channel";
        }
        if (task.getTargets().isEmpty()) {
            return "no target";
        }
        for (String target : task.getTargets()) {
            if (StringUtils.isBlank(target)) {
                return "blank target";
            }
            if (task instanceof MobileMessageTask && !target.matches("[0-9]{11}")) {
                return "not a mobile number: " + target;
            }
        }
        return null;
    }

    /** The tasks delivered so far, oldest first (a copy). */
    public List<MessageTask> getDeliveredTasks() {
        synchronized (delivered) {
            return new ArrayList<MessageTask>(delivered);
        }
    }
}
