/*
 * Creates directories, copies streams and files, reads a text file into a string and extracts zip
 * archives. The file-based copy overloads open file streams and hand them to the stream copy,
 * which closes both. unzip opens the archive and writes each entry under the target directory,
 * using entryFile to keep every path inside it. I/O errors are rethrown as RuntimeException.
 */
package hu.branerix.android.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File util.
 * Simple helper class to manage files and directories.
 */
public class FileUtil {

	public static void createDir(String strDir) {
		createDir(new File(strDir));
	}

	public static void createDir(File dir) {
		// An existing path passes even if it is a plain file; only a failed mkdirs throws.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new RuntimeException("Can not create dir " + dir);
		}
	}

	public static void copy(File source, File target) throws FileNotFoundException {
		copy(new FileInputStream(source), new FileOutputStream(target));
	}

	/**
	 * Copies until read() returns 0 or less, then closes both streams, also after an error. An
	 * IOException is rethrown as a RuntimeException.
	 */
	public static void copy(InputStream is, OutputStream os) {
		try (is; os) {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void copy(InputStream fis, File target) throws FileNotFoundException {
		copy(fis, new FileOutputStream(target));
	}

	public static void copy(File source, OutputStream fos) throws FileNotFoundException {
		copy(new FileInputStream(source), fos);
	}

	public static String getFileContents(File file) {
		final StringBuilder text = new StringBuilder();
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line;
			// readLine strips line terminators and each line gets '\n' appended, so "a\r\nb" reads
			// as "a\nb\n".
			while ((line = br.readLine()) != null) {
				text.append(line)
						.append('\n');
			}
		} catch (IOException e) {
			throw new RuntimeException("Can not read " + file);
		}
		return text.toString();
	}

	public static void unzip(File targetDir, File sourceFile) {
		try {
			unzip(targetDir, new FileInputStream(sourceFile));
		} catch (FileNotFoundException e) {
			throw new RuntimeException("File not found " + sourceFile.toString());
		}
	}

	public static void unzip(File targetDir, InputStream sourceStream) {
		final ZipInputStream streamZipIN = new ZipInputStream(new BufferedInputStream(sourceStream));

		byte data[] = new byte[1024];

		// The target directory is created before reading so that top-level entries have a parent.
		createDir(targetDir);
		try (streamZipIN) {
			for (ZipEntry zipItem; (zipItem = streamZipIN.getNextEntry()) != null; ) {
				if (zipItem.isDirectory()) {
					createDir(entryFile(targetDir, zipItem.getName()));
				} else {
					File outputFile = entryFile(targetDir, zipItem.getName());
					// Parent directories are created for each file because an archive need not
					// contain separate directory entries.
					createDir(outputFile.getParentFile());
					try (BufferedOutputStream streamOUT = new BufferedOutputStream(new FileOutputStream(outputFile))) {
						int count;
						// read returns -1 at the end of the current entry, not of the whole
						// archive, so this loop copies exactly one entry.
						while ((count = streamZipIN.read(data)) != -1) {
							streamOUT.write(data, 0, count);
						}
					}
					streamZipIN.closeEntry();
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("Unable to read " + streamZipIN.toString());
		}
	}

	private static File entryFile(File targetDir, String entryName) throws IOException {
		final File file = new File(targetDir, entryName);
		final String basePath = targetDir.getCanonicalPath();
		final String filePath = file.getCanonicalPath();
		// Canonical paths resolve ".." and links, so an entry "../x" under /data/out becomes
		// /data/x and is rejected. Appending the separator also rejects /data/outer/x, which
		// shares the text prefix /data/out.
		if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
			throw new IOException("Entry is outside of target dir: " + entryName);
		}
		return file;
	}
}
