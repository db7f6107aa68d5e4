/*
 * Static helpers for file paths, file names and file contents, mixing string-level path handling
 * with TrueZIP TFile objects and java.nio.file calls. Paths are compared and relativized in a
 * universal form where backslashes become '/', produced by convertPathToUniversalForm and
 * getIdentifyingPath, and case sensitivity follows Platform.isOperatingSystemCaseSensitive.
 * Reading goes through SmartReader and, for TFile sources, is paired with a TrueZipFacade.clear
 * call on that file; writing uses UTF-8 or a charset given by the caller. hasExtension and
 * removeExtension share the rule for what counts as an extension dot, and getExtension,
 * getFileNameWithoutExtension and isValidName build on it. The class keeps no state.
 */
package com.landavex.foundation;

import com.landavex.license.utilities.Platform;

import de.schlichtherle.truezip.file.TArchiveDetector;
import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.file.TFileOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public final class FileUtility {

    public static final char PATH_SEPARATOR_CHAR = '/';

    public static final char EXTENSION_SEPARATOR_CHAR = '.';

    /**
     * in universal form a relative path starting in the current directory must start with this prefix, absolute paths never start with this prefix
     */
    public static final String REL_PATH_START = "./";

    public static final String PATH_SEPARATOR = "/";

    public static final String RELATIVE_PATH_CURRENT = ".";

    public static final String RELATIVE_PATH_UP = "..";

    public static final char PATH_SEPARATOR_CHAR_TO_BE_CONVERTED = '\\';

    /**
     * Read from the running JVM, so it is '\' on Windows and '/' elsewhere; isDirSameOrParentOf
     * relies on it because canonical paths use the native separator.
     */
    public static final String SYSTEM_PATH_SEPARATOR = System.getProperty("file.separator");

    /**
     * Regex for a name that starts with word characters or hyphens and may then also contain
     * spaces, so a name with a leading space never matches.
     */
    public static final String STANDARD_DIRECTORY_NAME_PATTERN = "[\\w\\-]+[ \\w\\-]*";

    /**
     * Any of these substrings anywhere in a name makes isValidName reject it, the plain space
     * included.
     */
    private static final String[] INVALID_RESOURCE_CHARACTERS = {"/", "\n", "\r", "\t", "\0", "\f", "`", "?", "*", "\\", "<",
        ">", "|", "\"", ":", " "};

    /**
     * Looked up with Arrays.binarySearch against the lower-cased name without its extension, so
     * the entries must stay sorted and lower-case.
     */
    private static final String[] INVALID_RESOURCE_BASENAMES = {"aux", "com1", "com2", "com3", "com4", "com5", "com6", "com7",
        "com8", "com9", "con", "lpt1", "lpt2", "lpt3", "lpt4", "lpt5", "lpt6", "lpt7", "lpt8", "lpt9", "nul", "prn"};

    /**
     * Looked up by binary search against the whole lower-cased name, extension included, so it
     * must stay sorted too.
     */
    private static final String[] INVALID_RESOURCE_FULLNAMES = {"clock$"};

    private static final char WINDOWS_PATH_SEPARATOR_CHAR = '\\';

    /**
     * Prevents instances; every member is static.
     */
    private FileUtility() {
        // nothing
    }

    /**
     * Cuts the text from the last dot on, but only when hasExtension accepts the name and the dot
     * is not the first character: "a.tar.gz" gives "a.tar", while ".bashrc" comes back unchanged
     * because its dot sits at index 0.
     */
    public static String removeExtension(final String fileName) {
        assert fileName != null : "Parameter 'fileName' of method 'removeExtension' must not be null";

        if (hasExtension(fileName)) {
            final int index = fileName.lastIndexOf(EXTENSION_SEPARATOR_CHAR);
            if (index > 0) {
                return fileName.substring(0, index);
            }
        }

        return fileName;
    }

    /**
     * StringTokenizer drops empty tokens, so "/a//b/" yields [a, b] and a leading '/' leaves no
     * trace; only '/' splits, so a backslash path comes back as a single part unless converted to
     * universal form first.
     */
    public static List<String> getPathParts(final String path) {
        assert path != null : "'path' must not be null";

        final StringTokenizer tokenizer = new StringTokenizer(path, PATH_SEPARATOR);
        final List<String> relativePathParts = new ArrayList<>();
        while (tokenizer.hasMoreTokens()) {
            relativePathParts.add(tokenizer.nextToken());
        }

        return relativePathParts;
    }

    /**
     * Works on identifying paths (normalized, absolute, universal form) and returns "." when the
     * path equals the base, "./rest" when it lies below it, and the full identifying path
     * otherwise; a null base also yields the full path.
     */
    public static String calculateRelativePath(final TFile path, final TFile basePath) {
        assert path != null : "Parameter 'path' of method 'calculateRelativePath' must not be null";

        if (basePath == null) {
            return getIdentifyingPath(path);
        }

        String basePathAsString = getIdentifyingPath(basePath);
        final int length = basePathAsString.length();
        // Drops one trailing '/' so the base "/a/b/" becomes "/a/b" and the separator check below
        // lands on the character right after the base.
        if (basePathAsString.charAt(length - 1) == PATH_SEPARATOR_CHAR) {
            basePathAsString = basePathAsString.substring(0, length - 1);
        }

        final String pathAsString = getIdentifyingPath(path);
        final boolean ignoreCase = !Platform.isOperatingSystemCaseSensitive();
        // A prefix match alone is not enough: with base "/a/b", "/a/bc" also matches, so the next
        // checks require the path to end there or to continue with '/'. Example: "/a/b/c/d.txt"
        // has '/' at offset 4 and gives "./c/d.txt".
        if (ignoreCase ? pathAsString.toLowerCase().startsWith(basePathAsString.toLowerCase())
            : pathAsString.startsWith(basePathAsString)) {
            final int offset = basePathAsString.length();
            if (pathAsString.length() == offset) {
                return RELATIVE_PATH_CURRENT;
            }
            else if (pathAsString.charAt(offset) == PATH_SEPARATOR_CHAR) {
                return RELATIVE_PATH_CURRENT + pathAsString.substring(offset);
            }
        }

        return pathAsString;
    }

    /**
     * Only replaces each '\' with '/'; drive letters and '.' or '..' segments are left as they
     * are.
     */
    public static String convertPathToUniversalForm(final String path) {
        assert path != null : "Parameter 'path' of method 'calculatePath' must not be null";

        return path.replace(PATH_SEPARATOR_CHAR_TO_BE_CONVERTED, PATH_SEPARATOR_CHAR);
    }

    /**
     * Needs input which is in internal format which is based on /
     */
    public static boolean normalizedPathMightDenoteFilePath(final String path) {
        // A path ending in '.' (such as "a/b." or "..") or in '/' is treated as a directory,
        // anything else may be a file; backslashes are converted first, so "a\" also gives false.
        assert path != null && path.length() > 0 : "Parameter 'path' of method 'normalizedPathMightDenoteAFilePath' must not be empty";

        final String converted = convertPathToUniversalForm(path);
        final char lastChar = converted.charAt(converted.length() - 1);
        return lastChar != '.' && lastChar != PATH_SEPARATOR_CHAR;
    }

    /**
     * Needs input which is in internal format which is based on /
     */
    public static boolean isNormalizedPathAbsolute(final String path) {
        // Absolute means a leading '/' or a drive prefix such as "C:/" in the first three
        // characters after conversion; "C:" alone or "C:x" gives false because the pattern needs
        // the slash.
        assert path != null && path.length() > 0 : "Parameter 'path' of method 'isNormalizedPathAbsolute' must not be empty";

        final String converted = convertPathToUniversalForm(path);
        if (converted.startsWith(PATH_SEPARATOR)) {
            return true;
        }
        if (converted.length() >= 3) {
            return Pattern.matches("[A-Za-z]:/", converted.substring(0, 3));
        }
        return false;
    }

    /**
     * Counts the leading parts equal in both lists, ignoring case if asked, then builds a
     * '/'-joined path leading from the base to the target.
     */
    private static String getRelativePath(final List<String> basePathParts, final List<String> convertToRelativePathParts,
        final boolean ignoreCase) {
        assert basePathParts != null : "'basePathParts' must not be null";
        assert convertToRelativePathParts != null : "'convertToRelativePathParts' must not be null";

        int numberOfEqualParts = 0;
        for (int i = 0; i < basePathParts.size() && i < convertToRelativePathParts.size()
            && (ignoreCase ? basePathParts.get(i).equalsIgnoreCase(convertToRelativePathParts.get(i))
                : basePathParts.get(i).equals(convertToRelativePathParts.get(i))); i++) {
            ++numberOfEqualParts;
        }

        final StringBuffer buffer = new StringBuffer();
        // The target lies at or below the base, so only its remaining parts are joined: base [a]
        // and target [a, b, c] give "b/c", and identical lists give an empty string.
        if (numberOfEqualParts == basePathParts.size()) {
            if (numberOfEqualParts < convertToRelativePathParts.size()) {
                for (int i = numberOfEqualParts; i < convertToRelativePathParts.size(); ++i) {
                    if (i > numberOfEqualParts) {
                        buffer.append(PATH_SEPARATOR_CHAR);
                    }
                    buffer.append(convertToRelativePathParts.get(i));
                }
            }
        }
        else {
            // add .. for every path which will be removed
            for (int i = 0; i < basePathParts.size() - numberOfEqualParts - 1; i++) {
                buffer.append(RELATIVE_PATH_UP);
                buffer.append(PATH_SEPARATOR_CHAR);
            }
            // The loop emits one "../" fewer than the unmatched base parts and this ".." completes
            // the count, which is why each following part is prefixed with '/'. Example: base [a,
            // b, c] and target [a, x] share one part, giving "../" then ".." then "/x", i.e.
            // "../../x".
            buffer.append(RELATIVE_PATH_UP);

            for (int i = numberOfEqualParts; i < convertToRelativePathParts.size(); ++i) {
                buffer.append(PATH_SEPARATOR_CHAR);
                buffer.append(convertToRelativePathParts.get(i));
            }
        }

        return buffer.toString();
    }

    /**
     * The canonical path resolves links and '.' or '..' through the file system; if that throws
     * IOException the normalized absolute path is returned instead, so callers never see the
     * exception.
     */
    public static String getCanonicalFilePath(final TFile file) {
        assert file != null : "Parameter 'file' of method 'getCanonicalFile' must not be null";

        try {
            return file.getCanonicalPath();
        }
        catch (final IOException e) {
            return file.getNormalizedAbsolutePath();
        }
    }

    /**
     * The same instance or two nulls count as equal, a single null does not; otherwise the
     * canonical paths in universal form are compared, ignoring case where the platform is
     * case-insensitive.
     */
    public static boolean refersToSameFile(final TFile file1, final TFile file2) {
        if (file1 == file2) {
            return true;
        }
        else if (file1 == null || file2 == null) {
            return false;
        }
        final String pathFile1 = convertPathToUniversalForm(getCanonicalFilePath(file1));
        final String pathFile2 = convertPathToUniversalForm(getCanonicalFilePath(file2));
        return Platform.isOperatingSystemCaseSensitive() ? pathFile1.equals(pathFile2) : pathFile1.equalsIgnoreCase(pathFile2);
    }

    public static boolean refersToSameFileName(final String fileName1, final String fileName2) {
        assert fileName1 != null && fileName1.length() > 0 : "Parameter 'fileName1' of method 'refersToSameFileName' must not be empty";
        assert fileName2 != null && fileName2.length() > 0 : "Parameter 'fileName2' of method 'refersToSameFileName' must not be empty";

        // Pure string comparison of the names; nothing on disk is consulted.
        return Platform.isOperatingSystemCaseSensitive() ? fileName1.equals(fileName2) : fileName1.equalsIgnoreCase(fileName2);
    }

    /**
     * Create a combined file using a string passed in as header.
     */
    public static void combineFile(final String path, final Charset encoding, final String header, final String pathToFile)
        throws IOException {
        assert path != null && path.length() > 0 : "Parameter 'path' of method 'combineFile' must not be empty";
        assert encoding != null : "Parameter 'encoding' of method 'combineFile' must not be null";
        assert header != null : "Parameter 'header' of method 'combineFile' must not be null";

        // The target is created or truncated, receives the header encoded with the given charset,
        // then the whole of pathToFile copied in 8 KiB chunks; the try block closes both streams
        // even when copying fails.
        try (OutputStream out = Files.newOutputStream(Paths.get(path), StandardOpenOption.CREATE,
            StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
            InputStream input = Files.newInputStream(Paths.get(pathToFile), StandardOpenOption.READ)) {
            out.write(header.getBytes(encoding));
            final byte[] buffer = new byte[8192];
            int bytesRead;
            // read returns -1 only at end of stream, so a zero-length read is skipped rather than
            // taken as the end.
            while ((bytesRead = input.read(buffer)) >= 0) {
                if (bytesRead > 0) {
                    out.write(buffer, 0, bytesRead);
                }
            }
        }
        catch (final IOException ex) {
            throw ex;
        }
    }

    public static boolean pathExists(final String path) {
        assert path != null && path.length() > 0 : "Parameter 'path' of method 'readFile' must not be empty";
        // Files.exists follows links and returns false both when the path is absent and when its
        // existence cannot be determined.
        return Files.exists(Paths.get(path));
    }

    public static void writeFileContent(final String content, final OutputStream out) throws IOException {
        // Closing the writer also closes the caller's stream, so out cannot be used after this
        // call; the content is always encoded as UTF-8.
        try (final Writer writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8))) {
            writer.write(content);
        }
    }

    public static void writeFileContent(final String content, final TFile file) throws IOException {
        // The TFileOutputStream opened here is closed by the overload above.
        writeFileContent(content, new TFileOutputStream(file));
    }

    public static List<String> getFileLinesWithLineBreaks(final TFile file) throws IOException {
        assert file != null : "Parameter 'file' of method 'getFileContentWithLineBreaks' must not be null";

        // Reading and clearing both happen inside the try, so TrueZipFacade.clear runs only after
        // a successful read, and before the reader is closed.
        try (SmartReader reader = new SmartReader(new TFileInputStream(file))) {
            final List<String> lines = reader.readLinesAndNormalizeLineBreaks();
            TrueZipFacade.clear(file);
            return lines;
        }
    }

    /**
     * Same flow as the variant above, except that readLines is called instead of
     * readLinesAndNormalizeLineBreaks.
     */
    public static List<String> getFileLinesWithoutLineBreaks(final TFile file) throws IOException {
        assert file != null : "Parameter 'file' of method 'getFileLinesWithoutLineBreaks' must not be null";

        try (SmartReader reader = new SmartReader(new TFileInputStream(file))) {
            final List<String> lines = reader.readLines();
            TrueZipFacade.clear(file);
            return lines;
        }
    }

    public static String getFileContent(final InputStream inputStream) throws IOException {
        assert inputStream != null : "Parameter 'inputStream' of method 'getFileContent' must not be null";

        try (SmartReader reader = new SmartReader(inputStream)) {
            return reader.readContent();
        }
    }

    public static String getFileContent(final TFile file) throws IOException {
        assert file != null : "Parameter 'file' of method 'getFileContent' must not be null";

        // Unlike the line-reading variants, clear sits in finally, so it also runs when opening or
        // reading the file throws.
        try (InputStream inputStream = new TFileInputStream(file);) {
            return getFileContent(inputStream);
        }
        finally {
            TrueZipFacade.clear(file);
        }
    }

    public static String getContentFromResourceOnClassPath(final Class<?> clazz, final String resource) throws IOException {
        assert clazz != null : "Parameter 'clazz' of method 'getContentFromClassPath' must not be null";
        assert resource != null && resource.length() > 0 : "Parameter 'resource' of method 'getContentFromClassPath' must not be empty";

        // Class.getResourceAsStream resolves a name relative to the class's package unless it
        // starts with '/', and returns null when nothing is found, which leads to the IOException
        // below.
        try (InputStream inputStream = clazz.getResourceAsStream(resource)) {
            if (inputStream != null) {
                return getFileContent(inputStream);
            }
        }

        throw new IOException("Resource not found: " + resource);
    }

    public static void writeFile(final String path, final Charset encoding, final String content, final boolean append)
        throws IOException {
        assert path != null && path.length() > 0 : "Parameter 'path' of method 'writeFile' must not be empty";
        assert encoding != null : "Parameter 'encoding' of method 'writeFile' must not be null";
        assert content != null : "Parameter 'content' of method 'writeFile' must not be null";

        // Missing parent directories are created first; a bare file name has no parent and skips
        // this step.
        final Path targetPath = Paths.get(path);
        final Path parentOfTargetPath = targetPath.getParent();
        if (parentOfTargetPath != null) {
            Files.createDirectories(parentOfTargetPath);
        }

        // Append mode creates the file if needed and writes at its end; otherwise the default
        // options create or truncate the file, so earlier content is replaced.
        try (BufferedWriter writer = append
            ? Files.newBufferedWriter(targetPath, encoding, StandardOpenOption.CREATE, StandardOpenOption.APPEND)
            : Files.newBufferedWriter(targetPath, encoding)) {
            if (append) {
                writer.append(content, 0, content.length());
            }
            else {
                writer.write(content, 0, content.length());
            }
        }
        catch (final IOException ex) {
            throw ex;
        }
    }

    /**
     * Failures to open the connection or to read from it are swallowed, so the result is empty or
     * holds whatever was parsed before the error.
     */
    public static Properties loadProperties(final URL url, final String resourceName, final List<String> resourcePaths) {
        assert url != null : "Parameter 'url' of method 'loadProperties' must not be null";
        assert resourceName != null : "Parameter 'resourceName' of method 'loadProperties' must not be null";
        assert resourcePaths != null : "Parameter 'resourcePaths' of method 'loadProperties' must not be null";

        final Properties loadedProperties = new Properties();
        URLConnection urlConnection = null;
        try {
            urlConnection = url.openConnection();
        }
        catch (final IOException e) {
            // ignore
        }
        if (urlConnection == null) {
            return loadedProperties;
        }
        try (InputStream in = urlConnection.getInputStream()) {
            loadedProperties.load(in);
        }
        catch (final IOException e) {
            // ignore
        }

        return loadedProperties;
    }

    public static String getFileNameWithoutExtension(final TFile file) {
        assert file != null : "Parameter 'file' of method 'getFileNameWithoutType' must not be null";

        final String fileName = file.getName();
        return removeExtension(fileName);
    }

    /**
     * Returns the extension with its dot, such as ".gz" for "a.tar.gz", or "" when there is none;
     * the empty-name check keeps an empty name away from the non-empty assertion in hasExtension.
     */
    public static String getExtension(final TFile file) {
        assert file != null : "Parameter 'file' of method 'getExtension' must not be null";

        if (file.getName().isEmpty()) {
            return "";
        }

        return getExtension(file.getName());
    }

    public static String getExtension(final String fileName) {
        return !hasExtension(fileName) ? "" : fileName.substring(fileName.lastIndexOf(EXTENSION_SEPARATOR_CHAR));
    }

    public static boolean hasExtension(final String fileName, final String extension) {
        assert fileName != null : "Parameter 'fileName' of method 'hasExtension' must not be null";
        assert extension != null && extension.length() > 1
            && extension.charAt(0) == EXTENSION_SEPARATOR_CHAR : "Parameter 'extension' of method 'hasExtension' must start with '.'";

        // The compared region starts at the name length minus the extension length; regionMatches
        // returns false when that offset is negative, so "x" never matches ".txt". On
        // case-insensitive platforms "A.TXT" matches ".txt".
        return fileName.regionMatches(!Platform.isOperatingSystemCaseSensitive(), fileName.length() - extension.length(), extension,
            0, extension.length());
    }

    /**
     * An absolute relativePath is returned as its own TFile; otherwise it is joined to the base's
     * absolute path with '/'.
     */
    public static TFile getAbsolutePath(final TFile basePath, final String relativePath) {
        assert basePath != null : "'basePath' must not be null";
        assert basePath.isDirectory() : "'basePath' must be a directory";

        assert relativePath != null : "'relativePath' must not be null";
        assert relativePath.length() > 0 : "'relativePath' must not be empty";

        final TFile absolutePath = new TFile(relativePath);
        if (!absolutePath.isAbsolute()) {
            final String fullPath = basePath.getAbsolutePath() + PATH_SEPARATOR + relativePath;
            return new TFile(fullPath);
        }
        return absolutePath;
    }

    public static boolean isAbsolutePath(final String path) {
        assert path != null : "Parameter 'path' of method 'isAbsolutePath' must not be null";

        // Absoluteness follows the platform's rules through TFile, whereas
        // isNormalizedPathAbsolute only checks the string pattern.
        return new TFile(path).isAbsolute();
    }

    public static boolean isRelativePath(final String path) {
        assert path != null : "Parameter 'path' of method 'isRelativePath' must not be null";

        // A pure prefix test: "./x" and "../x" count, and so does any name starting with a dot
        // such as ".git", while "x/y" does not.
        return path.startsWith(RELATIVE_PATH_CURRENT) || path.startsWith(RELATIVE_PATH_UP);
    }

    public static String getIdentifyingPath(final TFile file) {
        assert file != null : "Parameter 'file' of method 'getIdentifyingPath' must not be null";
        // The identifying path is the normalized absolute path in universal form;
        // calculateRelativePath and areEqual use it as their comparison key.
        return convertPathToUniversalForm(file.getNormalizedAbsolutePath());
    }

    public static boolean areEqual(final TFile path1, final TFile path2) {
        if (path1 == path2) {
            return true;
        }
        else if (path1 == null || path2 == null) {
            return false;
        }
        else {
            // Compares identifying paths case-sensitively and without resolving links, unlike
            // refersToSameFile.
            return getIdentifyingPath(path1).equals(getIdentifyingPath(path2));
        }
    }

    public static boolean areEqual(final String path1, final String path2) {
        if (path1 == null && path2 == null) {
            return true;
        }
        else if (path1 == null || path2 == null) {
            return false;
        }
        else {
            // Both strings become TFiles, so relative paths are resolved against the working
            // directory before being compared.
            return areEqual(new TFile(path1), new TFile(path2));
        }
    }

    /**
     * Compares byte by byte through plain FileInputStreams; any IOException, a missing file
     * included, yields false.
     */
    public static boolean filesHaveSameContent(final TFile file1, final TFile file2) {
        try (BufferedInputStream fis1 = new BufferedInputStream(new FileInputStream(file1))) {
            try (BufferedInputStream fis2 = new BufferedInputStream(new FileInputStream(file2))) {
                int ch = 0;
                do {
                    // When file1 ends, the files match only if file2 ends at the same point; if
                    // file2 is shorter its read returns -1, which never equals a byte value from 0
                    // to 255, so the loop exits with false.
                    if ((ch = fis1.read()) == -1) {
                        return fis2.read() == -1;
                    }
                }
                while (ch == fis2.read());

                return false;
            }
        }
        catch (final IOException e) {
            return false;
        }
    }

    public static boolean isArchive(final TFile file) {
        assert file != null : "Parameter 'file' of method 'isArchive' must not be null";

        // Two checks: the TrueZIP detector must treat the file as an archive, then its first four
        // bytes, read as one big-endian int, must equal the fixed value; a file shorter than four
        // bytes throws EOFException and gives false.
        if (!file.isArchive()) {
            return false;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));) {
            final int test = in.readInt();
            return test == 0x504b0304;
        }
        catch (final IOException ex) {
            return false;
        }
    }

    public static boolean isArchiveOrContainedInArchive(final TFile file) {
        assert file != null : "Parameter 'file' of method 'isArchiveOrContainedInArchive' must not be null";

        // Walks up the parent chain, so the archive itself or any path inside it gives true; the
        // walk stops at the root, whose parent is null.
        TFile current = file;
        while (current != null) {
            if (current.isArchive()) {
                return true;
            }
            current = current.getParentFile();
        }
        return false;
    }

    public static boolean hasExtension(final String outputPath) {
        assert outputPath != null && outputPath.length() > 0 : "Parameter 'outputPath' of method 'hasExtension' must not be empty";

        // A dot counts only when it lies after the last '/' or '\' and is not the last character:
        // "dir.v1/file" and "file." give false, ".bashrc" and "a.txt" give true.
        final int lastIndexOfDot = outputPath.lastIndexOf('.');
        if (lastIndexOfDot == -1) {
            return false;
        }
        final int lastIndexOfUnixPathSeparator = outputPath.lastIndexOf('/');
        final int lastIndexOfWindowsPathSeparator = outputPath.lastIndexOf('\\');
        final int lastIndexOfPathSeparator = Math.max(lastIndexOfUnixPathSeparator, lastIndexOfWindowsPathSeparator);

        if (lastIndexOfPathSeparator > lastIndexOfDot) {
            return false;
        }
        return lastIndexOfDot < outputPath.length() - 1;
    }

    public static void deleteRecursively(final String path) throws IOException {
        deleteRecursively(path, false);
    }

    /**
     * Files are deleted when visited and each directory after its contents in postVisitDirectory;
     * with excludeSelf the starting directory is emptied but kept. A plain file as path is deleted
     * even with excludeSelf, since only visitFile is called for it, and the first failing delete
     * throws and stops the walk.
     */
    public static void deleteRecursively(final String path, final boolean excludeSelf) throws IOException {
        assert path != null && path.length() > 0 : "Parameter 'path' of method 'delete' must not be empty";

        final Path fileOrDirectory = Paths.get(path);

        Files.walkFileTree(fileOrDirectory, new SimpleFileVisitor<Path>() {

            @Override
            public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(final Path dir, final IOException exc) throws IOException {
                if (!excludeSelf || !dir.equals(fileOrDirectory)) {
                    Files.delete(dir);
                }
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Only entries passed to visitFile are collected, so directories themselves are not listed;
     * the walk runs through java.nio on the normalized absolute path.
     */
    public static List<TFile> getAllFilesRecursively(final TFile dir) throws IOException {
        assert dir != null : "Parameter 'dir' of method 'getAllFilesRecursively' must not be null";

        final Path directory = Paths.get(dir.getNormalizedAbsolutePath());
        final List<TFile> files = new ArrayList<>();
        Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {

            @Override
            public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
                files.add(new TFile(file.toFile()));
                return FileVisitResult.CONTINUE;
            }
        });

        return files;
    }

    /**
     * Checks run in the order null, detected archive, not a directory, not writable; the archive
     * test comes before isDirectory because TrueZIP can present an archive file as a directory.
     */
    public static boolean isWriteableDirectory(final TFile directory) {
        if (directory == null) {
            return false;
        }
        if (directory.isArchive()) {
            return false;
        }
        if (!directory.isDirectory()) {
            return false;
        }
        if (!directory.canWrite()) {
            return false;
        }
        return true;
    }

    /**
     * Create parent dirs of file
     */
    public static boolean mkParentDirs(final String filePath) {
        // Returns true only when it actually created the missing parent chain; it returns false
        // when the file exists, has no parent, the parent already exists, or mkdirs fails.
        final TFile file = new TFile(filePath);
        if (!file.exists()) {
            final TFile parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                return parent.mkdirs();
            }
        }
        return false;
    }

    public static void extractArchiveToDir(final TFile archive, final TFile targetDir) throws IOException {
        assert archive != null : "Parameter 'archive' of method 'extractArchiveToDir' must not be null";
        assert targetDir != null : "Parameter 'targetDir' of method 'extractArchiveToDir' must not be null";
        assert targetDir.isDirectory() : "Parameter 'targetDir' must be a directory";

        // cp_rp copies recursively and keeps attributes such as modification time; the NULL
        // detectors make archive files found inside the source be copied as plain files rather
        // than opened.
        TFile.cp_rp(archive, targetDir, TArchiveDetector.NULL, TArchiveDetector.NULL);
    }

    public static boolean isValidName(final String name) {
        // Rejects, in this order, "." and "..", an empty name, a trailing dot or whitespace,
        // reserved base names, listed characters and reserved full names.
        if (name.equals(".") || name.equals("..")) {
            return false;
        }

        final int length = name.length();
        if (length == 0) {
            return false;
        }

        final char lastChar = name.charAt(length - 1);
        if (lastChar == '.') {
            return false;
        }

        if (Character.isWhitespace(lastChar)) {
            return false;
        }

        // The reserved-name test uses the part before the extension, so "con.txt" and "NUL.log"
        // are rejected while "console" passes.
        final String basename = removeExtension(name);
        if (Arrays.binarySearch(INVALID_RESOURCE_BASENAMES, basename.toLowerCase()) >= 0) {
            return false;
        }

        // The whole name is scanned, so a listed character in the extension is caught as well.
        for (final String invalid : INVALID_RESOURCE_CHARACTERS) {
            if (name.contains(invalid)) {
                return false;
            }
        }

        // Unlike the base-name list, this one is checked against the full name, so "clock$" is
        // rejected but "clock$.txt" is not.
        if (Arrays.binarySearch(INVALID_RESOURCE_FULLNAMES, name.toLowerCase()) >= 0) {
            return false;
        }

        return true;
    }

    /**
     * This method does not guarantee that the resulting string is a valid directory or file name.
     */
    public static String removeInvalidCharactersFromFileName(final String fileName) {
        assert fileName != null && fileName.length() > 0 : "Parameter 'fileName' of method 'removeInvalidCharactersFromFileName' must not be empty";

        // Removes each of / \ : * ? " < > | from the name, so "a:b?.txt" becomes "ab.txt"; spaces,
        // control characters and backticks are kept, so isValidName may still reject the result.
        return fileName.replaceAll("[/\\\\:*?\"<>|]", "");
    }

    public static boolean isDirSameOrParentOf(final TFile potentialParentDir, final TFile potentialChild) {
        assert potentialParentDir != null : "Parameter 'potentialParentDir' of method 'isDirParentOf' must not be null";
        assert potentialChild != null : "Parameter 'potentialChild' of method 'isDirParentOf' must not be null";

        final String childPath = getCanonicalFilePath(potentialChild);
        final String parentPath = getCanonicalFilePath(potentialParentDir);

        // The separator is appended so that "/a/b" is not taken as the parent of "/a/bc";
        // canonical paths are compared so links and '..' segments are resolved first.
        return childPath.equals(parentPath) || childPath.startsWith(parentPath + SYSTEM_PATH_SEPARATOR);
    }
}
