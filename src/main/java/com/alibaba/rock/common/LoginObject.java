package com.alibaba.rock.common;

/**
 * Pairs a login id with the system it belongs to. Both stay null until set.
 */
public class LoginObject {
    private Systems system;
    private String loginId;

    /**
     * @return the system
     */
    public Systems getSystem() {
        return system;
    }

    /**
     * @param system
     *            the system to set
     */
    public void setSystem(Systems system) {
        this.system = system;
    }

    /**
     * @return the loginId
     */
    public String getLoginId() {
        return loginId;
    }

    /**
     * @param loginId
     *            the loginId to set
     */
    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }
}
