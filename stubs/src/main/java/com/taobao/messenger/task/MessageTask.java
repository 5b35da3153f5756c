/* Stand-in for the messenger's message task: channels with template ids, targets, source and context. */
package com.taobao.messenger.task;

import com.taobao.messenger.service.common.Channel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class MessageTask {

    private final Map<Channel, Integer> channels = new LinkedHashMap<Channel, Integer>();
    private final List<String> targets = new ArrayList<String>();
    private int messageTypeId;
    private String sourceId;
    private Map<String, Object> context;

    public void addChannel(Channel channel, int templateId) {
        channels.put(channel, templateId);
    }

    public void addTarget(String target) {
        targets.add(target);
    }

    public Map<Channel, Integer> getChannels() {
        return channels;
    }

    public List<String> getTargets() {
        return targets;
    }

    public int getMessageTypeId() {
        return messageTypeId;
    }

    public void setMessageTypeId(int messageTypeId) {
        this.messageTypeId = messageTypeId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public Map<String, Object> getContext() {
        return context;
    }

    public void setContext(Map<String, Object> context) {
        this.context = context;
    }
}
