/* Stand-in for the sign-in service's account languages. */
package com.alibaba.buc.api.enums;

public enum SiteLanguage {
    EN, ZH_CN
}
