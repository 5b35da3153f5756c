/*
 * Mutable row object for one uploaded file. It holds the owning business id and type, the file
 * name, a resource id, a URL, a storage type and a status, alongside what BaseEntity declares.
 */
package com.alibaba.rock.dal.entity;

import com.alibaba.rock.unittest.database.BaseEntity;

/**
 * 上传文件表 upload_file
 */
public class UploadFileDo extends BaseEntity {

    /**
     * businessId is a boxed Long and stays null until set.
     */
    private Long businessId;

    private String businessType;

    private String fileName;

    private String resourceId;

    private String url;

    /**
     * storageType and status are free strings; the class does not limit their values.
     */
    private String storageType;

    private String status;

    public Long getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Long businessId) {
        this.businessId = businessId;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStorageType() {
        return storageType;
    }

    public void setStorageType(String storageType) {
        this.storageType = storageType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
