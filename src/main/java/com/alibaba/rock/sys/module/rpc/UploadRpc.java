/*
 * Handles the "upload" RPC call for one file: it checks the size limit, presence and name format,
 * stores the bytes through the NAS file service, records the result as a temporary upload for the
 * given user and returns that record with an encrypted resourceId. Each handled failure adds an
 * error item to the error context and returns null instead of throwing, so callers must check the
 * error context or the null result. After storage the steps run in a fixed order: setParam copies
 * the optional business fields, the record is inserted, then encrypt reads the resourceId back
 * through the upload file service by the record's id.
 */
package com.alibaba.rock.sys.module.rpc;

import com.alibaba.citrus.extension.rpc.annotation.ResourceMapping;
import com.alibaba.citrus.extension.rpc.annotation.WebResource;
import com.alibaba.citrus.extension.rpc.databind.File;
import com.alibaba.citrus.extension.rpc.validation.ErrorContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorItem;
import com.alibaba.common.lang.StringUtil;
import com.alibaba.nonda.databind.annotation.RequestParam;
import com.alibaba.rock.dal.entity.UploadFileDo;
import com.alibaba.rock.storage.service.UploadFileService;
import com.alibaba.rock.storage.service.impl.NasFileHandleServiceImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@WebResource("/upload/")
public class UploadRpc {

    private static Logger logger = LoggerFactory.getLogger(UploadRpc.class);

    @Autowired(required = false)
    private UploadFileService uploadFileService;

    @Autowired(required = false)
    private NasFileHandleServiceImpl nasFileHandleService;

    /**
     * 文件上传
     * 
     * @param fileInput
     * @param fileMaxSize
     *            文件上传大小限制,单位M
     * @param appUserId
     * @param status
     * @param businessId
     * @param businessType
     * @return
     */
    @ResourceMapping(value = "upload")
    public UploadFileDo uploadFile(@File("fileInput") FileItem fileInput, @RequestParam(name = "fileMaxSize") String fileMaxSize,
                                   @RequestParam(name = "appUserId") String appUserId, @RequestParam(name = "status") String status,
                                   @RequestParam(name = "businessId") String businessId, @RequestParam(name = "businessType") String businessType,
                                   ErrorContext errorContext) {
        // The limit is in megabytes and defaults to 201 when fileMaxSize is blank; "10" sets a 10
        // MB limit, while a non-integer value such as "10M" ends the call with a system error.
        int fileMax = 201;
        if (StringUtil.isNotBlank(fileMaxSize)) {
            try {
                fileMax = Integer.parseInt(fileMaxSize);
            } catch (NumberFormatException e) {
                logger.error("param of fileMaxSize is not a int.", e);
                errorContext.addError(ErrorItem.create(null, null, "系统异常!"));
                return null;
            }
        }

        if (fileInput == null) {

            errorContext.addError(ErrorItem.create(null, null, "上传文件不能为空,请确认"));
            return null;
        }
        // The 1024L factor makes the product a long, so for fileMax 10 the bound is 10 × 1024 ×
        // 1024 = 10485760 bytes, and large limits do not overflow int.
        if (fileInput.getSize() > fileMax * 1024L * 1024) {
            errorContext.addError(ErrorItem.create(null, null, "上传文件大小超过" + fileMax + "M,请重试"));
            return null;
        }
        // Any exception thrown by the format check is reported as a system error rather than as an
        // invalid format.
        try {
            // 检查上传文件列表中是否包含非法文件
            if (!uploadFileService.isValidFormat(fileInput.getName())) {
                logger.error("危险文件阻止上传：" + fileInput.getName() + ",appUserId：" + appUserId);
                errorContext.addError(ErrorItem.create(null, null, "非法文件格式!"));
                return null;
            }
        } catch (Exception e) {
            logger.error("param of fileMaxSize is not a int.", e);
            errorContext.addError(ErrorItem.create(null, null, "系统异常!"));
            return null;
        }

        InputStream input = null;
        try {
            String filePath = fileInput.getName(); // 包含路径的文件名
            // Only the part after the last backslash is kept, so "C:\docs\a.txt" becomes "a.txt";
            // a name with no backslash is kept whole because lastIndexOf returns -1 and the
            // substring starts at 0.
            String fileName = filePath.substring(filePath.lastIndexOf("\\") + 1, filePath.length()); // 不包含路径的文件名
            input = fileInput.getInputStream();

            String timestamp = String.valueOf(System.currentTimeMillis());
            UploadFileDo uploadFile = nasFileHandleService.uplaod(fileName, timestamp, input);
            // setParam changes and returns the same object, so the reassignment keeps the same
            // reference.
            uploadFile = setParam(uploadFile, status, businessId, businessType);
            // The insert comes before encrypt, which looks up the resourceId through the upload
            // file service using this record's id.
            uploadFileService.insertTmpUploadFile(uploadFile, appUserId);

            encrypt(uploadFile);
            return uploadFile;
        } catch (IOException e) {
            errorContext.addError(ErrorItem.create(null, null, "系统异常!"));
            logger.error("IO异常", e);
            return null;
        } finally {
            // 关闭输入流
            if (null != input) {
                try {
                    input.close();
                } catch (Exception e) {
                    // A close failure adds an error item even after the record has been returned,
                    // so the error context can hold an error alongside a non-null result.
                    logger.error("关闭输入流异常", e);
                    errorContext.addError(ErrorItem.create(null, null, "系统异常!"));
                }
            }
        }
    }

    /**
     * Wraps the single record in a list so the list-based encryptFileResources can set its
     * resourceId in place.
     */
    private void encrypt(UploadFileDo ceresFile) {
        List<UploadFileDo> ceresFileList = new ArrayList<UploadFileDo>();
        ceresFileList.add(ceresFile);
        encryptFileResources(ceresFileList);
    }

    /**
     * 为文件设置加密后的resourceId
     * 
     * @param ceresFileList
     */
    protected List<UploadFileDo> encryptFileResources(List<UploadFileDo> ceresFileList) {
        // A null or empty list is returned as given and null elements are skipped; every other
        // record's resourceId is overwritten with the value the upload file service returns for
        // its id, and the same list is returned.
        if (ceresFileList != null && ceresFileList.size() > 0) {
            for (UploadFileDo file : ceresFileList) {
                if (file != null) {
                    file.setResourceId(uploadFileService.selectEncryptUploadFile(file.getId()));
                }
            }
        }
        return ceresFileList;
    }

    /**
     * Only non-blank values overwrite the stored fields; businessId is parsed only when
     * StringUtil.isNumeric accepts it, so "123" sets 123 while "12a" leaves the field unchanged.
     */
    private UploadFileDo setParam(UploadFileDo uploadFile, String status, String businessId, String businessType) {
        if (StringUtil.isNotBlank(status)) {
            uploadFile.setStatus(status);
        }
        if (StringUtil.isNotBlank(businessId) && StringUtil.isNumeric(businessId)) {
            Long id = Long.parseLong(businessId);
            uploadFile.setBusinessId(id);
        }
        if (StringUtil.isNotBlank(businessType)) {
            uploadFile.setBusinessType(businessType);
        }
        return uploadFile;
    }
}
