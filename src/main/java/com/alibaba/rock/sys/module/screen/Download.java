/*
 * Serves a stored file as an attachment download, keyed by an encrypted resourceId request
 * parameter. The id is decrypted with the fixed variant when accessFrom is non-blank and with the
 * regular variant otherwise, the file record is loaded, and its storage type selects TFS, NAS or
 * OSS to open an input stream that is copied to the response in 1 KB chunks. Handled failures
 * redirect to /404.htm; a decryption failure is also logged with the caller's identity, and a
 * completed download is written to the operation log.
 */
package com.alibaba.rock.sys.module.screen;

import com.alibaba.buc.sso.client.util.SimpleUserUtil;
import com.alibaba.citrus.turbine.Context;
import com.alibaba.citrus.turbine.Navigator;
import com.alibaba.citrus.turbine.dataresolver.Param;
import com.alibaba.common.lang.StringUtil;
import com.alibaba.platform.buc.sso.common.dto.SimpleSSOUser;
import com.alibaba.rock.common.UploadUtil;
import com.alibaba.rock.dal.entity.UploadFileDo;
import com.alibaba.rock.encrypt.IdUtil;
import com.alibaba.rock.havana.HavanaLoginObj;
import com.alibaba.rock.havana.HavanaUtil;
import com.alibaba.rock.oplog.OpLogger;
import com.alibaba.rock.oplog.OpObject;
import com.alibaba.rock.storage.facade.TfsServiceFacade;
import com.alibaba.rock.storage.service.FileHandleService;
import com.alibaba.rock.storage.service.UploadFileService;
import com.alibaba.rock.storage.service.impl.NasFileHandleServiceImpl;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 文件下载
 * 
 */
public class Download {

    private static Logger logger = LoggerFactory.getLogger(Download.class);

    @Autowired(required = false)
    private NasFileHandleServiceImpl nasFileHandleService;

    @Autowired(required = false)
    private TfsServiceFacade tfsServiceFacade;

    @Autowired(required = false)
    private UploadFileService uploadFileService;

    @Autowired(required = false)
    private FileHandleService ossFileHandleService;

    @Autowired(required = false)
    private IdUtil idUtil;

    @Autowired
    private HttpServletResponse response;

    @Autowired
    private HttpServletRequest request;

    @Autowired(required = false)
    private OpLogger opLogger;

    public void execute(@Param(name = "resourceId") String resourceId, @Param(name = "accessFrom") String accessFrom, Context context, Navigator nav)
            {
        // Only null is rejected here; a blank resourceId goes on to decryption and, if that
        // throws, takes the decryption-failure branch.
        if (resourceId == null) {
            redirect(nav);
            return;
        }

        InputStream in = null;
        long ceresFileId = 0;
        try {
            if (StringUtil.isNotBlank(accessFrom)) {
                ceresFileId = idUtil.aesFixDecode(resourceId);
            } else {
                ceresFileId = idUtil.aesDecode(resourceId);
            }

        } catch (Exception e) {
            // The request URI is added to the message only when a request object is present.
            if (request == null) {
                logger.error("解密resourceId出错，accessFrom:" + accessFrom, e);
            } else {
                logger.error("解密resourceId出错，accessFrom:" + accessFrom + ",url：" + request.getRequestURI(), e);
            }

            // Passing false sends this to the error log instead of the operation log; no file name
            // or id is known yet, so null and 0 are given.
            log(resourceId, false, null, 0);
            redirect(nav);
            return;
        }
        UploadFileDo uploadFile = uploadFileService.getUploadFileById(ceresFileId);
        if (uploadFile == null) {
            redirect(nav);
            return;
        }

        try {
            // A blank storage type counts as TFS, so records without a type are still read from
            // TFS.
            if (StringUtil.isBlank(uploadFile.getStorageType()) || "TFS".equals(uploadFile.getStorageType())) {
                in = tfsServiceFacade.readFile(uploadFile.getResourceId());
            } else if ("NAS".equals(uploadFile.getStorageType())) {
                in = nasFileHandleService.downloadByUrl(uploadFile.getUrl(), uploadFile.getResourceId());
            } else if ("OSS".equals(uploadFile.getStorageType())) {
                in = ossFileHandleService.downloadByFileId(uploadFile.getResourceId());
            } else {
                // An unknown storage type redirects before any stream is opened or any header is
                // set.
                logger.error("illegal storage type, type:" + uploadFile.getStorageType());
                redirect(nav);
                return;
            }

            int length;
            byte[] buffer = new byte[1024];
            // reset clears any earlier headers and buffered output, so it must come before the
            // content type and disposition headers set below.
            response.reset();
            response.setContentType("application/octet-stream");

            // The name comes from UploadUtil using the request and the stored file name, and the
            // attachment disposition tells the browser to save the file rather than display it.
            String filename = UploadUtil.getFilename(request, uploadFile.getFileName());
            response.addHeader("Content-Disposition", "attachment; filename=\"" + filename + "\"");
            // Copies until read returns -1; with the 1024-byte buffer a 2500-byte file is written
            // as 1024, 1024 and then 452 bytes.
            while ((length = in.read(buffer)) > 0) {
                response.getOutputStream().write(buffer, 0, length);
            }

            // Only a download that copied to the end is recorded in the operation log.
            log(resourceId, true, filename, ceresFileId);
        } catch (Exception e) {
            // Any exception from the storage services, the header setup or the copy loop is logged
            // and sent to the 404 page.
            logger.error("下载文件出错", e);
            redirect(nav);
            return;
        } finally {
            // The stream is closed on every path that opened one, including the error redirect.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    logger.error("close InputStream error,ceresFileId=" + ceresFileId, e);
                }
            }
        }

    }

    /**
     * Resolves the caller from the Havana cookie first and the BUC SSO user second, falling back
     * to loginId "anonymous" with type "nologin"; lookup errors are swallowed so logging cannot
     * break the download. With isOpLogger false it writes a decryption-failure line to the error
     * log; otherwise it builds an operation record keyed "download" and hands it to the operation
     * logger, whose failures are ignored too.
     */
    private void log(String resourceId, boolean isOpLogger, String fileName, long ceresFileId) {
        String loginType = "nologin";
        String loginId = "anonymous";
        String nickname = "";
        try {
            HavanaLoginObj havanaLoginObj = HavanaUtil.getHavanaCookie(request, response);
            if (havanaLoginObj != null) {
                loginId = havanaLoginObj.getLoginId();
                loginType = "HAVANA";
            } else {
                SimpleSSOUser user = SimpleUserUtil.findUser(request);
                if (user != null) {
                    loginType = "BUC";
                    loginId = user.getLoginName();
                    nickname = user.getNickNameCn();
                }
            }
        } catch (Exception e) {
            // ignore
        }

        if (!isOpLogger) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("解密失败，账号名：");
            stringBuilder.append(loginId);
            stringBuilder.append(",账号类型：");
            stringBuilder.append(loginType);
            stringBuilder.append(",resourceId:");
            stringBuilder.append(resourceId);
            logger.error(stringBuilder.toString());
        } else {
            OpObject opObject = new OpObject();
            // getRemoteHost may return a host name or an IP address, depending on the servlet
            // container's settings.
            opObject.setClientId(request.getRemoteHost());
            opObject.setCustomerId(loginId);
            opObject.setKey("download");
            opObject.setOpContent("resourceId:" + resourceId + ",fileName:" + fileName);
            opObject.setOperatorId(loginId);
            opObject.setOpItemId(ceresFileId + "");
            opObject.setOpDesc(loginType);
            opObject.setOpItem(resourceId);
            // The BUC nickname can be null, so it is turned into an empty string here.
            opObject.setOperatorNick(nickname != null ? nickname : "");

            try {
                opLogger.log(opObject);
            } catch (Exception ex) {
                // ignore
            }
        }

    }

    /**
     * Failure paths in execute send the browser to the site's /404.htm page instead of writing an
     * error response.
     */
    private void redirect(Navigator nav) {
        nav.redirectToLocation("/404.htm");
    }

}
