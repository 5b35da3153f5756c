/*
 * Stores uploaded streams as files under a configured NAS directory and reads them back. uplaod
 * builds a random relative name, copies the stream to that file and returns an UploadFileDo whose
 * resourceId and url both hold the relative name. Both download methods resolve an id or url
 * against the same directory and open the file. nasDiskPosition must be set before upload or
 * download, because those methods build every path from it.
 */
package com.alibaba.rock.storage.service.impl;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.rock.dal.entity.UploadFileDo;
import com.alibaba.rock.storage.service.IFileHandleService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NAS文件存储：文件保存在NAS目录下，url为目录内的相对路径
 */
public class NasFileHandleServiceImpl implements IFileHandleService {

    private Logger logger = LoggerFactory.getLogger(NasFileHandleServiceImpl.class);

    private String nasDiskPosition;

    public String getNasDiskPosition() {
        return nasDiskPosition;
    }

    public void setNasDiskPosition(String nasDiskPosition) {
        this.nasDiskPosition = nasDiskPosition;
    }

    /**
     * 文件上传的接口
     * @param filename    上传文件的名称
     * @param memo        备注信息，作为保存文件名的前缀
     * @param input       上传文件的文件流
     * @return        文件信息对象
     */
    public UploadFileDo uplaod(String filename, String memo, InputStream input) {
        if (StringUtil.isBlank(filename)) {
            return null;
        }
        // The suffix runs from the last dot and is lowercased. For example, "Report.PDF" with memo
        // "contract" becomes "contract_" plus 32 hex digits plus ".pdf", while a name with no dot
        // gets no suffix.
        int index = filename.lastIndexOf('.');
        String suffix = index < 0 ? "" : filename.substring(index).toLowerCase();
        String url = (StringUtil.isBlank(memo) ? "" : memo + "_") + UUID.randomUUID().toString().replace("-", "") + suffix;
        try {
            File file = new File(nasDiskPosition, url);
            // Creates the NAS directory, and any directory that the memo text puts into the
            // relative name, when they are missing, since Files.copy does not create parent
            // directories.
            file.getParentFile().mkdirs();
            // Files.copy throws an IOException if the target already exists, which leads to the
            // null return below. The caller still owns input and must close it.
            Files.copy(input, file.toPath());
        } catch (IOException e) {
            logger.error("NAS文件保存失败, filename=" + filename, e);
            return null;
        }

        UploadFileDo uploadFile = new UploadFileDo();
        // No business is linked to the file yet, so the id is 0 and the type is UNDEFINED.
        uploadFile.setBusinessId(0l);
        uploadFile.setBusinessType("UNDEFINED");
        uploadFile.setFileName(filename);
        uploadFile.setResourceId(url);
        uploadFile.setUrl(url);
        uploadFile.setStorageType("NAS");
        return uploadFile;
    }

    /**
     * 根据文件id获取文件流，id即保存时的相对路径
     */
    public InputStream downloadByFileId(String id) throws Exception {
        // The caller must close the returned stream. A missing file raises FileNotFoundException.
        return new FileInputStream(new File(nasDiskPosition, id));
    }

    public InputStream downloadByUrl(String url, String remoteFileName) throws Exception {
        // remoteFileName is not used, and the url is resolved exactly like an id, so either
        // download method opens the file stored under that relative name.
        return new FileInputStream(new File(nasDiskPosition, url));
    }
}
