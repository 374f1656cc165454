/*
 * Compresses text or bytes into a one-entry zip in memory and back, optionally wrapping the zip in
 * Base64 text, and also zips the files under a directory to disk. Text is always encoded and
 * decoded as UTF-8, so compress and decompress round-trip strings. The in-memory byte methods
 * swallow IOExceptions and return null. getFileWithSubFileList supplies ZipMultiFile with the flat
 * list of files found by a recursive walk.
 */
package com.duowan.android.xianlu.biz.way.utils;

import com.duowan.android.xianlu.util.base64.BASE64Decoder;
import com.duowan.android.xianlu.util.base64.BASE64Encoder;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class StringZipUtil {
	
	public static final String compress(String data){
		// Produces the Base64 text of compressByte's zip bytes; decompress(String) reverses it.
		return new BASE64Encoder().encode(compressByte(data));
	}
	
	public static final byte[] compressDir(String dataPath){
		
		return null;
	}
	
	/**
	 * 压缩，不使用base64encoder，得到二进制数据
	 * @param data
	 * @return
	 */
	public static final byte[] compressByte(String data){
		byte[] result=null;
		if (data != null) {
			try {
				result=compressByte(data.getBytes("utf-8"));		
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 压缩二进制数据
	 * @param data
	 * @return
	 */
	public static final byte[] compressByte(byte[] data){
		byte[] result=null;
		ZipOutputStream z_out = null;
		ByteArrayOutputStream b_out = null;
		try {
			b_out = new ByteArrayOutputStream();
			z_out = new ZipOutputStream(b_out);
			// The single entry is always named "0"; decompress reads whatever first entry is
			// present without checking its name.
			z_out.putNextEntry(new ZipEntry("0"));

			z_out.write(data);
			z_out.closeEntry();
			// The bytes are taken after closeEntry has written the entry's deflated data. That is
			// all decompress needs, since ZipInputStream reads entries one after another from
			// their local headers.
			result=b_out.toByteArray();
		} catch (IOException e) {
		} finally{
			if (z_out!=null) {
				try {
					z_out.close();
				} catch (IOException e) {
				}
			}
			if (b_out!=null) {
				try {
					b_out.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}
	
	/**
	 * 解压缩，由base64encoder编码的数据
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static final String decompress(String data) throws IOException {
		// An IOException from decodeBuffer reaches the caller, unlike the byte[] overload, which
		// returns null on failure.
		return decompress(new BASE64Decoder().decodeBuffer(data));
	}
	
	/**
	 * 解压二进制数据
	 * @param data
	 * @return
	 */
	public static final String decompress(byte[] data){
	  String result=null;
		if (data != null) {
			ByteArrayInputStream b_in = null;
			ZipInputStream z_in = null;
			ByteArrayOutputStream b_out = null;

			try {
				b_out = new ByteArrayOutputStream();
				b_in = new ByteArrayInputStream(data);
				z_in = new ZipInputStream(b_in);
				// Positions the stream at the first entry; only that entry is read, in 1024-byte
				// chunks below.
				z_in.getNextEntry();

				int i = -1;
				byte[] buf = new byte[1024];

				while ((i = z_in.read(buf)) != -1) {
					b_out.write(buf, 0, i);
				}
				result=b_out.toString("utf-8");
			} catch (IOException e) {
			} finally{
				if (z_in!=null) {
					try {
						z_in.close();
					} catch (IOException e) {
					}
				}
				if (b_in!=null) {
					try {
						b_in.close();
					} catch (IOException e) {
					}
				}
				if (b_out!=null) {
					try {
						b_out.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return result;
	}
	
	public static void ZipMultiFile(String srcFilePath, String zipFilePath) {
		try {
			File f = new File(srcFilePath);    // 要被压缩的文件夹
			File zipFile = new File(zipFilePath);

			ZipOutputStream zipOut =
				new ZipOutputStream(new FileOutputStream(zipFile));
			// When the source is not a directory, nothing is added and an empty zip file is still
			// written.
			if (f.isDirectory()) {
				List<File> list = getFileWithSubFileList(srcFilePath);

				for (int i=0;i<list.size();i++) {
					InputStream in = new FileInputStream(list.get(i));
					try {
						// Entry names are flattened to the top directory's name plus the file
						// name, so files in subfolders lose their relative path. A second file
						// with the same name raises ZipException here, which is printed, and that
						// file is skipped.
						zipOut.putNextEntry(new ZipEntry(f.getName() + File.separator + (list.get(i)).getName()));
					} catch (ZipException e) {
						e.printStackTrace();
						in.close();
						continue;
					}

					int b;
					while ((b = in.read()) != -1) {
						zipOut.write(b);
					}

					in.close();
				}
			}

			zipOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the regular files under a path, recursing into subdirectories. A file path gives a
	 * one-element list, a missing path or empty directory gives an empty list, and a path
	 * StringUtil.isEmpty reports as empty gives null. Directories themselves never appear in the
	 * result.
	 */
	public static List<File> getFileWithSubFileList(String filePath) {
		if (StringUtil.isEmpty(filePath) )
			return null;

		List<File> result = new ArrayList<File>();

		File fileSource = new File(filePath);

		if (!fileSource.exists())
			return result;

		if (fileSource.isFile()) {
			result.add(fileSource);
		} else if (fileSource.isDirectory()){
			if (null != fileSource && null != fileSource.list() && fileSource.list().length > 0) {
				String[] list = fileSource.list();

				for (int i=0;i<list.length;i++) {
					List<File> subList = getFileWithSubFileList(fileSource.getAbsolutePath() + "/" + list[i]);
					if (null != subList && !subList.isEmpty())
						result.addAll(subList);
				}
			}
		}

		return result;
	}

	public static void main(String[] args) {
		String a = "啊时代发生的发生的发生的发生时代发生地方"
				 + "啊时代发生的发生的发生的发生时代发生地方"
			 	 + "啊时代发生的发生的发生的发生时代发生地方"
			 	 + "啊时代发生的发生的发生的发生时代发生地方"
			 	 + "啊时代发生的发生的发生的发生时代发生地方";

		byte[] aa = compressByte(a);
		System.out.println("data length=" + a.getBytes().length);
		System.out.println("zip  length=" + aa.length);
		System.out.println(decompress(aa));

		ZipMultiFile("G://sampledir", "G://sampledir.zip");
	}

}
