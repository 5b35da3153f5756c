/* Stand-in for the OSS client's bucket: a named folder. */
package com.aliyun.openservices.oss.model;

public class Bucket {

    private final String name;

    public Bucket(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
