/* Stand-in for the sign-in client's signed-in user. */
package com.alibaba.platform.buc.sso.common.dto;

public class SimpleSSOUser {

    private String empId;
    private String loginName;
    private String nickNameCn;

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getNickNameCn() {
        return nickNameCn;
    }

    public void setNickNameCn(String nickNameCn) {
        this.nickNameCn = nickNameCn;
    }
}
