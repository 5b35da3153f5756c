/*
 * Stores uploaded streams in OSS through OssServiceFacade and reads them back as streams. uplaod
 * checks the name and size, sends the stream with its lower-cased suffix to createFile, resolves a
 * download URL for the returned id and fills a new UploadFileDo marked OSS with an unassigned
 * business (id 0, type UNDEFINED). Upload failures are logged and returned as null. The facade
 * must be set through setOssServiceFacade before any call.
 */
package com.alibaba.rock.storage.service.impl;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.rock.dal.entity.UploadFileDo;
import com.alibaba.rock.storage.facade.OssServiceFacade;
import com.alibaba.rock.storage.service.FileHandleService;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OssFileHandleServiceImpl implements FileHandleService {

    private Logger logger = LoggerFactory.getLogger(OssFileHandleServiceImpl.class);

    private OssServiceFacade ossServiceFacade;

    /**
     * 文件上传的接口
     * @param filename    上传文件的名称
     * @param fileSize    上传文件的大小
     * @param input       上传文件的文件流
     * @return        文件信息对象
     */
    public UploadFileDo uplaod(String filename, long fileSize, InputStream input) {
        if (!checkFileName(filename)) {
            return null;
        }

        // A zero or negative size is refused before anything is sent, because createFile receives
        // this value with the stream.
        if(fileSize <= 0)
            return null;

        UploadFileDo uploadFile = new UploadFileDo();
        String downloadUrl = "";
        String ossFileId = "";
        String fileType = getSuffix(filename);

        try {
            // Only the ossFileId key of the result is read; if it is missing, ossFileId becomes
            // null and the blank check below returns null.
            HashMap<String, Object> result = ossServiceFacade.createFile(filename, fileType, input, fileSize);

            ossFileId = (String)result.get("ossFileId");

            downloadUrl = ossServiceFacade.getUrl(ossFileId);
        } catch (IOException e) {
            logger.error("Upload oss file failed", e);
            return null;
        }catch (Exception e){
            logger.error("Upload oss file failed", e);
            return null;
        } finally {
            // The stream is closed whether or not the upload worked, so callers must not reuse it.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    logger.error("IO IOException,filename="+filename,e);
                }
            }

        }

        if(StringUtil.isBlank(ossFileId)){
            return null;
        }

        uploadFile.setBusinessId(0l);
        uploadFile.setBusinessType("UNDEFINED");
        uploadFile.setFileName(getFilename(filename));
        uploadFile.setResourceId(ossFileId);
        uploadFile.setUrl(downloadUrl);
        uploadFile.setStorageType("OSS");
        return uploadFile;
    }

    /**
     * A null or empty id, or an IOException from readFile, gives null; other exceptions from the
     * facade reach the caller.
     */
    public InputStream downloadByFileId(String fileId) throws Exception {
        String ossFileId = fileId;

        if (null == fileId || "".equals(fileId)) {
            logger.warn("Upload file ID should not be null: ossFileId:{} ", new Object[]{ossFileId});
            return null;
        }

        InputStream in = null;
        try {
            in = ossServiceFacade.readFile(ossFileId);
        } catch (IOException e) {
            logger.error("Get oss file failed: ossFileId:{} ,because of:{}", new Object[]{ossFileId, e});
            return null;
        }

        return in;
    }

    /**
     * 根据文件链接获取文件流的接口
     * @param url            文件的链接
     * @param remoteFileName  文件对应的id
     * @return                文件的流
     */
    public InputStream downloadByUrl(String url, String remoteFileName) throws Exception {
        // The url is not consulted; remoteFileName is used as the OSS file id.
        return this.downloadByFileId(remoteFileName);
    }

    private boolean checkFileName(String filename) {
        if (null == filename || "".equals(filename))
            return false;
        else
            return true;
    }

    // Shortens over-long names while keeping the suffix
    private static String getFilename(String name){
        if(StringUtil.isBlank(name))
            return "";
        if(name.lastIndexOf(".") < 0)
            return name;

        // Example: a 100-character prefix with suffix pdf gives 300 > 196, so pos is 196 / 3 = 65
        // and the name becomes its first 65 characters plus ".pdf".
        String prefix = name.substring(0,name.lastIndexOf("."));
        String suffix = name.substring(name.lastIndexOf(".")+1,name.length());
        if(prefix.length()*3 > 199-suffix.length()){
            int pos = (199-suffix.length())/3;
            name = prefix.substring(0,pos)+"."+suffix;
        }
        return name;
    }

    private String getSuffix(String fileName) {
        // With no dot, lastIndexOf is -1, so the whole name, lower-cased, is the type;
        // "Report.PDF" gives "pdf".
        int lastIndexOfDot = fileName.lastIndexOf('.');
        int fileNameLength = fileName.length();
        return fileName.substring(lastIndexOfDot + 1, fileNameLength).toLowerCase();
    }

    public OssServiceFacade getOssServiceFacade() {
        return ossServiceFacade;
    }

    public void setOssServiceFacade(OssServiceFacade ossServiceFacade) {
        this.ossServiceFacade = ossServiceFacade;
    }


}
