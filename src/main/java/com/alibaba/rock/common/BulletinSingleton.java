/*
 * Holds one process-wide announcement state: whether a notice exists and its text. getInstance
 * builds the instance lazily on first call, and because it is synchronized only one instance is
 * ever created; the getters and setters take no lock.
 */
package com.alibaba.rock.common;

public class BulletinSingleton {
    private static BulletinSingleton singleton = null;

    // 是否有公告
    private boolean hasTips;
    // 公告内容
    private String message;

    private BulletinSingleton() {

    }

    public static synchronized BulletinSingleton getInstance() {
        if (singleton == null) {
            singleton = new BulletinSingleton();
        }
        return singleton;
    }

    public boolean isHasTips() {
        return hasTips;
    }

    public void setHasTips(boolean hasTips) {
        this.hasTips = hasTips;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
