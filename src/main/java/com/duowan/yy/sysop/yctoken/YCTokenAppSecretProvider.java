/*
 * Supplies an application's secrets keyed by secret version, for both signing and checking tokens.
 */
package com.duowan.yy.sysop.yctoken;

import java.util.Map;

public interface YCTokenAppSecretProvider {
	
	public Map<Short, String> getAppsecret(int appKey);
}
