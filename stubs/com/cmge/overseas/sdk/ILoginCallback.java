// Stand-in for the CMGE overseas SDK's login callback.
package com.cmge.overseas.sdk;

public interface ILoginCallback {
	void callback(int resultCode, String resultDescription, LoginResult loginResult);
}
