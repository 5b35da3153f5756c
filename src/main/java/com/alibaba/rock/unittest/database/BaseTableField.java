/*
 * Column names of the audit fields, used as map keys by BaseEntityDataMap.
 */
package com.alibaba.rock.unittest.database;

public interface BaseTableField {
	String f_id = "ID";
	String f_gmt_create = "GMT_CREATE";
	String f_gmt_modified = "GMT_MODIFIED";
	String f_modifier = "MODIFIER";
	String f_creator = "CREATOR";
	String f_is_deleted = "IS_DELETED";
}
