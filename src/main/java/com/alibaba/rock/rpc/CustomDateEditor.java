/*
 * Converts request text to java.util.Date for bean binding. Blank text becomes null, other text is
 * parsed with the current pattern, and a parse failure is logged and also yields null instead of
 * being thrown.
 */
package com.alibaba.rock.rpc;

import java.beans.PropertyEditorSupport;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomDateEditor extends PropertyEditorSupport {
	private static final Logger log = LoggerFactory.getLogger(CustomDateEditor.class);
	/**
	 * Pattern defaults to yyyy-MM-dd; setFormat replaces it, and a null argument keeps the current
	 * one.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); // 默认日期格式

	/**
	 * 设置格式
	 * 
	 * @param format
	 */
	public void setFormat(String format) {
		if (format != null) {
			this.sdf = new SimpleDateFormat(format);
		}
	}

	@Override
	public void setAsText(String text) {
		if (StringUtils.isEmpty(text)) { // 文本为空时，设置为null
			setValue(null);
			return;
		}
		try {
			Date d = sdf.parse(text); // 文本不为空时解析日期
			setValue(d);
		} catch (Exception e) {
			log.error("error in converting date from " + text, e); // 文本内容转换日期时的异常
			setValue(null);
		}
	}
}
