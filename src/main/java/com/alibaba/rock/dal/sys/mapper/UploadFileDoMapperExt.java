/*
 * Extends the upload file mapper with operations keyed by String-to-Object maps: file lookups by
 * supplier and certificate type or by business id and type, a status update to saved, and a delete
 * by business.
 */
package com.alibaba.rock.dal.sys.mapper;

import com.alibaba.rock.dal.entity.UploadFileDo;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

@Resource
public interface UploadFileDoMapperExt extends UploadFileDoMapper {
    List<UploadFileDo> selectCeresFileDoBySupplierIdAndCertType(Map<String, Object> mapCeresFileDo);

    List<UploadFileDo> selectCeresFileDoBySupplierIdAndCertTypeOther(Map<String, Object> mapCeresFileDo);

    List<UploadFileDo> selectCeresFileDoByBusinssIdAndBusinessType(Map<String, Object> mapCeresFileDo);

    void updateFileStatusToSaved(Map<String, Object> updateMap);

    void deleteByBusinssIdAndBusinessType(Map<String, Object> deleteAttachment);
}
