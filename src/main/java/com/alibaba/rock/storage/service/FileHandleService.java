package com.alibaba.rock.storage.service;

import com.alibaba.rock.dal.entity.UploadFileDo;

import java.io.InputStream;

/**
 * 上传文件服务接口
 */
public interface FileHandleService {
    /**
     * 文件上传的接口
     * @param fileName    上传文件的名称
     * @param fileSize  上传文件的大小
     * @param input       上传文件的文件流
     * @return        文件信息对象
     */
    public UploadFileDo uplaod(String fileName, long fileSize, InputStream input);

    /**
     * 根据文件id获取文件流的接口
     * @param fileId     文件对应的id
     * @return           文件的流
     */
    public InputStream downloadByFileId(String fileId) throws Exception;

    /**
     * 根据文件链接获取文件流的接口
     * @param url            文件的链接
     * @param resourceId  文件对应的id
     * @return                文件的流
     */
    public InputStream downloadByUrl(String url, String resourceId) throws Exception;
}
