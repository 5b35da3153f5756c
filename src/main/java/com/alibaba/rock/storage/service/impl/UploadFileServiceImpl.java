/*
 * Keeps attachment records through UploadFileDoMapperExt. It checks name suffixes against a
 * pipe-separated allow list, inserts records with audit fields filled in, updates them and looks
 * them up by id or by business, and encrypts record ids with IdUtil. Records are inserted with
 * status upload by default, while selectUploadFiles asks only for status save.
 */
package com.alibaba.rock.storage.service.impl;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.rock.dal.entity.UploadFileDo;
import com.alibaba.rock.dal.sys.mapper.UploadFileDoMapperExt;
import com.alibaba.rock.encrypt.IdUtil;
import com.alibaba.rock.storage.service.UploadFileService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class UploadFileServiceImpl implements UploadFileService {
    private static Logger logger = LoggerFactory.getLogger(UploadFileServiceImpl.class);
    
    @Autowired
    private UploadFileDoMapperExt uploadFileDoMapperExt;
    
    /**
     * This bean is optional; when it is absent, selectEncryptUploadFile fails inside its try and
     * returns an empty string.
     */
    @Autowired(required=false)
    private IdUtil idUtil;
    
    /**
     * Lower-case suffixes without dots, separated by pipes; the list can be replaced through
     * setFileSuffix.
     */
    private String fileSuffix = "dot|jpg|jpeg|png|bmp|msg|pdf|doc|docx|rar|zip|xls|xlsx|txt|eml|ppt|pptx|pps|rft|dot";
    
    public String getFileSuffix() {
		return fileSuffix;
	}

	public void setFileSuffix(String fileSuffix) {
		this.fileSuffix = fileSuffix;
	}

	public boolean isValidFormat(String filename)
    {
        int lastIndexOf = filename.lastIndexOf(".");
        // A name with no dot or ending in a dot counts as valid, e.g. "README" and "report.";
        // filename must not be null.
        if(lastIndexOf < 0 || lastIndexOf >= (filename.length()-1)){
            return true;
        }
        String suf = filename.substring(lastIndexOf+1).toLowerCase();
        // The three checks match an entry in the middle, first or last place without matching part
        // of an entry: "a.PDF" gives "pdf" and matches "|pdf|", while "x.pd" matches none.
        return fileSuffix.contains("|"+suf+"|")|| fileSuffix.startsWith(suf+"|")|| fileSuffix.endsWith("|"+suf);
    }
    
    @Override
	public List<UploadFileDo> listUploadFileById(List<Long> fileIds) {
    	List<UploadFileDo> ceresFiles = new ArrayList<UploadFileDo>();
    	// One lookup is made per id, in the given order, so the result list is as long as fileIds.
    	for (Long id : fileIds) {
    		ceresFiles.add(uploadFileDoMapperExt.selectByPrimaryKey(id));
    	}
		return ceresFiles;
	}

	public void updateUploadFile(UploadFileDo ceresFileDo)
    {
        uploadFileDoMapperExt.updateByPrimaryKeySelective(ceresFileDo);
    }

    @Override
    public String selectEncryptUploadFile(long ceresFileId)
    {
    	String resource = "";
    	try{
    		resource = idUtil.aesEncode(ceresFileId);
		} catch (Exception e) {
			resource = "";
			logger.error("资源加密异常!",e);
		}
        return resource;
    }

    public UploadFileDo insertTmpUploadFile(UploadFileDo uploadFileDo, String operator) {
        if(uploadFileDo.getStatus() == null) {
            uploadFileDo.setStatus("upload");
        }

        // A blank operator falls back to SYSTEM, and creator and modifier both get the same value.
        operator = StringUtil.isBlank(operator)? "SYSTEM":operator;
        uploadFileDo.setCreator(operator);
        uploadFileDo.setModifier(operator);
        uploadFileDo.setGmtCreate(new Date());
        uploadFileDo.setGmtModified(new Date());
        uploadFileDo.setIsDeleted("n");
        // The argument object itself is returned after it has been changed in place.
        uploadFileDoMapperExt.insertSelective(uploadFileDo);
        return uploadFileDo;
    }

    @Override
    public UploadFileDo getUploadFileById(Long fileId) {
        return  uploadFileDoMapperExt.selectByPrimaryKey(fileId);
    }

    @Override
    public List<UploadFileDo> selectUploadFiles(Long businessId,String businessType) {
		// A null id or a blank type returns an empty list without querying.
		if(businessId==null || StringUtil.isBlank(businessType))
			return new ArrayList<UploadFileDo>();
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("status", "save");//只取保存状态的附件
		params.put("businessId", businessId);
		params.put("businessType", businessType);
		return uploadFileDoMapperExt.selectCeresFileDoByBusinssIdAndBusinessType(params);
	}
}
