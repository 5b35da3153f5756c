/*
 * Mutable row object pairing an employee number with an access token and a refresh token, all
 * plain strings, alongside what BaseEntity declares.
 */
package com.alibaba.rock.dal.entity;

import com.alibaba.rock.unittest.database.BaseEntity;

/**
 * 阿里内外token表 rock_aliwork_token
 */
public class RockAliworkTokenDo extends BaseEntity {

    private String employeeNo;

    /**
     * Both tokens are stored and returned as given; nothing here checks them or tracks their
     * expiry.
     */
    private String accessToken;

    private String refreshAccessToken;

    public String getEmployeeNo() {
        return employeeNo;
    }

    public void setEmployeeNo(String employeeNo) {
        this.employeeNo = employeeNo;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshAccessToken() {
        return refreshAccessToken;
    }

    public void setRefreshAccessToken(String refreshAccessToken) {
        this.refreshAccessToken = refreshAccessToken;
    }
}
