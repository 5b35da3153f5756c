/*
 * Sends a stored message as a notice through an HTTPS POST to the notice endpoint that
 * AliWorkHelper supplies, on both the mail and the work-message channel. send makes one attempt.
 * If that attempt reports a known token error code, send asks the helper to renew the sender's
 * access token in the way that code calls for, then makes a second attempt flagged as a
 * retransmission. Incomplete parameters, an empty reply, an unknown error code, or an error on the
 * second attempt end in MessageSendException rather than in a returned result.
 */
package com.alibaba.rock.aliwork.service.impl;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.rock.aliwork.object.AliWorkConstants;
import com.alibaba.rock.aliwork.object.AliWorkErrorConstants;
import com.alibaba.rock.aliwork.object.AliWorkHelper;
import com.alibaba.rock.aliwork.service.AliWorkMessageService;
import com.alibaba.rock.common.HttpClientUtil;
import com.alibaba.rock.common.result.ResultBaseDo;
import com.alibaba.rock.dal.entity.CeresMessageDo;
import com.alibaba.rock.message.service.MessageSender;
import com.alibaba.rock.message.service.impl.MessageSendException;
import com.alibaba.rock.util.MessageUtil;
import com.alibaba.rock.util.PropertiesUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

/*******
 * 
 * 阿里内外消息通知发送服务
 * 
 *
 */
public class AliWorkMessageSender implements AliWorkMessageService, MessageSender {

	
    private static Logger logger = LoggerFactory.getLogger(AliWorkMessageSender.class);
    
    /**
     * Supplies the endpoint URL and access tokens keyed by sender account; both send and
     * reallySend dereference it on their paths.
     */
    @Autowired(required = false)
    private AliWorkHelper aliWorkHelper;


    /******
     * 参数检查
     * ******/
    private boolean checkSendParam(CeresMessageDo ceresMessageDo) {
    	// Title and content come from the message itself, while the link and the sender come from
    	// its JSON properties. All four must be non-blank, because reallySend forwards each one
    	// and the sender decides whose token is used.
    	JSONObject properties = PropertiesUtil.parse(ceresMessageDo.getProperties());
        boolean titleIsNotBlank = StringUtil.isNotBlank(ceresMessageDo.getTitle());
        boolean contentIsNotBlank = StringUtil.isNotBlank(ceresMessageDo.getContent());
        boolean urlIsNotBlank = StringUtil.isNotBlank(properties.getString(AliWorkConstants.PROPERTIES_MESSAGE_ALIWORK_URL));
        boolean senderIsNotBlank = StringUtil.isNotBlank(properties.getString(AliWorkConstants.PROPERTIES_MESSAGE_ALIWORK_SENDER));
        return titleIsNotBlank && contentIsNotBlank && urlIsNotBlank && senderIsNotBlank;
    	
    }

    /******
     * 发送消息
     * ******/
	@Override
	public void send(CeresMessageDo ceresMessageDo) {
		
		// The first attempt is not a retransmission, so a known token error comes back as a failed
		// result that holds the raw error code instead of throwing.
		ResultBaseDo<String> firstSend = reallySend(ceresMessageDo, false);
		if (firstSend.isFailure()) {
			// 分析错误，如果重传，重传
			String errorCode = firstSend.getErrorMessages();
			// The sender is read again from the properties because token renewal is keyed by the
			// same account whose token reallySend used.
			JSONObject properties = PropertiesUtil.parse(ceresMessageDo.getProperties());
			String sender = properties.getString(AliWorkConstants.PROPERTIES_MESSAGE_ALIWORK_SENDER);
			// Each check renews the token in its own way for its code; the retry below still runs
			// after any failed first attempt, even for a mapped code that none of the three checks
			// names.
			if (AliWorkErrorConstants.ALIWORK_ERROR_CODE_TOKEN_REPIRE.equals(errorCode)) {
				aliWorkHelper.getAccessTokenBecauseExpire(sender);
			}
			if (AliWorkErrorConstants.ALIWORK_ERROR_CODE_REFRESHTOKEN_REPIRE.equals(errorCode)) {
				aliWorkHelper.getAccessToken(sender);
			}
			if (AliWorkErrorConstants.ALIWORK_ERROR_CODE_NOT_EXISTS.equals(errorCode)) {
				aliWorkHelper.getAccessTokenBecauseNotExists(sender);
			}
			// The retry's result is not read. With retransmission true, reallySend either succeeds
			// or throws, so a second failure reaches the caller as MessageSendException.
			reallySend(ceresMessageDo, true);
		}
		
	}
	
	private ResultBaseDo<String> reallySend(CeresMessageDo ceresMessageDo, boolean retransmission) {
		
        // A message missing its title, content, url or sender throws on the first attempt, so send
        // never gets to retry it.
        if (!checkSendParam(ceresMessageDo)) {
            logger.error(MessageFormat.format("发送参数不完整,title:{0}, content:{1}, properties:{2}", ceresMessageDo.getTitle(), ceresMessageDo.getContent(), ceresMessageDo.getProperties()));
            throw new MessageSendException();
        }
        JSONObject properties = PropertiesUtil.parse(ceresMessageDo.getProperties());
        
        // 参数
        String title = ceresMessageDo.getTitle();
        String content =  ceresMessageDo.getContent();
        String url = properties.getString(AliWorkConstants.PROPERTIES_MESSAGE_ALIWORK_URL);
        String sender = properties.getString(AliWorkConstants.PROPERTIES_MESSAGE_ALIWORK_SENDER);
        // Receivers are stored as one comma-separated string; the split list is later sent as its
        // string form rather than as JSON.
        List<String> receiverIds = MessageUtil.getSplitListFromString(ceresMessageDo.getReceivers(), ",");
        // 发送渠道
        ArrayList<String> channelList = new ArrayList<String>();
        channelList.add(AliWorkConstants.CHANNEL_MAIL_MESSAGE);
        // channels is sent as this ArrayList's toString form: the two channel names inside square
        // brackets, separated by a comma and a space.
        channelList.add(AliWorkConstants.CHANNEL_WORK_MESSAGE);

        // 请求参数设置
        String href = aliWorkHelper.getNoticeUrl();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The token is fetched on each attempt, so the retry asks the helper again after renewal
        // instead of reusing the first token.
        paramsMap.put("accessToken", aliWorkHelper.getAccessToken(sender));
        paramsMap.put("title", title);
        paramsMap.put("content", content);
        paramsMap.put("url", url);
        paramsMap.put("receiverIds", String.valueOf(receiverIds));
        paramsMap.put("channels", String.valueOf(channelList));

        // 请求接口获取返回值
        String workReturn = HttpClientUtil.sendSSLPostRequest(href, paramsMap);

        // A blank reply cannot be retried; it throws on either attempt.
        if (StringUtil.isBlank(workReturn)) {
            logger.error("阿里内外输出为空,workReturn=" + workReturn);
            throw new MessageSendException();
        }

        // The httpStatus field inside the JSON reply decides success, not the status of the HTTP
        // transport.
        JSONObject workObject = (JSONObject) JSONObject.parse(workReturn);
        if (workObject == null) {
            logger.error("阿里内外输出结果, workReturn=" + workReturn);
            throw new MessageSendException();
        }

        ResultBaseDo<String> result = new ResultBaseDo<String>();
        // The result starts as a failure, so the early return below carries success false together
        // with the error code.
        result.setSuccess(false);
        // 接口返回结果
        Integer httpStatus = workObject.getInteger("httpStatus");
        // Any status other than 200 is an error. Only error codes that tokenErrorCodeMap maps to a
        // non-blank message are treated as retryable; any other code throws.
        if (httpStatus != HttpStatus.OK.value()) {
            logger.error("error aliwork return = " + workObject.toJSONString());
            String errorCode = (String) (workObject.get("errorCode"));
            String errorSent = AliWorkErrorConstants.tokenErrorCodeMap.get(errorCode);
            if (StringUtil.isBlank(errorSent)) {
                logger.error("调用阿里内外发生未知错误! errorSent:" + errorSent);
                throw new MessageSendException();
            }
            // On the first attempt the raw code is returned so that send can choose the renewal.
            // On the retry the mapped message is only logged before throwing.
            if (retransmission) {
                logger.error(errorSent);
                throw new MessageSendException();
            } else {
            	result.setErrorMessages(errorCode);
                return result;
            }
        }
        // 设置发送标识
        result.setSuccess(true);
        // Success carries no module value; send looks only at the success flag.
        return result;
    	
    }
	
}
