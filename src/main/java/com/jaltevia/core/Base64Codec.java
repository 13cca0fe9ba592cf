package com.jaltevia.core;

public class Base64Codec {

	private static final char[] encodeTable = new char[64];
	private static final byte[] decodeTable = new byte[128];
	static {
		int i, j;
		for (i = 0; i < decodeTable.length; i++)// 初始化为-1
			decodeTable[i] = -1;
		for (i = 'Z'; i >= 'A'; i--)// 'A-Z' --->0-25
			decodeTable[i] = (byte) (i - 'A');
		for (i = 'z'; i >= 'a'; i--)// 'a-z' --->26-51
			decodeTable[i] = (byte) (i - 'a' + 26);
		for (i = '9'; i >= '0'; i--)// '0-9' --->52-61
			decodeTable[i] = (byte) (i - '0' + 52);
		decodeTable['+'] = 62;
		decodeTable['/'] = 63;

		for (i = 0; i <= 25; i++)// 'A-Z' --->0-25
			encodeTable[i] = (char) ('A' + i);
		for (i = 0, j = 26; i <= 25; i++, j++)// 'a-z' --->26-51
			encodeTable[j] = (char) ('a' + i);
		for (i = 0, j = 52; i <= 9; i++, j++)// '0-9' --->52-61
			encodeTable[j] = (char) ('0' + i);
		encodeTable[62] = '+';// '+' ----->62
		encodeTable[63] = '/';// '/' ----->63
	}

	/**
	 * Return if chara is a base64 character.
	 * 
	 * @param chara
	 * @return true if chara is a base64 character, else false.
	 */
	protected static boolean isValidBase64Char(char chara) {

		return chara < 128 && decodeTable[chara] != -1;

	}

	/**
	 * 将Base64编码的字符串转换为原始字节。
	 * 解析原则:每4个字符翻译成3个字节(根据转换表)
	 * 
	 * @param cipher
	 * @return the decoded bytes, or null if cipher is not valid base64.
	 */
	public static byte[] decode(String cipher) {
		if (cipher == null)
			return null;

		char[] chars = cipher.toCharArray();
		int sz = stripWhitespace(chars);
		if (sz % 4 != 0)
			return null;

		int snum = sz / 4;
		if (snum == 0)
			return new byte[0];

		byte[] returnBytes = new byte[snum * 3];
		int dstPos = 0;
		int index = 0;
		for (int i = 0; i < snum - 1; i++) {
			char ch0 = chars[index++];
			char ch1 = chars[index++];
			char ch2 = chars[index++];
			char ch3 = chars[index++];
			if ((!isValidBase64Char(ch0)) || (!isValidBase64Char(ch1))
					|| (!isValidBase64Char(ch2)) || (!isValidBase64Char(ch3)))
				return null;
			// 每6比特依次获得其在codeTable中的索引，根据索引解析cipher字符串
			byte b0 = decodeTable[ch0];
			byte b1 = decodeTable[ch1];
			byte b2 = decodeTable[ch2];
			byte b3 = decodeTable[ch3];
			// 合成三个字节
			returnBytes[dstPos++] = (byte) (b0 << 2 | b1 >> 4);
			returnBytes[dstPos++] = (byte) (b2 >> 2 & 0xf | (b1 & 0xf) << 4);
			returnBytes[dstPos++] = (byte) (b2 << 6 | b3);
		}
		char char0 = chars[index++];
		char char1 = chars[index++];
		if (!isValidBase64Char(char0) || !isValidBase64Char(char1))
			return null;

		byte base0 = decodeTable[char0];
		byte base1 = decodeTable[char1];
		char0 = chars[index++];
		char1 = chars[index++];
		if (isValidBase64Char(char0) && isValidBase64Char(char1)) {
			byte base2 = decodeTable[char0];
			byte base3 = decodeTable[char1];
			returnBytes[dstPos++] = (byte) (base0 << 2 | base1 >> 4);
			returnBytes[dstPos++] = (byte) (base2 >> 2 & 0xf | (base1 & 0xf) << 4);
			returnBytes[dstPos++] = (byte) (base2 << 6 | base3);
			return returnBytes;
		}

		// 字符串中存在“=”
		if (isPadding(char0) && isPadding(char1)) {
			if ((base1 & 0xf) != 0)
				return null;

			byte[] decoded = new byte[dstPos + 1];
			System.arraycopy(returnBytes, 0, decoded, 0, dstPos);
			decoded[dstPos++] = (byte) (base0 << 2 | base1 >> 4);
			return decoded;
		}

		if (!isPadding(char0) && isPadding(char1)) {
			byte base2 = decodeTable[char0];
			if ((base2 & 3) != 0)
				return null;

			byte[] decoded = new byte[dstPos + 2];
			System.arraycopy(returnBytes, 0, decoded, 0, dstPos);
			decoded[dstPos++] = (byte) (base0 << 2 | base1 >> 4);
			decoded[dstPos++] = (byte) (base2 >> 2 & 0xf | (base1 & 0xf) << 4);
			return decoded;
		} else {
			return null;
		}
	}

	/**
	 * Remove whitespace from the base64 chars in place.
	 * 
	 * @param chars
	 * @return the number of non space characters in chars.
	 */
	protected static int stripWhitespace(char[] chars) {
		if (chars == null)
			return 0;
		int srcIdx = 0;
		int dstIdx = 0;
		int len = chars.length;
		while (srcIdx < len) {
			char ch = chars[srcIdx++];
			if (!isWhitespace(ch))
				chars[dstIdx++] = ch;
		}
		return dstIdx;
	}

	/**
	 * Return true if character is one space.
	 * 
	 * @param character
	 * @return true if character is one space, else false.
	 */
	protected static boolean isWhitespace(char character) {

		return character == ' ' || character == '\r' || character == '\n'
				|| character == '\t';

	}

	/**
	 * Return true if character is the padding character.
	 * 
	 * @param character
	 * @return true if character is '=', else false.
	 */
	protected static boolean isPadding(char character) {

		return character == '=';

	}

}
