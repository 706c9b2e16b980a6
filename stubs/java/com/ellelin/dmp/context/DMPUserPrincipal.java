// Stand-in for the DMP platform's SDK: the user principal of the component, holding its access token.
package com.ellelin.dmp.context;

public class DMPUserPrincipal {

	private final String accessToken;

	public DMPUserPrincipal(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
