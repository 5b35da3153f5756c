package com.alibaba.rock.state;

/**
 * 
 * 操作标签命名统一对应接口类名称或定义
 * 
 */
public enum OperateType {
	view,
	// 发布
	publish,
	// 提交
	submit,
	// 暂存
	save,
	// 撤回
	withdraw,
	cancel,
	approve, // 同意
	reject, // 驳回
	signature, // 盖签章
	shiftto, // 争议转诉讼
	closePage, // 关闭页面
	signup, // 报名
	resignup, // 代表重新报名
	modifydate, // 报名截止期修改
	openbid, // 开标
	evaluateBid, // 评标
	awardbid, // 中标
	tosubmit, // 投标阶段
	retosubmit, // 重新投标阶段
	guanlian, // 关联文档或数据
	close, // 关闭
	// 审批流程动作：流程审批详情
	auditingDetail,
}
