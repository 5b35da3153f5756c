/* Stand-in for the messenger's send result: success flag, task id and an info text. */
package com.taobao.messenger.task;

public class TaskResult {

    private final boolean success;
    private final String taskID;
    private final String info;

    public TaskResult(boolean success, String taskID, String info) {
        this.success = success;
        this.taskID = taskID;
        this.info = info;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getTaskID() {
        return taskID;
    }

    public String getInfo() {
        return info;
    }
}
