/* Stand-in for the sign-in client's user view. */
package com.alibaba.buc.sso.client.vo;

import com.alibaba.platform.buc.sso.common.dto.SimpleSSOUser;

public class BucSSOUser extends SimpleSSOUser {
}
