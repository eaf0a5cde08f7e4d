/*
 * Carries a token's decoded contents: app key, expiry, creation timestamp in seconds, and extended
 * properties as raw value bytes keyed by name. YCTokenPropertyProvider creates one to pass the app
 * key and expiry into building. TokenValidator.getYCToken creates one from the token bytes and
 * fills in the timestamp and properties.
 */
package com.duowan.yy.sysop.yctoken;

import com.duowan.yy.sysop.yctoken.exception.YCTokenException;

import java.util.HashMap;
import java.util.Map;

public class YCToken {
	
	private int appKey;
	private long timestamp;
	private long expireTime;
	private byte [] digest;
	private Map<String,byte []> prop = new HashMap<String,byte[]>();
	
	public YCToken(int appKey,long expireTime) { 
		this.appKey = appKey;
		this.expireTime = expireTime;
	 }
	
	/**
	 * Throws YCTokenException instead of returning null when the name is absent.
	 */
	public byte [] fetchExtendPropertyValue(String propName){
		if(!prop.containsKey(propName)){
			throw new YCTokenException("属性不存在");
		}
		return prop.get(propName);
	}
	
	public int getAppKey() {
		return appKey;
	}
	
	public void setAppKey(int appKey) {
		this.appKey = appKey;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public long getExpireTime() {
		return expireTime;
	}
	
	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
	
	public byte[] getGetDigest() {
		return digest;
	}
	
	public void setGetDigest(byte[] digest) {
		this.digest = digest;
	}
	
	public Map<String, byte[]> getProp() {
		return prop;
	}
	
	public void setProp(Map<String, byte[]> prop) {
		this.prop = prop;
	} 
	
}
