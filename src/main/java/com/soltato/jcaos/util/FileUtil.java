/*
 * Reads or writes a whole file in one call through java.nio.file.Files, taking the path as a
 * string.
 */
package com.soltato.jcaos.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtil {
    public static byte[] read(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    public static void write(String path, byte[] data) throws IOException {
        // Files.write without options creates the file or truncates an existing one.
        Files.write(new File(path).toPath(), data);
    }
}
