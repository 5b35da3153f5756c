/*
 * Base type that holds an access token and refresh token with plain accessors; AliWorkGroupObject
 * extends it, so a group object carries both tokens.
 */
package com.alibaba.rock.aliwork.object;

public class AliWorkObject {

	
	private String accessToken;
	
	private String refreshAccessToken;
	

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshAccessToken() {
		return this.refreshAccessToken;
	}

	public void setRefreshAccessToken(String refreshAccessToken) {
		this.refreshAccessToken = refreshAccessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

}
