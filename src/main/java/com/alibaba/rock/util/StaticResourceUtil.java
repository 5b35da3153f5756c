/*
 * Appends a version query, "?v=" followed by the file length and last-modified time, to static
 * resource paths resolved under the htdocs directory. The version is computed once per path and
 * kept in a static map. The directory is also a static field, so both are shared by every
 * instance, and a setter call on one instance affects all of them.
 */
package com.alibaba.rock.util;

import com.alibaba.common.lang.StringUtil;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 静态文件管理器
 */
public class StaticResourceUtil {
	private static Logger logger = LoggerFactory.getLogger(StaticResourceUtil.class);
	
	private static final ConcurrentHashMap<String, String> cacheMap = new ConcurrentHashMap<String, String>(333);
	private static String htdocsDir;
	
	public StaticResourceUtil(){
	}
	
	public void setHtdocsDir(String htdocsDir){
		StaticResourceUtil.htdocsDir = htdocsDir;
	}
	
	public String getHtdocsDir(){
		// A blank or unset directory falls back to the built-in default.
		return StringUtil.isBlank(htdocsDir) ? "/home/ceres/web-deploy/htdocs" : htdocsDir;
	}
	
	/**
	 * 引入文件,自动添加版本号
	 * @param group 依赖组
	 * @param contentPath 相对路径
	 */
	public String include(String group,String contentPath){
		try{
			// Cached versions are never recomputed, so a file changed after its first lookup keeps
			// its old version for the life of the class.
			if(cacheMap.containsKey(contentPath)){
				return contentPath + cacheMap.get(contentPath);
			}
			String realFilePath = getHtdocsDir() + contentPath;
			File file = new File(realFilePath);
			// A missing file reports length and modification time 0, giving "?v=0.0", and that
			// value is cached as well.
			String value = "?v=" + file.length() + "." + file.lastModified();
			cacheMap.put(contentPath,value);
			return contentPath + value;
		}catch(Exception ex){
			logger.error("获取文件版本出错:contentPath=" + contentPath,ex);
			return contentPath;
		}
	}
	
	/**
	 * 引入文件,自动添加版本号
	 * @param contentPath 相对路径
	 */
	public String include(String contentPath){
		// Delegates with group "1".
		return include("1",contentPath);
	}
}
