/*
 * Round-trip tests for the token code: tokens built by YCTokenBuilder, or by the lower-level
 * TokenBuilder, are checked by validateTokenBytes or TokenValidator, and properties come back as
 * raw little-endian bytes. Other cases check that altered, truncated or foreign-secret tokens,
 * absent properties, a missing secret and names longer than 255 bytes end in YCTokenException. One
 * case checks that validation picks the secret that matches the token's version.
 */
package com.duowan.yy.sysop.yctoken;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.duowan.yy.sysop.yctoken.exception.YCTokenException;
import com.duowan.yy.sysop.yctoken.handler.TokenBuilder;
import com.duowan.yy.sysop.yctoken.handler.TokenValidator;
import com.duowan.yy.sysop.yctoken.model.ExtendProperty;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.joou.UByte;
import org.joou.UInteger;
import org.joou.ULong;
import org.joou.UShort;
import org.junit.Test;

public class YCTokenBuilderTest {

	private static final int APP_KEY = 10086;
	/**
	 * Every provider gets this expire time, and the round-trip test expects it back unchanged.
	 */
	private static final long EXPIRE_TIME = 1893456000L;

	private static YCTokenBuilder builderWithSecret(String secret) {
		// The only secret is filed under version 3, whatever app key is asked for.
		final Map<Short, String> secrets = Collections.singletonMap((short) 3, secret);
		return new YCTokenBuilder(appKey -> secrets);
	}

	private static byte[] buildToken(String secret) {
		return builderWithSecret(secret).buildBinanyToken(new YCTokenPropertyProvider(APP_KEY, EXPIRE_TIME).addTokenExtendProperty("uid", 42L));
	}

	/**
	 * The helper passes only when YCTokenException is thrown; any other exception propagates and
	 * fails the test.
	 */
	private static void assertRefused(YCTokenBuilder builder, byte[] token) {
		try {
			builder.validateTokenBytes(token);
			fail("token accepted");
		} catch (YCTokenException expected) {
		}
	}

	@Test
	public void buildThenValidateGivesBackEachTypedProperty() {
		YCTokenPropertyProvider provider = new YCTokenPropertyProvider(APP_KEY, EXPIRE_TIME)
				.addTokenExtendProperty("byte", (byte) 7)
				.addTokenExtendProperty("short", (short) -2)
				.addTokenExtendProperty("int", 0x01020304)
				.addTokenExtendProperty("long", 0x0102030405060708L)
				.addTokenExtendProperty("name", "用户张三")
				.addTokenExtendProperty("ubyte", UByte.valueOf(200))
				.addTokenExtendProperty("ushort", UShort.valueOf(65535))
				.addTokenExtendProperty("uint", UInteger.valueOf(4294967295L))
				.addTokenExtendProperty("ulong", ULong.valueOf("18446744073709551615"));
		// This value is taken before the build, so the check below brackets the token's timestamp
		// between the seconds before and after building.
		long before = System.currentTimeMillis() / 1000;
		YCTokenBuilder builder = builderWithSecret("secret");

		YCToken token = builder.validateTokenBytes(builder.buildBinanyToken(provider));

		assertEquals(APP_KEY, token.getAppKey());
		assertEquals(EXPIRE_TIME, token.getExpireTime());
		assertTrue(token.getTimestamp() >= before && token.getTimestamp() <= System.currentTimeMillis() / 1000);
		assertArrayEquals(new byte[] { 7 }, token.fetchExtendPropertyValue("byte"));
		// The short -2 is stored in two's complement, low byte first, so it reads back as {-2,
		// -1}.
		assertArrayEquals(new byte[] { -2, -1 }, token.fetchExtendPropertyValue("short"));
		assertArrayEquals(new byte[] { 4, 3, 2, 1 }, token.fetchExtendPropertyValue("int"));
		assertArrayEquals(new byte[] { 8, 7, 6, 5, 4, 3, 2, 1 }, token.fetchExtendPropertyValue("long"));
		assertArrayEquals("用户张三".getBytes(StandardCharsets.UTF_8), token.fetchExtendPropertyValue("name"));
		// Unsigned values keep the width of their type, so UByte 200 is one byte and the maximum
		// UShort, UInteger and ULong values are all 0xFF bytes.
		assertArrayEquals(new byte[] { (byte) 200 }, token.fetchExtendPropertyValue("ubyte"));
		assertArrayEquals(new byte[] { -1, -1 }, token.fetchExtendPropertyValue("ushort"));
		assertArrayEquals(new byte[] { -1, -1, -1, -1 }, token.fetchExtendPropertyValue("uint"));
		assertArrayEquals(new byte[] { -1, -1, -1, -1, -1, -1, -1, -1 }, token.fetchExtendPropertyValue("ulong"));
	}

	@Test
	public void validationRefusesChangedShortenedOrForeignToken() {
		YCTokenBuilder builder = builderWithSecret("secret");
		byte[] token = buildToken("secret");

		byte[] changedBody = token.clone();
		// Bumping the byte at index 12 alters the signed content, so validation must refuse it.
		changedBody[12]++;
		assertRefused(builder, changedBody);

		byte[] changedPropsLen = token.clone();
		changedPropsLen[2]++;
		assertRefused(builder, changedPropsLen);

		// Dropping the last byte must also be refused.
		assertRefused(builder, Arrays.copyOf(token, token.length - 1));
		// This token is signed with a different secret than the one the validating builder holds.
		assertRefused(builder, buildToken("another secret"));
	}

	@Test
	public void validationUsesTheSecretOfTheTokensVersion() {
		// Insertion order puts version 1 first, so the validator cannot just take the first entry
		// and has to use the token's version 2.
		final Map<Short, String> secrets = new LinkedHashMap<Short, String>();
		secrets.put((short) 1, "old secret");
		secrets.put((short) 2, "new secret");
		byte[] token = new YCTokenBuilder(appKey -> Collections.singletonMap((short) 2, "new secret"))
				.buildBinanyToken(new YCTokenPropertyProvider(APP_KEY, EXPIRE_TIME));

		assertEquals(APP_KEY, new YCTokenBuilder(appKey -> secrets).validateTokenBytes(token).getAppKey());
	}

	@Test(expected = YCTokenException.class)
	public void fetchingAbsentPropertyThrows() {
		builderWithSecret("secret").validateTokenBytes(buildToken("secret")).fetchExtendPropertyValue("absent");
	}

	@Test(expected = YCTokenException.class)
	public void buildingWithoutSecretThrows() {
		// An empty secret map leaves building with no secret, which must throw.
		new YCTokenBuilder(appKey -> Collections.<Short, String> emptyMap())
				.buildBinanyToken(new YCTokenPropertyProvider(APP_KEY, EXPIRE_TIME));
	}

	@Test
	public void base64TokenDecodesToValidToken() {
		// Both alphabets are decoded with commons-codec, which accepts standard and URL-safe
		// Base64 alike.
		for (boolean urlSafe : new boolean[] { false, true }) {
			// The arguments match the asserts below: app key 5, secret "k", version 1, expiry 99.
			String text = new String(new TokenBuilder(5, "k", (short) 1, 99L)
					.extend(new ExtendProperty("uid", 42L)).tokenBase64(urlSafe), StandardCharsets.US_ASCII);
			if (urlSafe) {
				// URL-safe output must avoid '+' and '/', and it carries no '=' padding.
				assertFalse(text.contains("+") || text.contains("/") || text.contains("="));
			}
			byte[] bytes = Base64.decodeBase64(text);
			TokenValidator validator = new TokenValidator();
			// The validator checks the bytes against "k" before they are parsed; the test passes
			// only if neither call throws.
			validator.validToken(bytes, "k");

			YCToken token = validator.getYCToken(bytes);
			assertEquals(5, token.getAppKey());
			assertEquals(99L, token.getExpireTime());
			// The long 42 comes back as eight little-endian bytes.
			assertArrayEquals(new byte[] { 42, 0, 0, 0, 0, 0, 0, 0 }, token.fetchExtendPropertyValue("uid"));
		}
	}

	@Test(expected = YCTokenException.class)
	public void propertyNameOver255BytesIsRefused() {
		// The name is 256 ASCII 'n' characters, so 256 bytes, one over the 255-byte limit, and
		// adding it throws at once.
		new YCTokenPropertyProvider(APP_KEY, EXPIRE_TIME).addTokenExtendProperty(new String(new char[256]).replace('\0', 'n'), 1);
	}

	@Test
	public void rawBytesValueOfSeveralBytesRoundTrips() {
		byte[] raw = { 1, 2, 3, -4, 5 };
		byte[] bytes = new TokenBuilder(5, "k", (short) 1, 99L)
				.extend(new ExtendProperty("raw", raw, ExtendProperty.DataType.STRING)).token();
		TokenValidator validator = new TokenValidator();
		validator.validToken(bytes, "k");

		assertArrayEquals(raw, validator.getYCToken(bytes).fetchExtendPropertyValue("raw"));
	}

	@Test
	public void propertyNameOf200BytesRoundTrips() {
		// The name is 200 bytes, within the limit but above 127, the largest signed byte.
		String name = new String(new char[200]).replace('\0', 'n');
		YCTokenBuilder builder = builderWithSecret("secret");

		YCToken token = builder.validateTokenBytes(builder.buildBinanyToken(new YCTokenPropertyProvider(APP_KEY, EXPIRE_TIME)
				.addTokenExtendProperty(name, (short) 513).addTokenExtendProperty("next", (byte) 9)));

		// 513 is 0x0201, so little-endian order gives {1, 2}.
		assertArrayEquals(new byte[] { 1, 2 }, token.fetchExtendPropertyValue(name));
		assertArrayEquals(new byte[] { 9 }, token.fetchExtendPropertyValue("next"));
	}
}
