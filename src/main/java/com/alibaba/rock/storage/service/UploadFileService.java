package com.alibaba.rock.storage.service;

import com.alibaba.rock.dal.entity.UploadFileDo;

import java.util.List;

/**
 * 附件文件存储接口
 */
public interface UploadFileService {

    /**
     * 验证是否是有效附件
     * @param filename 文件名称
     * @return true false
     */
    public boolean isValidFormat(String filename);


    /**
     * 修改附件文件信息
     * @param file：需要修改的附件文件对象
     */
    public void updateUploadFile(UploadFileDo file);

    /**
     * 插入临时保存的附件信息
     * @param uploadFileDo: 附件对象
     * @param creator：创建者
     * @return 附件对象
     */
    public UploadFileDo insertTmpUploadFile(UploadFileDo uploadFileDo, String creator);

    /**
     * 根据附件定义查询附件对象
     * @param fileId：附件定义id
     * @return 附件对象
     */
    public UploadFileDo getUploadFileById(Long fileId);
    
    /**
     * 根据附件定义集合获取当前所有状态为已保存的附件列表
     * @param businessId 附件所属的业务id
     * @param businessType 附件所属的业务类型
     * @return 符合条件的所有附件的列表
     */
    public List<UploadFileDo> selectUploadFiles(Long businessId,String businessType);
    
    /**
     * 根据文件的idList获取所有文件
     * @param fileIds：文件id列表
     * @return 文件对象列表
     */
    public List<UploadFileDo> listUploadFileById(List<Long> fileIds);
    
    /**
     * 将文件记录加密并返回
     * @param ceresFileId: 存储记录id
     * @return 加密信息
     */
    public String selectEncryptUploadFile(long ceresFileId);
}
