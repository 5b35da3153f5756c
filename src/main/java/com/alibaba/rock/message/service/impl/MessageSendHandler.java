/*
 * sendMessage builds one MessageRunnable and runs it on a single-thread scheduler, first
 * immediately and then every 60 seconds. The constants give the 24-hour timeout and the retry
 * waits, in milliseconds, that the runner applies at fail counts 1, 2 and 3.
 */
package com.alibaba.rock.message.service.impl;

import com.alibaba.rock.message.service.MessageService;
import com.alibaba.rock.message.service.util.SenderFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;

public  class MessageSendHandler {

    @Autowired(required = false)
    private MessageService messageService;
    @Autowired(required = false)
    private SenderFactory  senderFactory;
    // 不处理超过24小时的延迟消息
    public static final  int TIMEOUT =  86400000;
    //队列发送waiting状态，未发送出去的策略 300秒
    public static final  int TOSEND0 =  300000;
    //队列第二次发送waiting状态，未发送出去的策略 600秒
    public static final  int TOSEND1 =  600000;
    //队列第三次发送waiting状态，未发送出去的策略 900秒
    public static final  int TOSEND2 =  900000;
    //发送等待时间 单位为秒
    public static int HEARTBEATS = 0;

    public void  sendMessage() {
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        // HEARTBEATS is read once here, so later changes do not reach a task already scheduled;
        // each call starts another executor with its own task.
        MessageRunnable task=new MessageRunnable(messageService,senderFactory,HEARTBEATS);
        // 第二个参数为首次执行的延时时间，
        // 第三个参数为定时执行的间隔时间
        executor.scheduleAtFixedRate(task,0,60L, TimeUnit.SECONDS);
    }
}
