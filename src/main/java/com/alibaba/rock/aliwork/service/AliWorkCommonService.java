package com.alibaba.rock.aliwork.service;

import com.alibaba.rock.common.result.ResultBaseDo;

/*****
 * 
 * aliwork 常用功能 Service
 *
 */
public interface AliWorkCommonService {
	
	/******
	 * 打到办公电话功能
	 * ******/
	public ResultBaseDo<Boolean> makeOfficePhoneCall(String employeeNo, String phone);
	
}
