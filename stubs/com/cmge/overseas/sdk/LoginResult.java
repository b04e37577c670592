// Stand-in for the CMGE overseas SDK's login result.
package com.cmge.overseas.sdk;

public class LoginResult {
	public String userId;
	public String timestamp;
	public String sign;
}
