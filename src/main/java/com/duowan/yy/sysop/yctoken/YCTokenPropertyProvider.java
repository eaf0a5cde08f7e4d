/*
 * Collects the inputs for one token. The constructor fixes the app key and expiry in a YCToken.
 * Each addTokenExtendProperty overload wraps a name and typed value in an ExtendProperty, appends
 * it in call order and returns this for chaining. YCTokenBuilder reads getToken and passes the
 * list from populateExtendProperties straight to TokenBuilder, which writes the properties in that
 * order.
 */
package com.duowan.yy.sysop.yctoken;

import com.duowan.yy.sysop.yctoken.model.ExtendProperty;

import java.util.ArrayList;
import java.util.List;

import org.joou.UByte;
import org.joou.UInteger;
import org.joou.ULong;
import org.joou.UShort;

public class YCTokenPropertyProvider {

	private YCToken token;
	/**
	 * Duplicate names are kept here; on decoding, the later value replaces the earlier one in
	 * YCToken's map.
	 */
	private List<ExtendProperty> extendProps = new ArrayList<ExtendProperty>();
	
	public YCTokenPropertyProvider(int appKey,long expireTime) { 
		this.token = new YCToken(appKey,expireTime);
	}
	
	
	public YCTokenPropertyProvider addTokenExtendProperty(String propName,byte propValue){
		extendProps.add(new ExtendProperty(propName, propValue));
		return this;
	}
	
	public YCTokenPropertyProvider addTokenExtendProperty(String propName,int propValue){
		extendProps.add(new ExtendProperty(propName, propValue));
		return this;
	}
	
	public YCTokenPropertyProvider addTokenExtendProperty(String propName,short propValue){
		extendProps.add(new ExtendProperty(propName, propValue));
		return this;
	}
	
	public YCTokenPropertyProvider addTokenExtendProperty(String propName,long propValue){
		extendProps.add(new ExtendProperty(propName, propValue));
		return this;
	}
	
	public YCTokenPropertyProvider addTokenExtendProperty(String propName,String propValue){
		extendProps.add(new ExtendProperty(propName, propValue));
		return this;
	}
	
	/**
	 * The joou unsigned types accept values beyond the signed range, such as a UByte of 200.
	 */
	public YCTokenPropertyProvider addTokenExtendProperty(String propName,UByte propValue){
		extendProps.add(new ExtendProperty(propName, propValue));
		return this;
	}
	
	public YCTokenPropertyProvider addTokenExtendProperty(String propName,UShort propValue){
		extendProps.add(new ExtendProperty(propName, propValue));
		return this;
	}
	
	public YCTokenPropertyProvider addTokenExtendProperty(String propName,UInteger propValue){
		extendProps.add(new ExtendProperty(propName, propValue));
		return this;
	}
	
	public YCTokenPropertyProvider addTokenExtendProperty(String propName,ULong propValue){
		extendProps.add(new ExtendProperty(propName, propValue));
		return this;
	}



	/**
	 * Returns the live list rather than a copy, so adding after handing it to a builder changes
	 * what that builder serializes.
	 */
	public List<ExtendProperty> populateExtendProperties() {
		return this.extendProps;
	}


	public YCToken getToken() {
		return token;
	}


	public void setToken(YCToken token) {
		this.token = token;
	}
	
}
