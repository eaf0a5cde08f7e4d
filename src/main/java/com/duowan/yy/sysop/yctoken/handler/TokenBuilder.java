/*
 * Serializes and signs a token. build writes, little-endian, a 2-byte total length, 2-byte
 * properties length, 4-byte app key, 2-byte secret version, 8-byte expiry, 8-byte creation time in
 * seconds and a 4-byte nonce. Each property follows as name length, name, type byte, 2-byte value
 * length and value, and a 20-byte HMAC-SHA1 of all preceding bytes ends the token. calTokenLen and
 * calExtendPropsLen size the buffer from the same property list, and TokenValidator reads the same
 * offsets.
 */
package com.duowan.yy.sysop.yctoken.handler;

import com.duowan.yy.sysop.yctoken.exception.YCTokenException;
import com.duowan.yy.sysop.yctoken.model.ExtendProperty;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

public class TokenBuilder {
	
	public static void main(String[] args) throws UnsupportedEncodingException, ParseException {
	}

	private int appKey;
	private String secret;
	private short secretVersion;
	private long expiredDate;
	private int nonce;
	private byte[] summary;
	private Date createTime;
	private List<ExtendProperty> extendProps = new ArrayList<ExtendProperty>();
 
	
	/**
	 * Nonce and creation time are fixed here, so repeated token() calls on one builder with
	 * unchanged properties give identical bytes; a null or empty secret throws.
	 */
	public TokenBuilder(int appKey, String secret, short secretVersion, long expiredDate) {
		super();
		this.appKey = appKey;
		this.secret = secret;
		this.secretVersion = secretVersion;
		this.expiredDate = expiredDate;
		this.nonce = new Random().nextInt(Integer.MAX_VALUE);
		this.createTime = new Date();
		
		if (StringUtils.isEmpty(secret)) {
			throw new YCTokenException("密钥不能为空，请提供一个有效的密钥!!");
		}
		
	}
	
	
	public TokenBuilder extend(ExtendProperty prop) {
		extendProps.add(prop);
		return this;
	}
	
	
	public byte[] token() {
		return build();
	}
	
	
	/**
	 * An empty chunk separator means no line breaks appear in the output; isUrlsafe selects the
	 * '-' and '_' alphabet.
	 */
	public byte[] tokenBase64(boolean isUrlsafe) {
		
		int chunkSize = Base64.MIME_CHUNK_SIZE;
		byte[] chunkSeparator = {};
		
		Base64 coder = new Base64(chunkSize, chunkSeparator, isUrlsafe);
		return coder.encode(build());
	}
	
	
	public List<ExtendProperty> getExtends() {
		return this.extendProps;
	}
	 
	
	private byte[] build() {
		 
		// The size includes the 20 digest bytes, left zero while fields are written; with no
		// properties the token is 50 bytes, and the HMAC covers bytes 0 to 29 and fills 30 to 49.
		ByteBuffer buffer = ByteBuffer.allocate(calTokenLen()); 
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		// Lengths are shorts, so a token must stay within 32767 bytes.
		buffer.putShort(calTokenLen());
		buffer.putShort(calExtendPropsLen());
		buffer.putInt(appKey);
		buffer.putShort(secretVersion);
		buffer.putLong(expiredDate);
		buffer.putLong(this.createTime.getTime() / 1000);
		buffer.putInt(nonce);
		
		for (ExtendProperty prop : extendProps) {
			buffer.put(prop.getLenOfName()); 	
			buffer.put(prop.getName()); 	 	 
			buffer.put((byte)prop.getDataType().type());
			buffer.putShort(prop.getLenOfVal());  
			buffer.put(prop.getValue());
		}
		
		// total bytes
		byte[] array = buffer.array();
		
		// digest
		summary = TokenBuilder.hmac(Arrays.copyOfRange(array, 0, array.length-TokenLenConstants.SUMMARY_BYTE_LEN), secret);
		
		// After the last property the position sits exactly at length minus 20, where the digest
		// belongs.
		buffer.put(summary);
		
		return buffer.array();
	}
	
	
	private short calTokenLen() { 
		return (short)(TokenLenConstants.getFixedLen() + calExtendPropsLen());
	}
	
	
	/**
	 * Each property counts its name length as unsigned, plus its value length and four header
	 * bytes; a 3-byte name with a 4-byte value adds 3+4+1+1+2 = 11.
	 */
	private short calExtendPropsLen() { 
		short extendPropsLen = 0;
		
		for (ExtendProperty prop : extendProps) { 
			extendPropsLen += (
					(prop.getLenOfName() & 0xFF) +
					prop.getLenOfVal()+ 
					TokenLenConstants.EXTEND_PROP_NAME_BYTE_LEN + 
					TokenLenConstants.EXTEND_PROP_TYPE_BYTE_LEN +
					TokenLenConstants.EXTEND_PROP_VAL_BYTE_LEN
					);
		}
		return extendPropsLen;
	}
	 
	
	/**
	 * Keys HMAC-SHA1 with the secret's UTF-8 bytes, giving 20 bytes to match SUMMARY_BYTE_LEN;
	 * returns null if one of the caught exceptions occurs.
	 */
	public static byte[] hmac(byte[] message, String secret) {
		byte[] result = null;
		try {
			SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1");
		        	
			Mac mac = Mac.getInstance(signingKey.getAlgorithm());
			mac.init(signingKey);
			result = mac.doFinal(message);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		
		return result;
	}


	public static class TokenLenConstants {
		
		public static final int TOKEN_BYTE_LEN = 2;
		public static final int EXTEND_PROPS_BYTE_LEN = 2;
		public static final int APP_KEY_BYTE_LEN = 4;
		public static final int SECRET_VERSION_BYTE_LEN = 2;
		public static final int EXPIRE_DATE_BYTE_LEN = 8;
		public static final int TIME_STAMP_BYTE_LEN = 8;
		public static final int NONCE_BYTE_LEN = 4;
		
		public static final int EXTEND_PROP_NAME_BYTE_LEN = 1;
		public static final int EXTEND_PROP_TYPE_BYTE_LEN = 1;
		public static final int EXTEND_PROP_VAL_BYTE_LEN = 2;
		
		public static final int SUMMARY_BYTE_LEN = 20; 
		
		/**
		 * Sums to 50: 30 header bytes plus the 20-byte digest.
		 */
		public static int getFixedLen() { 
			return TOKEN_BYTE_LEN + 
					EXTEND_PROPS_BYTE_LEN + 
					APP_KEY_BYTE_LEN + 
					SECRET_VERSION_BYTE_LEN +
					EXPIRE_DATE_BYTE_LEN + 
					TIME_STAMP_BYTE_LEN +
					NONCE_BYTE_LEN +
					SUMMARY_BYTE_LEN;
		}
	}

	public List<ExtendProperty> getExtendProps() {
		return extendProps;
	}


	/**
	 * Keeps the caller's list itself, so later extend() calls add to that list.
	 */
	public void setExtendProps(List<ExtendProperty> extendProps) {
		this.extendProps = extendProps;
	}

}
