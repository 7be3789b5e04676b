/* Stand-in for the vendor's runtime plug-in's FileUtilities: file helpers on java.nio. */
package com.belretec.runtime.jni;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * File helpers. Text is read and written in the platform's default charset, like
 * <code>FileReader</code> and <code>FileWriter</code>.
 */
public class FileUtilities {

	private FileUtilities() {
	}

	/**
	 * Copies a file, replacing the destination and creating its parent directories.
	 *
	 * @param source the file to copy
	 * @param destination the target file
	 * @throws IOException if the copy fails
	 */
	public static void copyFile(File source, File destination) throws IOException {
		Path target = destination.toPath();
		if (target.getParent() != null) {
			Files.createDirectories(target.getParent());
		}
		Files.copy(source.toPath(), target, StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Deletes a directory and everything below it. Symbolic links are deleted, not followed.
	 *
	 * @param dir the directory
	 * @return true if the directory no longer exists
	 */
	public static boolean deleteDirTree(File dir) {
		try {
			Files.walkFileTree(dir.toPath(), new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					Files.delete(file);
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult postVisitDirectory(Path d, IOException exc) throws IOException {
					Files.delete(d);
					return FileVisitResult.CONTINUE;
				}
			});
		} catch (IOException e) {
			// reported through the result below
		}
		return !Files.exists(dir.toPath(), LinkOption.NOFOLLOW_LINKS);
	}

	/**
	 * Deletes one file.
	 *
	 * @param file the file
	 * @return true if the file was deleted
	 */
	public static boolean deleteFile(File file) {
		return file.delete();
	}

	/**
	 * Reads a whole file.
	 *
	 * @param file the file
	 * @return its content
	 * @throws IOException if it cannot be read (<code>FileNotFoundException</code> if it is missing)
	 */
	public static String fileToString(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return new String(in.readAllBytes(), Charset.defaultCharset());
		}
	}

	/**
	 * Reads a whole file given by its path.
	 *
	 * @param path the file path
	 * @return its content
	 * @throws IOException if it cannot be read (<code>FileNotFoundException</code> if it is missing)
	 */
	public static String fileToString(String path) throws IOException {
		return fileToString(new File(path));
	}

	/**
	 * Reads a reader to its end. The reader is not closed.
	 *
	 * @param reader the reader
	 * @return the characters read
	 * @throws IOException if reading fails
	 */
	public static String readerToString(Reader reader) throws IOException {
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[8192];
		int count;
		while ((count = reader.read(buffer)) != -1) {
			text.append(buffer, 0, count);
		}
		return text.toString();
	}

	/**
	 * Writes a string to a file, replacing its content.
	 *
	 * @param content the text
	 * @param path the file path
	 * @throws IOException if writing fails
	 */
	public static void stringToFile(String content, String path) throws IOException {
		Files.write(Paths.get(path), content.getBytes(Charset.defaultCharset()));
	}
}
