package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.channels.FileChannel;

/**
 * The copy methods throw IOException when a copy fails.
 */
public class FileUtils {

	public static void copyTextFile(File src, File dest) throws IOException {
		Reader in = null;
		Writer out = null;
		try {
			in = new BufferedReader(new FileReader(src));
			out = new BufferedWriter(new FileWriter(dest));

			int c;
			// The copy goes one char at a time. FileReader and FileWriter decode and encode with
			// the platform default charset.
			while ((c = in.read()) != -1) {
				out.write(c);
			}
			out.flush();
		} finally {
			// Both are closed even when opening dest failed. Close errors are only printed.
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	public static void copyBinaryFile(File src, File dest) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			boolean exists = src.exists();
			boolean exists2 = dest.exists();

			in = new BufferedInputStream(new FileInputStream(src));
			out = new BufferedOutputStream(new FileOutputStream(dest));

			int c;
			while ((c = in.read()) != -1) {
				out.write(c);
			}
			out.flush();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	public static void closeQuietly(Closeable cond) {
		if (cond != null) {
			try {
				cond.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void copyFile(File src, File dest) throws IOException {

		copyFileBySize(src, dest, false);

	}

	/**
	 * Text files up to 50 KB (51,200 bytes) are copied unbuffered, larger ones buffered. Binary
	 * files up to 5 MB (5,242,880 bytes) are copied as buffered bytes, larger ones through
	 * channels.
	 */
	public static void copyFileBySize(File src, File dest, boolean isText) throws IOException {
		boolean isTextFile = isText;

		try {
			long fileSize = src.length();
			if (isTextFile) {
				if (fileSize <= (50 * 1024)) {
					// Small text documents are copied unbuffered
					copyTextFileUnbuffered(src, dest);
				} else {
					// Larger text documents are copied through buffers
					copyTextFile(src, dest);

				}
			} else {
				if (fileSize <= (5 * 1024 * 1024)) {
					// Copy byte by byte through buffered streams
					copyBinaryFile(src, dest);
				} else {
					// Large files are copied through file channels
					copyFileChannel(src, dest);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

	}

	public static void copyTextFileUnbuffered(File src, File dest) throws IOException {
		Reader in = null;
		Writer out = null;
		try {
			in = new FileReader(src);
			out = new FileWriter(dest);

			int c;
			while ((c = in.read()) != -1) {
				out.write(c);
			}
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Copies a file through file channels; used for large binary files.
	 *
	 * @param src  file to copy
	 * @param dest destination where file is copied
	 */
	public static void copyFileChannel(File src, File dest) throws IOException {
		FileChannel inChannel = null;
		FileChannel outChannel = null;

		try {
			inChannel = new FileInputStream(src).getChannel();
			outChannel = new FileOutputStream(dest).getChannel();

			long size = inChannel.size();

			long position = 0;
			// transferTo may move fewer bytes than requested, so this loops until position reaches
			// the size read at the start.
			while (position != size) {
				position += inChannel.transferTo(position, size - position, outChannel);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeQuietly(inChannel);
			closeQuietly(outChannel);
		}
	}
}
