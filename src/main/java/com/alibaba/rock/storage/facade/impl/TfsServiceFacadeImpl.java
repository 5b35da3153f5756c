/*
 * Stores files in TFS through an injected TfsManager and returns their TFS ids.
 * tfsInputStreamBuffer sets the read buffer size and is also the threshold between small and large
 * files. createFile uses a single saveFile call for small content and an open, write and close
 * sequence for large content. getUrl applies the same threshold to choose a base URL. Deletes and
 * reads report failure as false or null instead of throwing.
 */
package com.alibaba.rock.storage.facade.impl;

import com.alibaba.rock.storage.facade.TfsServiceFacade;
import com.taobao.common.tfs.TfsManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class TfsServiceFacadeImpl implements TfsServiceFacade {

	private Logger logger = LoggerFactory.getLogger(TfsServiceFacadeImpl.class);

	/**
	 * Must be set before createFile; a stream of at least this many bytes goes through the
	 * large-file path, and getUrl compares sizes against it.
	 */
	private int tfsInputStreamBuffer;

	private String tfsSmallFileHttpUrl;

	private String tfsBigFileHttpUrl;

	/**
	 * Optional injection; every method dereferences it.
	 */
	@Autowired(required = false)
	private TfsManager tfsManager;

	public int getTfsInputStreamBuffer() {
		return tfsInputStreamBuffer;
	}

	public void setTfsInputStreamBuffer(int tfsInputStreamBuffer) {
		this.tfsInputStreamBuffer = tfsInputStreamBuffer;
	}

	public String getTfsSmallFileHttpUrl() {
		return tfsSmallFileHttpUrl;
	}

	public void setTfsSmallFileHttpUrl(String tfsSmallFileHttpUrl) {
		this.tfsSmallFileHttpUrl = tfsSmallFileHttpUrl;
	}

	public String getTfsBigFileHttpUrl() {
		return tfsBigFileHttpUrl;
	}

	public void setTfsBigFileHttpUrl(String tfsBigFileHttpUrl) {
		this.tfsBigFileHttpUrl = tfsBigFileHttpUrl;
	}

	@Override
	public HashMap<String, Object> createFile(String fileName, String suffix,
			InputStream input) throws IOException {
		String tfsId = null;
		long start = System.currentTimeMillis();
		int len = -1;
		if (logger.isDebugEnabled()) {
			logger.debug("create file on tfs, appKey: {}, path: {}",
					tfsManager.getAppKey(), fileName);
		}
		try {
			byte[] buffer = new byte[tfsInputStreamBuffer];
			// The buffer is filled before the path is chosen: fewer bytes than its length means a
			// small file. An empty stream reads -1, which ends in an IOException either from
			// saveFile or from the len check below.
			int length = input.read(buffer);
			if (length > 0) {
				length += IOUtils.read(input, buffer, length, buffer.length - length);
			}
			// With a 1024-byte buffer, a 500-byte stream saves in one call with size 500, while
			// exactly 1024 bytes takes the large path.
			if (length < buffer.length) {
				tfsId = tfsManager.saveFile(null, suffix, buffer, 0, length);
				len = length;
				if (logger.isDebugEnabled()) {
					logger.debug(
							"write small file: {} ({} bytes) to tfs, return tfsId: {}",
							fileName, len, tfsId);
				}
			} else {
				len = 0;
				// The first full buffer is written before the loop keeps reading; len sums the
				// counts writeFile returns.
				int fd = tfsManager.openWriteFile(null, suffix, null);
				try {
					len += tfsManager.writeFile(fd, buffer, 0, length);
					while ((length = input.read(buffer)) > 0) {
						int ret = tfsManager.writeFile(fd, buffer, 0, length);
						// Non-positive write results are skipped in the loop, so len can be
						// smaller than the bytes read.
						if (ret > 0) {
							len += ret;
						}
					}
				} catch (Exception e) {
					// The descriptor is closed before the error is rethrown; the outer handlers
					// turn non-IO errors into IOException.
					tfsManager.closeFile(fd);
					throw e;
				}
				tfsId = tfsManager.closeFile(fd);
				if (logger.isDebugEnabled()) {
					logger.debug(
							"write large file: {} ({} bytes) to tfs, return tfsId: {}",
							fileName, len, tfsId);
				}
			}
			if (logger.isDebugEnabled()) {
				logger.debug(
						"finish file create on tfs, , path: {}, tfsId: {} ,executetime: {}",
						fileName, tfsId, System.currentTimeMillis() - start);
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("create file failed, reason: "
					+ e.getMessage());
		}
		// 如果长度小于0则认为没有成功创建文件
		if (len < 0) {
			throw new IOException("create file failed, len < 0!");
		}
		HashMap<String, Object> result = new HashMap<String, Object>();
		// Size is the int byte count, so very large files are limited to int range.
		result.put("size", len);
		result.put("tfsId", tfsId);
		return result;
	}

	/**
	 * Returns false and only logs when unlinkFile throws.
	 */
	@Override
	public boolean delete(String tfsId) throws IOException {
		long start = System.currentTimeMillis();
		boolean result = false;
		try {
			result = tfsManager.unlinkFile(tfsId, null);
		} catch (Exception e) {
			logger.error("delete file failed, tfsId: {}, reason: {}", tfsId,
					e.getCause());
		}
		if (logger.isDebugEnabled()) {
			logger.debug(
					"finish file create on tfs, tfsId: {} ,executetime: {}",
					tfsId, System.currentTimeMillis() - start);
		}
		return result;
	}

	/**
	 * Buffers the whole file in memory; returns null for a null id, a failed fetch or any
	 * exception.
	 */
	@Override
	public InputStream readFile(String tfsId) throws IOException {
		InputStream stream = null;
		try {
			if (null != tfsId) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				boolean result = tfsManager.fetchFile(tfsId, null, out);
				if (result == false) {
					stream = null;
				} else {
					stream = new ByteArrayInputStream(out.toByteArray());
				}
			}
		} catch (Exception e) {
			stream = null;
			logger.error("read file:failed, tfsId: {}, reason: {}", tfsId,
					e.getCause());
		}
		return stream;
	}

	/**
	 * Sizes below tfsInputStreamBuffer use the small-file URL, matching the length < buffer.length
	 * test in createFile.
	 */
	@Override
	public String getUrl(String tfsId, int size) {
		// 小文件
		if (size < tfsInputStreamBuffer) {
			return tfsSmallFileHttpUrl + tfsId;
		} else {
			// 大文件
			return tfsBigFileHttpUrl + tfsId;
		}
	}

	/**
	 * Releases the manager's resources when this object is garbage-collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		tfsManager.destroy();
	}

}
