/*
 * Extends the message mapper with a queue read, an update marking one message as sending, and a
 * bulk update that turns sending messages into failed ones.
 */
package com.alibaba.rock.dal.sys.mapper;

import com.alibaba.rock.dal.entity.CeresMessageDo;

import java.util.List;

import javax.annotation.Resource;

@Resource
public interface CeresMessageDoMapperExt extends CeresMessageDoMapper {

    List<CeresMessageDo> getCeresMessagequeue();

    int updateStatusIsSending(CeresMessageDo ceresMessageDo);

    void updateMessageSendingToFail();
}
