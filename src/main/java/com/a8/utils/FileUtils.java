package com.a8.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写工具，内容按UTF-8读写
 */
public class FileUtils {

	/**
	 * 读取文件内容
	 * @param path
	 * @return the text, or null when the file is missing or cannot be read
	 */
	public static String readFile(String path) {
		if (StringUtils.isEmpty(path)) {
			return null;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// Do nothing.
				}
			}
		}
	}

	/**
	 * 写文件（覆盖），父目录不存在时先创建；content为null时写入空文件
	 * @param path
	 * @param content
	 */
	public static void writeFile(String path, String content) {
		if (StringUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file, false);
			if (content != null) {
				out.write(content.getBytes("UTF-8"));
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// Do nothing.
				}
			}
		}
	}

	/**
	 * 创建目录（含父目录）
	 * @param path
	 */
	public static void makeDir(String path) {
		if (StringUtils.isEmpty(path)) {
			return;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * 判断文件是否存在
	 * @param path
	 * @return
	 */
	public static boolean fileIsExists(String path) {
		if (StringUtils.isEmpty(path)) {
			return false;
		}
		return new File(path).exists();
	}

	/**
	 * 删除文件，不存在时不做任何事
	 * @param path
	 */
	public static void delFile(String path) {
		if (StringUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		if (file.isFile()) {
			file.delete();
		}
	}
}
