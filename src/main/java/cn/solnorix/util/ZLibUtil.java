/*
 * Compresses a string into Base64-encoded deflate data and reverses it. Each direction shares one
 * static Deflater or Inflater, so both methods are synchronized and reset their object before use.
 * Text is encoded and decoded as UTF-8 on both sides.
 */
package cn.solnorix.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * <p>
 * 类功能描述: 数据解压缩工具类
 * </p>
 * 
 */
public class ZLibUtil {

	/**
	 * 解压缩时的缓冲区大小
	 */
	private static int cachesize = 1024;
	/**
	 * 解压缩所用到的对象
	 */
	private static Inflater decompresser = new Inflater();
	/**
	 * 压缩所用到的对象
	 */
	private static Deflater compresser = new Deflater();

	/**
	 * <p>
	 * 函数功能描述:把一个String串压缩并编码成Base64字符串
	 * </p>
	 * 
	 * @param inputStr
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static synchronized String compressBytes(String inputStr) throws UnsupportedEncodingException {

		byte[] input = inputStr.getBytes("UTF-8");
		// reset clears state left by the previous call on the shared Deflater; finish marks the
		// input complete so finished() eventually turns true and the loop below ends.
		compresser.reset();
		compresser.setInput(input);
		compresser.finish();

		byte[] output = new byte[0]; // 压缩后的字节数组
		ByteArrayOutputStream o = new ByteArrayOutputStream(input.length);
		try {
			byte[] buf = new byte[cachesize];
			while (!compresser.finished()) {
				int got = compresser.deflate(buf);
				o.write(buf, 0, got);
			}
			output = o.toByteArray();
		} finally {
			try {
				o.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return new String(org.apache.commons.codec.binary.Base64.encodeBase64(output), "UTF-8");

	}

	/**
	 * <p>
	 * 函数功能描述:把Base64编码的已压缩数据解压缩成String
	 * </p>
	 * 
	 * @param inputStr
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static synchronized String decompressBytes(String inputStr) throws UnsupportedEncodingException {

		// Base64 decoding comes first; the Inflater is then reset so no state from an earlier call
		// leaks in.
		byte[] input = org.apache.commons.codec.binary.Base64.decodeBase64(inputStr.getBytes("UTF-8"));
		byte[] output = new byte[0];

		decompresser.reset();
		decompresser.setInput(input);

		ByteArrayOutputStream o = new ByteArrayOutputStream(input.length);
		try {
			byte[] buf = new byte[cachesize];
			// Without the check inside, truncated input makes inflate keep returning 0 while
			// finished() stays false, and the loop would never end.
			while (!decompresser.finished()) {
				int got = decompresser.inflate(buf);
				// 输入不完整时报错，避免死循环
				if (got == 0 && !decompresser.finished() && (decompresser.needsInput() || decompresser.needsDictionary())) {
					throw new DataFormatException("压缩数据不完整");
				}
				o.write(buf, 0, got);
			}
			output = o.toByteArray();
		} catch (Exception e) {
			throw new IllegalArgumentException("不是有效的压缩数据", e);
		} finally {
			try {
				o.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return new String(output, "UTF-8");
	}

	/**
	 * 功能描述:测试
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		// Compresses a fixed sample query string and prints the Base64 result.
		String str = "=13&type=0&tagname=%E6%9E%97%E4%B9%A6%E8%B1%AA%EF%BC%88%E7%90%83%E5%91%98%EF%BC%89*%5E0%24%5E%E6%9E%97%E4%B9%A6%E8%B1%AA%5E*0%5E%24%E6%91%84%E5%BD%B1*%5E0%24%5E%E6%91%84%E5%BD%B1%5E*0%5E%24%E4%BD%93%E8%82%B2*%5E0%24%5E%E4%BD%93%E8%82%B2%5E*0%5E%24%E7%BE%8E%E5%AE%B9*%5E0%24%5E%E7%BE%8E%E5%AE%B9%5E*0%5E%24CP%2B2012*%5E0%24%5ECP%2B2012%5E*0&catalogid=0&callback=_jqjsp";
		String cd = ZLibUtil.compressBytes(str);
		System.out.println(cd);
	}
}
