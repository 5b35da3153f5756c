/* Stand-in for the TFS client: files kept in a local folder, ids generated. */
package com.taobao.common.tfs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.RandomStringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each file is stored as {@code <storageDir>/<id>} and found by its id alone; the suffix is not kept.
 * Small files get ids starting with "T", large files "L".
 */
public class TfsManager {

    private static final Logger logger = LoggerFactory.getLogger(TfsManager.class);

    private static class OpenFile {
        File part;
        OutputStream out;
    }

    private String storageDir = new File(System.getProperty("java.io.tmpdir"), "tfs").getPath();
    private String appKey;
    private final AtomicInteger handles = new AtomicInteger();
    private final Map<Integer, OpenFile> openFiles = new ConcurrentHashMap<Integer, OpenFile>();

    public void setStorageDir(String storageDir) {
        this.storageDir = storageDir;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    private File file(String name) {
        return new File(storageDir, name);
    }

    /** Picks a new id with the given prefix whose file does not exist yet. */
    private synchronized File newFile(String prefix) throws IOException {
        File dir = new File(storageDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create folder " + dir);
        }
        File f;
        do {
            f = file(prefix + RandomStringUtils.randomAlphanumeric(17));
        } while (!f.createNewFile());
        return f;
    }

    public String saveFile(String localFileName, String tfsSuffix, byte[] data, int offset, int length) {
        if (data == null || length < 0) {
            throw new IllegalArgumentException("data must be given and length must not be negative");
        }
        try {
            File f = newFile("T");
            OutputStream out = new FileOutputStream(f);
            try {
                out.write(data, offset, length);
            } finally {
                out.close();
            }
            return f.getName();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int openWriteFile(String tfsFileName, String tfsSuffix, String key) {
        try {
            File dir = new File(storageDir);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create folder " + dir);
            }
            OpenFile open = new OpenFile();
            open.part = File.createTempFile("open", ".part", dir);
            open.out = new FileOutputStream(open.part);
            int fd = handles.incrementAndGet();
            openFiles.put(fd, open);
            return fd;
        } catch (IOException e) {
            logger.error("open tfs file failed", e);
            return -1;
        }
    }

    public int writeFile(int fd, byte[] data, int offset, int length) {
        OpenFile open = openFiles.get(fd);
        if (open == null) {
            return -1;
        }
        try {
            open.out.write(data, offset, length);
            return length;
        } catch (IOException e) {
            logger.error("write tfs file failed, fd: {}", fd, e);
            return -1;
        }
    }

    public String closeFile(int fd) {
        OpenFile open = openFiles.remove(fd);
        if (open == null) {
            return null;
        }
        try {
            open.out.close();
            File f = newFile("L");
            Files.move(open.part.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return f.getName();
        } catch (IOException e) {
            logger.error("close tfs file failed, fd: {}", fd, e);
            open.part.delete();
            return null;
        }
    }

    public boolean unlinkFile(String tfsFileName, String tfsSuffix) {
        return file(tfsFileName).delete();
    }

    public boolean fetchFile(String tfsFileName, String tfsSuffix, OutputStream output) {
        File f = file(tfsFileName);
        if (!f.isFile()) {
            return false;
        }
        try {
            Files.copy(f.toPath(), output);
            return true;
        } catch (IOException e) {
            logger.error("fetch tfs file failed: {}", tfsFileName, e);
            return false;
        }
    }

    /** Drops the files still open for writing. */
    public void destroy() {
        for (Integer fd : openFiles.keySet()) {
            OpenFile open = openFiles.remove(fd);
            if (open != null) {
                try {
                    open.out.close();
                } catch (IOException e) {
                    logger.warn("close tfs file failed, fd: {}", fd, e);
                }
                open.part.delete();
            }
        }
    }
}
