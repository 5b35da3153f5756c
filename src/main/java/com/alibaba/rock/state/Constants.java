/*
 * Shared keys. idCode holds the encrypted id in action parameters, "State" is appended after a
 * status to form a bean name, and the ERR_ values are i18n message keys.
 */
package com.alibaba.rock.state;

public class Constants {
	// 公共ID常量
	public static final String ID = "id";
	public static final String ID_CODE = "idCode";

	public static final String ACTION_STATE_PREFIX = "State";

	// 操作类型定义
	public static final String OPERATE_TYPE_SUBMIT = "submit";
	public static final String OPERATE_TYPE_SAVE = "save";

	public static final String ERR_NONE_OPERATE_PRIVILEGE = "ERR_NONE_OPERATE_PRIVILEGE";
	public static final String ERR_STATEBO_IS_NULLE = "ERR_STATEBO_IS_NULLE";
}
