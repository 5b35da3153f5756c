package com.alibaba.rock.storage.facade;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * File storage on TFS. createFile returns the keys tfsId and size. getUrl expects that size so it
 * can choose between the small-file and large-file address.
 */
public interface TfsServiceFacade {

	/**
	 * 创建文件
	 * 
	 * @param fileName
	 *            String类型 文件的原始名称
	 * @param suffix
	 *            String类型 文件的后缀名
	 * @param input
	 *            输入流
	 * @return map类型的返回值
	 * @throws IOException
	 */
	HashMap<String, Object> createFile(String fileName, String suffix,
			InputStream input) throws IOException;

	/**
	 * 删除文件
	 * 
	 * @param tfsId
	 *            String类型，文件在tfs系统中唯一的ID
	 * @return 如果删除成功，则返回true
	 * @throws IOException
	 */
	boolean delete(String tfsId) throws IOException;

	/**
	 * 下载tfs服务器中文件
	 * 
	 * @param tfsId
	 *            String类型，文件在tfs中唯一的ID
	 * @return 文件的输入流
	 * @throws IOException
	 */
	InputStream readFile(String tfsId) throws IOException;

	/**
	 * 获取访问tfs的url地址
	 * 
	 * @param tfsId
	 * @param size
	 * @return 访问tfs的url地址
	 */
	String getUrl(String tfsId, int size);
}
