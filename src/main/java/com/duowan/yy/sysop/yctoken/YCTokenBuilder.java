/*
 * Connects secret lookup to the token codec. Building takes the app key, expiry and properties
 * from a YCTokenPropertyProvider and signs them through TokenBuilder with a secret from the
 * provider. Validating reads the app key and secret version from the bytes, verifies with that
 * version's secret, and only then decodes a YCToken.
 */
package com.duowan.yy.sysop.yctoken;

import com.duowan.yy.sysop.yctoken.handler.TokenBuilder;
import com.duowan.yy.sysop.yctoken.handler.TokenValidator;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class YCTokenBuilder {
	
	private YCTokenAppSecretProvider secretProvider;
	
	public YCTokenBuilder(YCTokenAppSecretProvider secretProvider) { 
		this.secretProvider = secretProvider;
	}
	
	public byte [] buildBinanyToken(YCTokenPropertyProvider propProvider){
		YCToken token = propProvider.getToken();
		short secretVersion = 0;
		String secret = "";
		Map<Short, String> appSecret = this.secretProvider.getAppsecret(token.getAppKey());
		// Only the first entry yielded is used, so with several versions the choice follows the
		// map's iteration order; an empty map leaves the secret empty and TokenBuilder throws.
		Iterator<Entry<Short, String>> it = appSecret.entrySet().iterator();
		while (it.hasNext()) {
			Entry<Short, String> entry = it.next();
			secretVersion = entry.getKey();
			secret = entry.getValue();
			break;
		}
		TokenBuilder tokenBuilder = new TokenBuilder(token.getAppKey(),secret,secretVersion,token.getExpireTime());
		tokenBuilder.setExtendProps(propProvider.populateExtendProperties());
		return tokenBuilder.token();
	}
	
	public YCToken validateTokenBytes(byte [] token){
		TokenValidator tokenValidator = new TokenValidator();
		Map<Short, String> appSecret = this.secretProvider.getAppsecret(tokenValidator.getAppKey(token));
		String secret = appSecret.getOrDefault(tokenValidator.getSecretVersion(token), "");
		tokenValidator.validToken(token, secret);
		return tokenValidator.getYCToken(token);
	}
}
