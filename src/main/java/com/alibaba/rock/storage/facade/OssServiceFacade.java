package com.alibaba.rock.storage.facade;

import com.aliyun.openservices.oss.model.ObjectMetadata;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Storage of files in buckets, addressed by the id that createFile returns. Each operation has a
 * form without bucketName that uses the default bucket, and a form with an explicit bucket. The
 * map returned by createFile holds the keys ossFileId and size. Pass ossFileId unchanged to
 * delete, readFile, getFileMetadata and getUrl.
 */
public interface OssServiceFacade {
	/**
	 * 根据defaltBucketName参数创建文件
	 * 
	 * @param fileName
	 *            String类型 文件的原始名称
	 * @param suffix
	 *            String类型 文件的后缀名
	 * @param input
	 *            输入流
	 * @param fileSize
	 *            文件大小 按byte计算
	 * @return 如果文件创建成功，返回该文件的id（唯一标识）和大小
	 */
	HashMap<String, Object> createFile(String fileName, String suffix,
			InputStream input, long fileSize) throws Exception;

	/**
	 * 创建文件
	 * 
	 * @param bucketName
	 *            String类型 bucket名称
	 * @param fileName
	 *            String类型 文件的原始名称
	 * @param suffix
	 *            String类型 文件的后缀名
	 * @param input
	 *            输入流
	 * @param fileSize
	 *            文件大小 按byte计算
	 * @return 如果文件创建成功，返回该文件的id（唯一标识）和大小 eg. {ossFileId:xxx , size:xxx}
	 */
	HashMap<String, Object> createFile(String bucketName, String fileName,
			String suffix, InputStream input, long fileSize) throws Exception;

	/**
	 * 删除文件
	 * 
	 * @param ossFileId
	 *            String类型 文件的id
	 * @return 如果删除成功，则返回true
	 * @throws Exception
	 */
	boolean delete(String ossFileId) throws Exception;

	/**
	 * 删除文件
	 * 
	 * @param bucketName
	 *            String类型 bucket名称
	 * @param ossFileId
	 *            String类型 文件的id
	 * @return 如果删除成功，则返回true
	 * @throws Exception
	 */
	boolean delete(String bucketName, String ossFileId) throws Exception;

	/**
	 * 读取文件
	 * 
	 * @param ossFileId
	 *            文件id String类型
	 * @return 返回文件内容的输入流
	 */
	InputStream readFile(String ossFileId) throws Exception;

	/**
	 * 读取文件
	 * 
	 * @param bucketName
	 *            bucket名称 String类型
	 * @param ossFileId
	 *            文件id String类型
	 * @return 返回文件内容的输入流
	 */
	InputStream readFile(String bucketName, String ossFileId) throws Exception;

	/**
	 * 获取文件meta信息
	 * 
	 * @param ossFileId
	 *            文件id String类型
	 * @return 返回文件 Meta 信息
	 */
	ObjectMetadata getFileMetadata(String ossFileId) throws Exception;

	/**
	 * 获取文件meta信息
	 * 
	 * @param bucketName
	 *            bucket名称 String类型
	 * @param ossFileId
	 *            文件id String类型
	 * @return 返回文件 Meta 信息
	 */
	ObjectMetadata getFileMetadata(String bucketName, String ossFileId)
			throws Exception;

	/**
	 * 获取文件的Url地址
	 * 
	 * @param ossFileId
	 * @return 返回文件的Url地址
	 */
	String getUrl(String ossFileId);

	/**
	 * 获取文件的Url地址
	 * 
	 * @param bucketName
	 *            bucket名称 String类型
	 * @param ossFileId
	 *            文件id String类型
	 * @return 返回文件的Url地址
	 */
	String getUrl(String bucketName, String ossFileId);

}
