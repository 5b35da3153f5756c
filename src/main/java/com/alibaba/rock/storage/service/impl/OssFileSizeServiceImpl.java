/*
 * Reads a stored file's size from its OSS metadata. The record's resourceId is used as the OSS
 * object id, and the object's content length is returned. Errors from the facade are passed on to
 * the caller, and the facade must be set through the setter first.
 */
package com.alibaba.rock.storage.service.impl;

import com.alibaba.rock.dal.entity.UploadFileDo;
import com.alibaba.rock.storage.facade.OssServiceFacade;
import com.alibaba.rock.storage.service.IFileSizeService;
import com.aliyun.openservices.oss.model.ObjectMetadata;

/**
 * OSS 文件大小获取的实现
 */
public class OssFileSizeServiceImpl implements IFileSizeService {
	private OssServiceFacade ossServiceFacade;

	/**
	 * 获取上传文件的大小
	 *
	 * @param uploadFileDo 上传文件的对象
	 * @return 上传文件的大小
	 */
	public long getUploadFileSize(UploadFileDo uploadFileDo) throws Exception {
		ObjectMetadata om = ossServiceFacade.getFileMetadata(uploadFileDo.getResourceId());
		return om.getContentLength();
	}

	public OssServiceFacade getOssServiceFacade() {
		return ossServiceFacade;
	}

	public void setOssServiceFacade(OssServiceFacade ossServiceFacade) {
		this.ossServiceFacade = ossServiceFacade;
	}


}
