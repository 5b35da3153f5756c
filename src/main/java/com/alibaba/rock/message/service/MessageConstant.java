/*
 * Holds the string constants for the message module: processing states, message channel types, the
 * base address and logo path for images in mail bodies, relative paths to system pages, and
 * recipient identifier types. All are plain strings compared by value, so stored records must use
 * these exact spellings.
 */
package com.alibaba.rock.message.service;

public class MessageConstant {

	//消息处理状态
	public static final String MESSAGE_STATUS_WAITING = "waiting";
	public static final String MESSAGE_STATUS_SENDING = "sending";
	public static final String MESSAGE_STATUS_SUCESS = "success";
	public static final String MESSAGE_STATUS_FAILED = "failed";
	public static final String MESSAGE_STATUS_TIMEOUT = "timeout";

	//消息类型
	public static final String MESSAGE_TYPE_EMAIL = "email";
	public static final String MESSAGE_TYPE_SMS = "sms";
	public static final String MESSAGE_TYPE_WEB = "web";
	public static final String MESSAGE_TYPE_ALIWORK = "aliwork";
	public static final String MESSAGE_TYPE_WANGWANG = "wangwang";
	public static final String MESSAGE_TYPE_MULTIPART_MAIL = "multipart_mail";

	//邮件中图片所在的服务器地址及路径
	public static final String OFFICIALLY_URL = "https://portal.example";
	public static final String SEND_MAIL_LOGO = "/images/mail_logo.jpg";
	
	//系统页面地址
	public static final String SUPPLIERSTORYAPPLY_LIST_URL = "ceres/supplier/supplierStoringApplyList.htm";//供应商进驻申请列表
	public static final String APPLYURL = "ceres/pcproj/pub/index.htm";//公开项目列表
	public static final String REPLYURL = "ceres/pcproj/pub/index.htm";//公开项目列表
	public static final String QUOTATIONURL = "/ceres/sourcing/ifbProjectList.htm";
	/**
	 * QUOTATIONURL and QUOTATION_SHORT_LIST_END_URL start with a slash while the other page paths
	 * do not, so code joining them to a base address must allow for both forms.
	 */
	public static final String QUOTATION_SHORT_LIST_END_URL = "/ceres/sourcing/quotationShortListEnd.htm";//短名单议价
	
	//接收人类型
	public static final String RECEIVERS_TYPE_EMAIL = "r_email";
	public static final String RECEIVERS_TYPE_SUPPLIER_ID = "r_supplier_id";
	public static final String RECEIVERS_TYPE_APP_USER_ID = "r_app_user_id";
	public static final String RECEIVERS_TYPE_MOBILE = "r_mobile";
	public static final String RECEIVERS_TYPE_WORKER_NO = "r_worker_no";
	public static final String RECEIVERS_TYPE_WANGWANG = "r_wangwang";
	public static final String RECEIVERS_TYPE_MULTIPART_MAIL = "r_multipart_mail";
	
}
