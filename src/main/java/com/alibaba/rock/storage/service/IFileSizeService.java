package com.alibaba.rock.storage.service;

import com.alibaba.rock.dal.entity.UploadFileDo;

/**
 * 获取输入流大小的接口
 */
public interface IFileSizeService {


	/**
	 * 获取上传文件的大小
	 * @param ceresFileDo 上传文件的对象
	 * @return 上传文件的大小
	 */
	public long getUploadFileSize(UploadFileDo ceresFileDo) throws Exception;
}
