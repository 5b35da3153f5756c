/*
 * Email part that names a file by path together with a Content-ID; neither the path nor the id is
 * checked here.
 */
package com.alibaba.rock.dto;

/**
 * 附件项，文件路径和Content-ID
 */
public class AttachementEmailPart implements EmailPart {

    private String filePath;

    private String contentId;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }
}
