/*
 * Stores, reads and deletes objects in Alibaba Cloud OSS buckets through a new OSSClient built for
 * each call from the configured key, secret and optional endpoint. Uploads check the size limit,
 * can create a missing bucket, build object metadata, name the object with a random UUID and can
 * pass the content through AES encoding first. The single-argument overloads fill in
 * defaultBucketName and prepend defaultFilePath to the id, while the overloads that take a bucket
 * use the id exactly as given. Reads decode with the same key when encode is on, so objects must
 * be read with the encode setting they were written with.
 */
package com.alibaba.rock.storage.facade.impl;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.rock.common.AES;
import com.alibaba.rock.storage.facade.OssServiceFacade;
import com.aliyun.openservices.oss.OSSClient;
import com.aliyun.openservices.oss.model.Bucket;
import com.aliyun.openservices.oss.model.OSSObject;
import com.aliyun.openservices.oss.model.ObjectMetadata;
import com.aliyun.openservices.oss.model.PutObjectResult;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OssServiceFacadeImpl implements OssServiceFacade {
	private Logger logger = LoggerFactory.getLogger(OssServiceFacadeImpl.class);

	/**
	 * Bucket used by every overload that takes no bucket name; createFile, readFile and
	 * getFileMetadata throw if the bucket they end up with is blank.
	 */
	private String defaultBucketName;
	/**
	 * When non-blank, becomes a folder prefix on the stored key ("path/uuid"), but the id returned
	 * by createFile leaves it out.
	 */
	private String defaultFilePath;
	private boolean encode = false;
	private String encodeKey;
	private String ossFileHttpUrl;
	private String ossKey;
	private String ossSecret;
	/**
	 * Upload limit in bytes, 200 * 1024 * 1024 = 209715200; a fileSize equal to it is still
	 * accepted.
	 */
	private long fileMaxSize = 200 * 1024 * 1024;
	private String endpoint;
	/**
	 * Static, so the extension-to-content-type table is shared by every instance; it is consulted
	 * only when formatRequired is true.
	 */
	private static Map<String, String> contentType = new HashMap<String, String>();
	/**
	 * When true, each upload asks OSS whether the bucket exists and creates it if not, at the cost
	 * of extra round trips.
	 */
	private boolean checkBucket = true;
	/**
	 * Switches uploads between naming by extension with a content type and storing the original
	 * name and suffix as user metadata with server-side encryption.
	 */
	private boolean formatRequired = false;

	static {
		contentType.put("doc", "application/msword");
		contentType.put("docx", "application/msword");
		contentType.put("ppt", "application/x-ppt");
		contentType.put("pptx", "application/x-ppt");
		contentType.put("pdf", "application/pdf");
		contentType.put("xls", "text/xml");
		contentType.put("xlsx", "text/xml");

	}

	private String generateFileId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Fails before building a client if either credential is blank; a blank endpoint selects the
	 * constructor that takes no endpoint.
	 */
	private OSSClient getOssClient() throws Exception {
		if (StringUtil.isBlank(ossKey) || StringUtil.isBlank(ossSecret)) {
			logger.error("oss key and oss secret must be configed for OssFileHandleServiceImpl class.");
			throw new Exception(
					"oss key and oss secret must be configed for OssFileHandleServiceImpl class.");
		}
		try {
			OSSClient client = null;
			if (StringUtil.isBlank(endpoint)) {
				client = new OSSClient(ossKey, ossSecret);
			} else {
				client = new OSSClient(endpoint, ossKey, ossSecret);
			}
			return client;
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw e;
		}

	}

	/**
	 * Returns the matching bucket from listBuckets when it already exists, or null if none of the
	 * listed names matches, otherwise creates it.
	 */
	private Bucket createBucket(OSSClient client, String bucketName)
			throws Exception {
		if (client == null) {
			logger.error("oss key and oss secret error.");
			throw new Exception("oss key and oss secret error.");
		}
		// Create Bucket
		boolean exists = client.doesBucketExist(bucketName);
		Bucket bucket = null;
		if (exists) {
			List<Bucket> buckets = client.listBuckets();
			for (Bucket b : buckets) {
				if (bucketName.equals(b.getName())) {
					bucket = b;
					return bucket;
				}
			}
			return bucket;
		} else {
			bucket = client.createBucket(bucketName);
		}
		return bucket;
	}

	public HashMap<String, Object> createFile(String fileName, String suffix,
			InputStream input, long fileSize) throws Exception {
		return this.createFile(defaultBucketName, fileName, suffix, input,
				fileSize);
	}

	/**
	 * Returns a map holding "size" (the content length sent) and "ossFileId" (the key without
	 * defaultFilePath). The input stream is closed in every case, including failure.
	 */
	public HashMap<String, Object> createFile(String bucketName,
			String fileName, String suffix, InputStream input, long fileSize)
			throws Exception {
		InputStream encodeIs = null;
		try {
			if (StringUtil.isBlank(bucketName)) {
				logger.error("bucketName must be configed for OssFileHandleServiceImpl class.");
				throw new Exception(
						"bucketName must be configed for OssFileHandleServiceImpl class.");
			}
			// check size
			if (fileSize > fileMaxSize) {
				logger.error(
						"file Size must be smaller than max file size {}.",
						fileMaxSize);
				throw new Exception(
						"file Size must be smaller than max file size "
								+ fileMaxSize);
			}
			// create oss client and check or create bucket
			OSSClient client = getOssClient();
			// A null bucket from createBucket is treated as a failed creation and aborts before
			// any upload.
			if (checkBucket) {
				boolean exists = client.doesBucketExist(bucketName);
				if (!exists) {
					Bucket bucket = createBucket(client, bucketName);
					if (bucket == null) {
						logger.error(
								"Create bucket failed, bucket name is {}",
								bucketName);
						throw new Exception(
								"Create bucket failed, bucket name is "
										+ bucketName);
					}
				}
			}
			// set file meta info
			ObjectMetadata meta = new ObjectMetadata();
			String format = "";
			// The extension comes from fileName, not from suffix: "Report.PDF" gives "pdf",
			// content type application/pdf and an id "uuid.pdf"; an unlisted extension still goes
			// into the id but sets no content type.
			if (formatRequired) {
				int index = fileName.lastIndexOf(".");
				if (index != -1) {
					format = fileName.substring(index + 1, fileName.length());
					format = format.toLowerCase();
					if (contentType.containsKey(format)) {
						meta.setContentType(contentType.get(format));
					}
				}
			} else {
				// These user metadata entries and the encryption header are sent only when
				// formatRequired is false.
				meta.addUserMetadata("filename", fileName);
				meta.addUserMetadata("filesuffix", suffix);
				meta.setHeader("x-oss-server-side-encryption", "AES256");
			}
			// execute create file
			String ossFileId = "";
			if (formatRequired) {
				ossFileId = generateFileId() + "." + format;
			} else {
				ossFileId = generateFileId();
			}
			PutObjectResult result;
			// The content length must match the bytes actually streamed, so the encoded branch
			// uses the padded length from getInputLength.
			if (!encode) {
				encodeIs = input;
				meta.setContentLength(fileSize);
			} else {
				encodeIs = handleEncodeStream(input);
				meta.setContentLength(getInputLength(fileSize));
			}
			String resourceId = ossFileId;
			// The same prefix is added again by the single-argument delete, readFile and
			// getFileMetadata, so ids returned here work with those overloads.
			if (!StringUtil.isBlank(defaultFilePath)) {
				resourceId = defaultFilePath + "/" + resourceId;
			}
			result = client.putObject(bucketName, resourceId, encodeIs, meta);
			// A missing result or blank ETag is reported as a failed upload.
			if (result == null || StringUtil.isBlank(result.getETag())) {
				logger.error("Create file error, filename is {}, and file suffix is {}", fileName, suffix);
				throw new Exception("Create file error, filename is "
						+ fileName + ", and file suffix is " + suffix);
			}
			HashMap<String, Object> resultMap = new HashMap<String, Object>();
			// Reports the length sent to OSS, which under encoding is the padded size, not the
			// caller's fileSize.
			resultMap.put("size", meta.getContentLength());
			resultMap.put("ossFileId", ossFileId);
			return resultMap;
		} finally {
			// Both streams are closed; without encoding they are the same object, so it is closed
			// twice, and close errors are only logged.
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
			}
			if (encodeIs != null) {
				try {
					encodeIs.close();
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
			}
		}
	}

	/**
	 * Rounds down to a multiple of 16 and adds one full 16-byte block: 100 gives 96 + 16 = 112,
	 * and 32 gives 32 + 16 = 48.
	 */
	private long getInputLength(long fileSize) throws Exception {
		return fileSize / 16 * 16 + 16;
	}

	/**
	 * Requires encodeKey whenever encode is on; with encode off the stream is returned unchanged.
	 */
	private InputStream handleEncodeStream(InputStream input) throws Exception {
		if (encode) {
			if (StringUtil.isBlank(encodeKey)) {
				throw new Exception(
						"encodeKey must be configed for OssFileHandleServiceImpl class if you config true for encode property.");
			}
			return AES.encodeStream(input, encodeKey);
		}
		return input;
	}

	private InputStream handleDecodeStream(InputStream input) throws Exception {
		if (encode) {
			if (StringUtil.isBlank(encodeKey)) {
				throw new Exception(
						"encodeKey must be configed for OssFileHandleServiceImpl class if you config true for encode property.");
			}
			return AES.decodeStream(input, encodeKey);
		}
		return input;
	}

	/**
	 * Prefixes defaultFilePath, then deletes from defaultBucketName.
	 */
	public boolean delete(String ossFileId) throws Exception {
		if (!StringUtil.isBlank(defaultFilePath)) {
			ossFileId = defaultFilePath + "/" + ossFileId;
		}
		return delete(defaultBucketName, ossFileId);
	}

	/**
	 * Always returns true when it returns; failures surface as exceptions from the client.
	 */
	public boolean delete(String bucketName, String ossFileId) throws Exception {
		OSSClient client = getOssClient();
		client.deleteObject(bucketName, ossFileId);
		return true;
	}

	public InputStream readFile(String ossFileId) throws Exception {
		if (!StringUtil.isBlank(defaultFilePath)) {
			ossFileId = defaultFilePath + "/" + ossFileId;
		}
		return readFile(defaultBucketName, ossFileId);
	}

	/**
	 * The caller owns the returned stream and must close it; it is decoded when encode is on.
	 */
	public InputStream readFile(String bucketName, String ossFileId)
			throws Exception {
		if (StringUtil.isBlank(bucketName)) {
			logger.error("bucketName must be configed for OssFileHandleServiceImpl class.");
			throw new Exception(
					"bucketName must be configed for OssFileHandleServiceImpl class.");
		}
		OSSClient client = getOssClient();
		InputStream objectContent = null;
		OSSObject object = client.getObject(bucketName, ossFileId);
		objectContent = object.getObjectContent();
		if (encode) {
			return handleDecodeStream(objectContent);
		}
		return objectContent;
	}

	/**
	 * Returns "" when no base URL is set; the id is appended without URL encoding and without
	 * defaultFilePath.
	 */
	public String getUrl(String ossFileId) {
		if (StringUtil.isBlank(ossFileHttpUrl)) {
			return "";
		} else {
			return ossFileHttpUrl + "?resourceId=" + ossFileId;
		}
	}

	public String getUrl(String bucketName, String ossFileId) {
		if (StringUtil.isBlank(ossFileHttpUrl)) {
			return "";
		} else {
			return ossFileHttpUrl + "?resourceId=" + ossFileId + "&bucketName="
					+ bucketName;
		}
	}

	public String getDefaultBucketName() {
		return defaultBucketName;
	}

	public void setDefaultBucketName(String defaultBucketName) {
		this.defaultBucketName = defaultBucketName;
	}

	public boolean isEncode() {
		return encode;
	}

	public void setEncode(boolean encode) {
		this.encode = encode;
	}

	public String getEncodeKey() {
		return encodeKey;
	}

	public void setEncodeKey(String encodeKey) {
		this.encodeKey = encodeKey;
	}

	public String getOssFileHttpUrl() {
		return ossFileHttpUrl;
	}

	public void setOssFileHttpUrl(String ossFileHttpUrl) {
		this.ossFileHttpUrl = ossFileHttpUrl;
	}

	public String getOssKey() {
		return ossKey;
	}

	public void setOssKey(String ossKey) {
		this.ossKey = ossKey;
	}

	public String getOssSecret() {
		return ossSecret;
	}

	public void setOssSecret(String ossSecret) {
		this.ossSecret = ossSecret;
	}

	public String getDefaultFilePath() {
		return defaultFilePath;
	}

	public void setDefaultFilePath(String defaultFilePath) {
		this.defaultFilePath = defaultFilePath;
	}

	public long getFileMaxSize() {
		return fileMaxSize;
	}

	public void setFileMaxSize(long fileMaxSize) {
		this.fileMaxSize = fileMaxSize;
	}

	public ObjectMetadata getFileMetadata(String ossFileId) throws Exception {
		if (!StringUtil.isBlank(defaultFilePath)) {
			ossFileId = defaultFilePath + "/" + ossFileId;
		}
		return getFileMetadata(defaultBucketName, ossFileId);
	}

	public ObjectMetadata getFileMetadata(String bucketName, String ossFileId)
			throws Exception {
		if (StringUtil.isBlank(bucketName)) {
			logger.error("bucketName must be configed for OssFileHandleServiceImpl class.");
			throw new Exception(
					"bucketName must be configed for OssFileHandleServiceImpl class.");
		}
		OSSClient client = getOssClient();
		// Metadata is taken from a full getObject call, whose content is closed unread.
		OSSObject object = client.getObject(bucketName, ossFileId);
		object.getObjectContent().close();
		return object.getObjectMetadata();
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public boolean isCheckBucket() {
		return checkBucket;
	}

	public void setCheckBucket(boolean checkBucket) {
		this.checkBucket = checkBucket;
	}

	public void setFormatRequired(boolean formatRequired) {
		this.formatRequired = formatRequired;
	}
}
