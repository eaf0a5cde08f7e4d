/*
 * Checks and decodes tokens in TokenBuilder's layout. validToken requires the stored total length
 * to equal the array length and the stored properties length to equal the total minus the fixed 50
 * bytes. It also requires the trailing 20 bytes to equal a fresh HMAC-SHA1 of the rest. getAppKey
 * and getSecretVersion read the fields needed to pick the secret before verification. getYCToken
 * decodes without checking, and YCTokenBuilder calls it only after validToken passes.
 */
package com.duowan.yy.sysop.yctoken.handler;

import com.duowan.yy.sysop.yctoken.YCToken;
import com.duowan.yy.sysop.yctoken.exception.YCTokenException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TokenValidator {

	public void validToken(byte[] token, String secret) {
		// token len
		short tokenLen = getTokenElement(token, 0, TokenBuilder.TokenLenConstants.TOKEN_BYTE_LEN).asShortBuffer().get();

		// The stored length is a signed short, so a token array longer than 32767 bytes can never
		// match.
		if (tokenLen != token.length) {
			throw new YCTokenException("token长度异常");
		}

		// extend props len
		short extendPropsLen = getTokenElement(token, 2, TokenBuilder.TokenLenConstants.EXTEND_PROPS_BYTE_LEN).asShortBuffer().get();

		// expected extend props len
		short expectedExtendPropsLen = (short) (tokenLen - TokenBuilder.TokenLenConstants.getFixedLen());

		if (extendPropsLen != expectedExtendPropsLen) {
			throw new YCTokenException("token 扩展属性长度异常");
		}

		byte[] hmac = TokenBuilder.hmac(Arrays.copyOfRange(token, 0, token.length - TokenBuilder.TokenLenConstants.SUMMARY_BYTE_LEN), secret);

		byte[] digest = Arrays.copyOfRange(token, token.length - TokenBuilder.TokenLenConstants.SUMMARY_BYTE_LEN, token.length);

		// MessageDigest.isEqual compares in time independent of where the arrays first differ.
		if (!MessageDigest.isEqual(hmac, digest)) {
			throw new YCTokenException("摘要验证不通过");
		}

	}

	public int getAppKey(byte[] token) {

		// app key
		return getTokenElement(token, 4, TokenBuilder.TokenLenConstants.APP_KEY_BYTE_LEN).asIntBuffer().get();
	}

	public short getSecretVersion(byte[] token) {

		// secret version
		return getTokenElement(token, 8, TokenBuilder.TokenLenConstants.SECRET_VERSION_BYTE_LEN).asShortBuffer().get();
	}

	public YCToken getYCToken(byte[] token) {
		short extendPropsLen = getTokenElement(token, 2, TokenBuilder.TokenLenConstants.EXTEND_PROPS_BYTE_LEN).asShortBuffer().get();

		int appKey = getTokenElement(token, 4, TokenBuilder.TokenLenConstants.APP_KEY_BYTE_LEN).asIntBuffer().get();

		short version = getTokenElement(token, 8, TokenBuilder.TokenLenConstants.SECRET_VERSION_BYTE_LEN).asShortBuffer().get();
		System.out.println("valid version: " + version);

		long expireTime = getTokenElement(token, 10, TokenBuilder.TokenLenConstants.EXPIRE_DATE_BYTE_LEN).asLongBuffer().get();

		long timestamp = getTokenElement(token, 18, TokenBuilder.TokenLenConstants.TIME_STAMP_BYTE_LEN).asLongBuffer().get();

		// extend props
		Map<String, byte[]> map = new HashMap<String, byte[]>();
		// Properties start at offset 30, past the skipped nonce; a property named "abc" with a
		// 4-byte value moves curlen 30, 31, 34, 35, 37, 41, and the loop stops at 30 + 11.
		int curlen = 30;
		while (curlen < extendPropsLen + 30) {
			// Masking reads the name length as 0 to 255.
			int lenOfName = getTokenElement(token, curlen, TokenBuilder.TokenLenConstants.EXTEND_PROP_NAME_BYTE_LEN).get() & 0xFF;
		    curlen++;
			byte[] array = new byte[lenOfName];
			getTokenElement(token, curlen, lenOfName).get(array);
			String extendName = "";
			try {
				extendName = new String(array, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			curlen += lenOfName;
			// skip extend type
			curlen++;
			short lenOfVal = getTokenElement(token, curlen, TokenBuilder.TokenLenConstants.EXTEND_PROP_VAL_BYTE_LEN).asShortBuffer().get();
			curlen += TokenBuilder.TokenLenConstants.EXTEND_PROP_VAL_BYTE_LEN;
			array = new byte[lenOfVal];

			getTokenElement(token, curlen, lenOfVal).get(array);
			curlen += lenOfVal;
			// A repeated name overwrites the earlier value.
			map.put(extendName, array);

		}

		// expireTime
		YCToken ycToken = new YCToken(appKey, expireTime);
		ycToken.setTimestamp(timestamp);
		ycToken.setProp(map);
		return ycToken;
	}

	/**
	 * Wraps the shared array with the position at offset; little-endian must be set before
	 * asShortBuffer and similar calls, whose views take the buffer's order. An out-of-range offset
	 * or length throws IndexOutOfBoundsException.
	 */
	private ByteBuffer getTokenElement(byte[] token, int offset, int length) {
		ByteBuffer buffer = ByteBuffer.wrap(token, offset, length);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		return buffer;
	}
}
