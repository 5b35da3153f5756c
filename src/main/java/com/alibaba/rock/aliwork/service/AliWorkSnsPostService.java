package com.alibaba.rock.aliwork.service;

import com.alibaba.rock.common.result.ResultBaseDo;

/****
 * 
 * 阿里内外微博发布Service
 *
 * 
 */
public interface AliWorkSnsPostService {

	/***
	 * 发送微博
	 * @param content 微博内容
	 * @param isPrivate 是否私密微博
	 */
	public ResultBaseDo<Boolean> publishPost(String employeeNo, String content, 
			boolean isPrivate);
}
