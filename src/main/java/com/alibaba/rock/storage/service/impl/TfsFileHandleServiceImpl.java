/*
 * Stores uploaded streams in TFS through TfsServiceFacade and fetches files either by TFS id or
 * from an HTTP or HTTPS URL. uplaod sends the stream with its lower-cased suffix to createFile,
 * builds a download URL from the returned size and tfsId, and returns an UploadFileDo marked TFS
 * with an unassigned business (id 0, type UNDEFINED). Failures are logged and returned as null.
 * The facade must be set through setTfsServiceFacade before use.
 */
package com.alibaba.rock.storage.service.impl;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.rock.dal.entity.UploadFileDo;
import com.alibaba.rock.storage.facade.TfsServiceFacade;
import com.alibaba.rock.storage.service.IFileHandleService;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TfsFileHandleServiceImpl implements IFileHandleService {

	private Logger logger = LoggerFactory.getLogger(TfsFileHandleServiceImpl.class);

	private TfsServiceFacade tfsServiceFacade;

	public TfsServiceFacade getTfsServiceFacade() {
		return tfsServiceFacade;
	}

	public void setTfsServiceFacade(TfsServiceFacade tfsServiceFacade) {
		this.tfsServiceFacade = tfsServiceFacade;
	}

	/**
	 * 文件上传的接口
	 * @param filename    上传文件的名称
	 * @param memo        备注信息
	 * @param input       上传文件的文件流
	 * @return        文件信息对象
	 */
	public UploadFileDo uplaod(String filename, String memo, InputStream input) {
		if (!checkFileName(filename)) {
			return null;
		}

		UploadFileDo uploadFile = new UploadFileDo();
		int size = 0;
		String tfsId = "";
		String downloadUrl = "";
		String fileType = getSuffix(filename);

		try {
			// No size is passed in here, and input is not closed by this method, so closing it
			// stays with the caller.
			HashMap<String, Object> result = tfsServiceFacade.createFile(filename, fileType, input);

			// A missing size or tfsId key, or a size that is not an Integer, throws inside the
			// try, and the catch below turns that into a null result.
			size = (Integer)result.get("size");
			tfsId = result.get("tfsId").toString();
			
			downloadUrl = tfsServiceFacade.getUrl(tfsId, size);
			
		} catch (IOException e) {
			logger.error("分件上传失败: ID:{}", e);
			return null;
		}catch (Exception e) {
			logger.error("分件上传失败: ID:{}", e);
			return null;
		}

		// tfsId comes from toString, so it cannot be null here; only an empty id leads to the null
		// return below.
		if(null != tfsId && !"".equals(tfsId))
		{
			uploadFile.setBusinessId(0l);
			uploadFile.setBusinessType("UNDEFINED");
			uploadFile.setFileName(getFilename(filename));
			uploadFile.setResourceId(tfsId);
			uploadFile.setUrl(downloadUrl);
			uploadFile.setStorageType("TFS");
			return uploadFile;
		}

		return null;
	}
	
	/**
	 * Retrieve the file type from the suffix of the file name.
	 * @param fileName Uploaded file Name.
	 * @return FileType.
	 */
	private String getSuffix(String fileName) {
		int lastIndexOfDot = fileName.lastIndexOf('.');
		int fileNameLength = fileName.length();
		return fileName.substring(lastIndexOfDot + 1, fileNameLength).toLowerCase();
	}
	
	/**
	 * Check that the file name is not empty.
	 */
	private boolean checkFileName(String filename) {
		if (null == filename || "".equals(filename))
			return false;
		else
			return true;
	}

	/**
	 * 根据文件id获取文件流的接口
	 * @param fileId     文件对应的id
	 * @return           文件的流
	 */
	public InputStream downloadByFileId(String fileId) {
		// A null or empty id, or an IOException from readFile, gives null; the returned stream
		// belongs to the caller, who must close it.
		String tfsId = fileId;

		if (null == fileId || "".equals(fileId)) {
			logger.warn("传入文件ID为空: tfsId:{} ", new Object[]{tfsId});
			return null;
		}

		InputStream in = null;
		try {
			in = tfsServiceFacade.readFile(tfsId);
		} catch (IOException e) {
			logger.error("分件获取失败失败: tfsId:{} ,because of:{}", new Object[]{tfsId, e});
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
	public InputStream downloadByUrl(String url, String remoteFileName) {
		InputStream in = null;
		try {
			// A malformed URL gives null, and only the http and https schemes are opened, so a
			// file: or ftp: link is logged and refused.
			URL downloadUrl = new URL(url);
			String protocol = downloadUrl.getProtocol();
			if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
				logger.error("下载的链接协议不支持: url:{}", new Object[]{url});
				return null;
			}
			in = downloadUrl.openStream();
		} catch (MalformedURLException e) {
			logger.error("下载的链接错误: url:{} ,because of:{}", new Object[]{url, e});
			return null;
		} catch (IOException e) {
			logger.error("远程获取文件流错误: url:{} ,because of:{}", new Object[]{url, e});
			return null;
		}

		return in;
	}
	
	// Shortens over-long names while keeping the suffix
	private static String getFilename(String name){
	    if(StringUtil.isBlank(name))
	        return "";
	    if(name.lastIndexOf(".") < 0)
	        return name;
	    
	    String prefix = name.substring(0,name.lastIndexOf("."));
	    String suffix = name.substring(name.lastIndexOf(".")+1,name.length());
	    // This uses the same rule as the OSS handler: with suffix docx the limit is 195, so any
	    // prefix longer than 65 characters is cut to its first 65.
	    if(prefix.length()*3 > 199-suffix.length()){
	        int pos = (199-suffix.length())/3;
	        name = prefix.substring(0,pos)+"."+suffix;
	    }
	    return name;
    }
}
