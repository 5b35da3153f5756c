/* Stand-in for the OSS client: buckets are folders under a local root named by the endpoint. */
package com.aliyun.openservices.oss;

import com.aliyun.openservices.oss.model.Bucket;
import com.aliyun.openservices.oss.model.OSSObject;
import com.aliyun.openservices.oss.model.ObjectMetadata;
import com.aliyun.openservices.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Object {@code key} of bucket {@code b} is the file {@code <root>/b/key} ("/" in a key makes sub
 * folders); its metadata is kept beside it in {@code key.meta}. The content length read back is
 * the number of bytes stored.
 */
public class OSSClient {

    private static final String META = ".meta";

    private final File root;

    /** Root folder {@code <java.io.tmpdir>/oss}. */
    public OSSClient(String accessId, String accessKey) {
        this(new File(System.getProperty("java.io.tmpdir"), "oss").getPath(), accessId, accessKey);
    }

    /** The endpoint is the root folder, as a path or a {@code file:} URL. */
    public OSSClient(String endpoint, String accessId, String accessKey) {
        // Here the keys are only checked for blankness and then ignored, whereas the real client
        // signs every request with them; a wrong key never fails in this stub.
        if (StringUtils.isBlank(accessId) || StringUtils.isBlank(accessKey)) {
            throw new IllegalArgumentException("accessId and accessKey must not be blank");
        }
        if (StringUtils.isBlank(endpoint)) {
            throw new IllegalArgumentException("endpoint must not be blank");
        }
        // An http endpoint, the kind the real client takes as the service address, is not rejected
        // here but read as a local folder path.
        root = endpoint.startsWith("file:") ? new File(URI.create(endpoint)) : new File(endpoint);
    }

    public boolean doesBucketExist(String bucketName) {
        return new File(root, bucketName).isDirectory();
    }

    public List<Bucket> listBuckets() {
        List<Bucket> buckets = new ArrayList<Bucket>();
        File[] dirs = root.listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir.isDirectory()) {
                    buckets.add(new Bucket(dir.getName()));
                }
            }
        }
        return buckets;
    }

    public Bucket createBucket(String bucketName) {
        File dir = new File(root, bucketName);
        // Unlike the real service, this stub checks no bucket naming rule, and a name with "/"
        // just makes nested folders.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new OSSException("cannot create bucket " + bucketName);
        }
        return new Bucket(bucketName);
    }

    private File object(String bucketName, String key) {
        if (!doesBucketExist(bucketName)) {
            throw new OSSException("no such bucket: " + bucketName);
        }
        return new File(new File(root, bucketName), key);
    }

    public PutObjectResult putObject(String bucketName, String key, InputStream input, ObjectMetadata metadata) {
        File f = object(bucketName, key);
        try {
            f.getParentFile().mkdirs();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            Files.copy(new DigestInputStream(input, md5), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f.getPath() + META));
            try {
                out.writeObject(metadata == null ? new ObjectMetadata() : metadata);
            } finally {
                out.close();
            }
            return new PutObjectResult(String.format("%032x", new BigInteger(1, md5.digest())));
        } catch (IOException e) {
            throw new OSSException("cannot store " + key + " in " + bucketName, e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public OSSObject getObject(String bucketName, String key) {
        File f = object(bucketName, key);
        if (!f.isFile()) {
            throw new OSSException("no such object: " + key + " in " + bucketName);
        }
        try {
            ObjectMetadata metadata;
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(f.getPath() + META));
            try {
                metadata = (ObjectMetadata) in.readObject();
            } finally {
                in.close();
            }
            metadata.setContentLength(f.length());
            return new OSSObject(new FileInputStream(f), metadata);
        } catch (IOException e) {
            throw new OSSException("cannot read " + key + " in " + bucketName, e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void deleteObject(String bucketName, String key) {
        File f = object(bucketName, key);
        f.delete();
        new File(f.getPath() + META).delete();
    }
}
