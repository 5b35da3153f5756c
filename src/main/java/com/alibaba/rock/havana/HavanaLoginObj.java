/*
 * Plain holder for a login id, a numeric id and the last-operation time. HavanaUtil serialises it
 * to JSON for the HAVANA cookie and parses it back through these getters and setters.
 */
package com.alibaba.rock.havana;

import java.util.Date;

public class HavanaLoginObj {

    private long havanaId;

    private Date gmtLastOperate;

    private String loginId;

    public long getHavanaId() {
        return havanaId;
    }

    public void setHavanaId(long havanaId) {
        this.havanaId = havanaId;
    }

    public Date getGmtLastOperate() {
        return gmtLastOperate;
    }

    public void setGmtLastOperate(Date gmtLastOperate) {
        this.gmtLastOperate = gmtLastOperate;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }
}
