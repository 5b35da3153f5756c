/*
 * Normalizes numeric work numbers. toShortWorkNo left-pads them to six digits, and toFullWorkNo
 * strips leading zeros from values of six or more digits. isWorkNoEqual compares two numbers after
 * passing both through toFullWorkNo. In all three, blank input is treated as null, and input
 * containing any non-digit is left unchanged.
 */
package com.alibaba.rock.util;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class CommonUtil {

	/**
	 * 数字工号不足6位时左补0至6位
	 * 
	 * @param userId 输入的工号
	 * @return 处理后的工号
	 */
	public static String toShortWorkNo(String userId) {
		if (StringUtils.isBlank(userId)) {
			return null;
		}
		if (!NumberUtils.isDigits(userId)) {
			return userId;
		}
		if (userId != null) {
			// 当工号长度小于6时默认补为6位
			if (userId.length() < 6) {
				StringBuffer buf = new StringBuffer();
				// For "123" the loop runs three times, giving "000123".
				for (int i = 0; i < 6 - userId.length(); i++) {
					buf.append("0");
				}
				buf.append(userId);
				userId = buf.toString();
			}
		}
		return userId;
	}
	
	/**
	 * 去掉6位及以上数字工号的前导0
	 * 
	 * @param userId 输入的工号
	 * @return 处理后的工号
	 */
	public static String toFullWorkNo(String userId) {
		if (StringUtils.isBlank(userId)) {
			return null;
		}
		if (!NumberUtils.isDigits(userId)) {
			return userId;
		}
		// Shorter strings keep their zeros, so "000123" becomes "123" but "0123" stays "0123".
		if (userId != null && userId.length() >= 6) {
			// 去掉前导0
			int index = 0;
			for (int i = 0; i < userId.length(); i++) {
				if ('0' == userId.charAt(i)) {
					index++;
					continue;
				} else {
					break;
				}
			}
			// An all-zero value such as "000000" gives index 6 and ends up as the empty string.
			if (index > 0 && index <= userId.length()) {
				userId = userId.substring(index, userId.length());
			}
		}
		return userId;
	}

	/**
	 * 比对前后2个工号是否相同
	 * @param baseWorkNo 工号1
	 * @param compareWorkNo 工号2
	 * @return true/false
	 */
	public static boolean isWorkNoEqual(String baseWorkNo,String compareWorkNo){
		if(baseWorkNo == null && compareWorkNo == null){
			return true;
		}else if(baseWorkNo == null && compareWorkNo != null){
			return false;
		}else if(baseWorkNo != null && compareWorkNo == null){
			return false;
		}else{
			// Blank inputs both normalize to null and compare equal; "123" and "000123" both
			// become "123" and match.
			String handledBaseWorkNo = toFullWorkNo(baseWorkNo);
			String handledCompareWorkNo = toFullWorkNo(compareWorkNo);
			if(StringUtils.equals(handledBaseWorkNo, handledCompareWorkNo)){
				return true;
			}else{
				return false;
			}
		}
	}
}
