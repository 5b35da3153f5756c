package com.alibaba.rock.storage.service;

import com.alibaba.rock.dal.entity.UploadFileDo;

import java.io.InputStream;

/**
 * 上传文件服务接口
 */
public interface IFileHandleService {
    /**
     * 文件上传的接口
     * @param filename    上传文件的名称
     * @param memo        备注信息
     * @param input       上传文件的文件流
     * @return        文件信息对象
     */
    public UploadFileDo uplaod(String filename, String memo, InputStream input);


    /**
     * 根据文件id获取文件流的接口
     * @param id     文件对应的id
     * @return           文件的流
     */
    public InputStream downloadByFileId(String id) throws Exception;

    /**
     * 根据文件链接获取文件流的接口
     * @param url            文件的链接
     * @param remoteFileName  文件对应的id
     * @return                文件的流
     */
    public InputStream downloadByUrl(String url, String remoteFileName) throws Exception;
}
