/*
 * Each run reads the queued messages, skips any whose cron send rule does not match the current
 * second, and re-reads each remaining row to decide whether it has timed out or is due for a first
 * send or a backoff retry. A due message is claimed through updateStatusIsSending and sent once
 * per message type through SenderFactory senders. It is then written back with status success,
 * failed or timeout, unless the claim was lost. Fields are fixed at construction, so each run
 * starts again from the database.
 */
package com.alibaba.rock.message.service.impl;

import com.alibaba.rock.dal.entity.CeresMessageDo;
import com.alibaba.rock.message.service.MessageSender;
import com.alibaba.rock.message.service.MessageService;
import com.alibaba.rock.message.service.util.SenderFactory;
import com.alibaba.rock.util.MessageUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.quartz.CronExpression;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MessageRunnable implements Runnable {

    private static Logger logger = LoggerFactory.getLogger(MessageRunnable.class);

    private final int    warnTimes  = 3;
    private final MessageService messageService;
    private final SenderFactory senderFactory;
    //发送等待时间单位操作 单位为秒
    private final int    heartbeats;

    public MessageRunnable(MessageService msgservice, SenderFactory senderFactory, int heartbeats){
        this.messageService = msgservice;
        this.senderFactory = senderFactory;
        this.heartbeats = heartbeats;
    }

    public void run() {

        try {
            LinkedList<CeresMessageDo> messageQueue = messageService
                    .getMessagequeue();
            if (CollectionUtils.isEmpty(messageQueue)) {
                return;
            }
            StringBuilder ids = new StringBuilder();
            for(CeresMessageDo ceresMessageDo : messageQueue) {
                ids.append(" " + ceresMessageDo.getId().longValue());
            }
            logger.info("开始执行消息发送队列，本次还有" + messageQueue.size()
                    + "条消息待处理。" + ids.toString());
            CeresMessageDo message = null;
            // poll empties the queue as it goes; skipped messages are not re-added and come back
            // only when a later run reads the queue again.
            while ((message = messageQueue.poll()) != null) {
                /*跳过不能发送的*/
                if(!canSend(message)){
                    continue;
                }
                doReadySend(message);
            }
        } catch (Exception e) {
            // Everything is caught because a scheduleAtFixedRate task that throws is not run
            // again. Such an exception, for example from a lookup or update, drops the rest of
            // this queue until the next run.
            logger.error("发送消息出错:", e);
        }
    }

    /*是否在可发送时间*/
    private boolean canSend(CeresMessageDo message){
        if(StringUtils.isBlank(message.getSendrule())){
            return true;
        }
        try {
            // Quartz fields start with seconds and day-of-week 1 is Sunday, so "* * 9-17 ? * 2-6"
            // matches every second from 09:00:00 to 17:59:59, Monday to Friday. A rule that fails
            // to parse is logged and lets the message through.
            CronExpression cron = new CronExpression(message.getSendrule());
            if(cron.isSatisfiedBy(new Date())){
                return  true;
            }
            return  false;
        } catch (ParseException e) {
            logger.error("检查消息表达式失败",e);
        }
        return true;
    }
    public static void main(String[] args) {
        try {
            Calendar mon= Calendar.getInstance();
            mon.set(Calendar.DAY_OF_MONTH,7);
            CronExpression cron = new CronExpression("* * 9-17 ? * 2-6");
            System.out.println(cron.isSatisfiedBy(mon.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否可以发送消息，可以则发送并更新消息
     * @param message
     */
    private void doReadySend(CeresMessageDo message) {
        Long messageId = message.getId();
        //判断是否需要发送
        CeresMessageDo storedMessage = messageService.getMessageById(messageId);
        Date now = new Date();
        if(storedMessage.getGmtModified().before(new Date(now.getTime() - MessageSendHandler.TIMEOUT))){ //修改时间小于当前时间-86400000，最后一次发送时间已经超过86400000，则设置为超时
            storedMessage.setGmtModified(new Date());
            storedMessage.setStatus("timeout");
        }else if(storedMessage.getFailcount() == 0 && storedMessage.getGmtModified().before(now)){
            toSend(storedMessage);
        }else if(storedMessage.getFailcount() ==1 && storedMessage.getGmtModified().before(new Date(now.getTime() - MessageSendHandler.TOSEND0))){
            toSend(storedMessage);
        }
        else if(storedMessage.getFailcount() ==2 && storedMessage.getGmtModified().before(new Date(now.getTime() - MessageSendHandler.TOSEND1))){
            toSend(storedMessage);

        }
        else if(storedMessage.getFailcount() ==3 && storedMessage.getGmtModified().before(new Date(now.getTime() - MessageSendHandler.TOSEND2))){
            toSend(storedMessage);
        }
        else{
            return;
        }

        // Reached only after a timeout or a send attempt; persists the status, fail count and
        // modified time set above. A message still "sending" was claimed by another instance, which
        // writes it back itself.
        if ("sending".equals(storedMessage.getStatus())) {
            return;
        }
        messageService.updateMessage(storedMessage);
    }

    /**
     * On failure, fail count goes up and gmtModified is stamped, so the next backoff counts from
     * this failure. At fail count 3, a further failure stores fail count 4 and "failed" without a new
     * stamp, so later runs skip it until it times out. A message claimed elsewhere keeps "sending".
     */
    private void toSend(CeresMessageDo storedMessage) {
        try {
            if (!doSend(storedMessage)) {
                return;
            }
            // Reached only when no sender threw. If one throws partway, the whole message is
            // stored as failed even though earlier types or receivers got it, and a retry sends to
            // all of them again.
            storedMessage.setStatus("success");
            logger.info("发送成功：" + storedMessage.getReceivers() + "," + storedMessage.getMessageType() + "," + storedMessage.getTitle());
        } catch (Exception e) {
            logger.error("消息发送出现异常", e);
            long failCount = storedMessage.getFailcount();

            // With warnTimes 3, failing at count 2 stores 3 and "failed", while failing at count 3
            // gives 4 > 3, which is stored with "failed" and is not retried.
            if (failCount + 1 > warnTimes) {
                //已不再重试了
                logger.error("消息发送失败次数超过" + warnTimes + "次------id=" + storedMessage.getId());
                storedMessage.setFailcount(failCount + 1);
                storedMessage.setStatus("failed");
            } else {
                storedMessage.setGmtModified(new Date());
                storedMessage.setFailcount(failCount + 1);
                storedMessage.setStatus("failed");
            }
        }
    }

    /**
     * 消息发送
     *
     * @param message
     * @return false when another instance holds the message and nothing was sent here
     */
    private boolean doSend(CeresMessageDo message) throws Exception {

        // Set before the claim so the mapper update carries "sending"; the claim holds only if
        // that update changes at least one row.
        message.setStatus("sending");
        boolean isLocked = messageService.updateStatusIsSending(message);
        if (!isLocked) {
            logger.info("消息发送时已经被其他机器锁定在待发送状态, title：" + message.getTitle());
            return false;
        }
        //发送等待时间
        if (heartbeats > 0) {

            // The wait runs after the claim, on the scheduler's only thread, so each sent message
            // delays the rest of the queue. An interrupt here reaches toSend and counts as a
            // failure.
            Thread.sleep(heartbeats * 1000);
        }

        List<String> messageTypeList = MessageUtil.getSplitListFromString(message.getMessageType(), ",");
        // A type the factory has no sender for is skipped; if none has one, nothing is sent and
        // true is still returned, so the message is stored as success.
        if (null != messageTypeList && messageTypeList.size() > 0) {
            for (String type : messageTypeList) {
                MessageSender sender = senderFactory.getSender(type);
                if (null != sender) {

                    //如果是邮件的话不对原始接收人进行拆分
                    if ("email".equalsIgnoreCase(type)) {
                        // Email goes out once, to the whole receivers string, on a copy carrying
                        // only this type.
                        CeresMessageDo everyMessage = (CeresMessageDo) BeanUtils.cloneBean(message);
                        everyMessage.setMessageType(type);
                        sender.send(everyMessage);
                    } else {
                        //其他类型每个接收人独立发送
                        List<String> receiverList = MessageUtil.getSplitListFromString(message.getReceivers(), ",");
                        // A ';' anywhere after the first character makes ';' the separator for the
                        // whole string instead of ','.
                        if (message.getReceivers().indexOf(";") > 0) {
                            receiverList = MessageUtil.getSplitListFromString(message.getReceivers(), ";");
                        }
                        for (String receiver : receiverList) {
                            // cloneBean gives each send its own copy, so setting type and receiver
                            // here leaves the original intact for the next type and receiver.
                            CeresMessageDo everyMessage = (CeresMessageDo) BeanUtils.cloneBean(message);
                            everyMessage.setMessageType(type);
                            everyMessage.setReceivers(receiver);
                            sender.send(everyMessage);
                        }
                    }
                }
            }
        }
        return true;
    }
}
