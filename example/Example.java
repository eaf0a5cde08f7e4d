/*
 * Builds a signed binary token for one app key with three typed extension properties and prints it
 * as Base64. It then validates the same bytes with the same builder and reads back the header
 * fields and properties. Properties come back as raw little-endian bytes, so the reads at the end
 * decode each one by its type.
 */
import com.duowan.yy.sysop.yctoken.YCToken;
import com.duowan.yy.sysop.yctoken.YCTokenBuilder;
import com.duowan.yy.sysop.yctoken.YCTokenPropertyProvider;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import org.joou.UInteger;

public class Example {

	public static void main(String[] args) {
		// the caller's secrets for its app key: secret version -> secret
		Map<Short, String> secrets = Collections.singletonMap((short) 1, "my-app-secret");
		// The lambda ignores the app key, so every key is given the same map holding only the
		// version-1 secret.
		YCTokenBuilder builder = new YCTokenBuilder(appKey -> secrets);

		// The expiry is in seconds, one hour after the current time.
		long expireTime = System.currentTimeMillis() / 1000 + 3600;
		byte[] bytes = builder.buildBinanyToken(new YCTokenPropertyProvider(10086, expireTime)
				.addTokenExtendProperty("uid", 123456789L)
				.addTokenExtendProperty("nick", "张三")
				.addTokenExtendProperty("level", UInteger.valueOf(4000000000L)));
		System.out.println("token: " + Base64.getEncoder().encodeToString(bytes));

		YCToken token = builder.validateTokenBytes(bytes);
		System.out.println("appKey: " + token.getAppKey());
		System.out.println("expireTime: " + token.getExpireTime());
		System.out.println("timestamp: " + token.getTimestamp());
		System.out.println("uid: " + littleEndian(token.fetchExtendPropertyValue("uid")).getLong());
		System.out.println("nick: " + new String(token.fetchExtendPropertyValue("nick"), StandardCharsets.UTF_8));
		// Masking restores the unsigned value: 4000000000 reads back as the int -294967296, and &
		// 0xFFFFFFFFL turns it into 4000000000 again.
		System.out.println("level: " + UInteger.valueOf(littleEndian(token.fetchExtendPropertyValue("level")).getInt() & 0xFFFFFFFFL));
	}

	private static ByteBuffer littleEndian(byte[] value) {
		return ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
	}
}
