package com.alibaba.rock.aliwork.service;

import com.alibaba.rock.aliwork.object.AliWorkGroupObject;
import com.alibaba.rock.common.result.ResultBaseDo;

import java.util.List;

/****
 * 
 * 创建内外群service
 *
 * 
 */
public interface AliWorkGroupService {

	/******
	 * 创建内外群
	 *******/
	ResultBaseDo<AliWorkGroupObject> createGroup(AliWorkGroupObject aliWorkGroupObject, List<String> memberUserIds, String employeeNo);
	
}
