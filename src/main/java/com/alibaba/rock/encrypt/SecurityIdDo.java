/*
 * Pairs a raw id with its encrypted string; both are nullable and nothing here keeps them
 * consistent.
 */
package com.alibaba.rock.encrypt;

/**
 * 带加密id的对象
 */
public class SecurityIdDo {

    private Long id;

    private String securityId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSecurityId() {
        return securityId;
    }

    public void setSecurityId(String securityId) {
        this.securityId = securityId;
    }
}
