/*
 * Appends timestamped lines to a file at a given path and reads it back. Either constructor
 * creates the file if it is missing. When withDeviceInfo is set, it writes a three-line header
 * (app version with version code, device name, OS description) only to that new file, and an
 * existing file is reused untouched. reset deletes the file and returns a fresh instance for the
 * same path, which the caller must use in place of the old one.
 */
package app.logging;

import app.config.AppUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileLog {

    public File file;
    public boolean withDeviceInfo;

    public FileLog(final String path, boolean withDeviceInfo) {
        this.withDeviceInfo = withDeviceInfo;
        file = new File(path);
        boolean exist = file.exists();
        if (!exist) {
            try {
                file.createNewFile();
                if (withDeviceInfo) {
                    writeLine("App version " + AppUtils.getAppVersionName() + " (" + AppUtils.getAppVersionCodeString() + ")");
                    writeLine(AppUtils.getDeviceName());
                    writeLine(AppUtils.getOsVersionDescription());
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Works like the path constructor but joins a directory and a file name; createNewFile throws
     * if the directory does not already exist, and that exception is only printed.
     */
    public FileLog(String directoryPath, String fileName, boolean withDeviceInfo) {
        this.withDeviceInfo = withDeviceInfo;
        file = new File(directoryPath);
        file = new File(file, fileName);
        boolean exist = file.exists();
        if (!exist) {
            try {
                file.createNewFile();

                if (withDeviceInfo) {
                    writeLine("App version " + AppUtils.getAppVersionName() + " (" + AppUtils.getAppVersionCodeString() + ")");
                    writeLine(AppUtils.getDeviceName());
                    writeLine(AppUtils.getOsVersionDescription());
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void writeLine(String text) {
        try {
            // Each call opens the file in append mode and closes it, so lines from separate calls
            // are added after one another and never overwrite.
            BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
            buf.append(AppUtils.currentDateTimeString()).append("  ").append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public FileLog reset() {
        delete();
        // The header is written again here, because the deleted file no longer exists when the new
        // instance is built.
        return new FileLog(file.getAbsolutePath(), withDeviceInfo);
    }

    public void delete() {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public String readAll() {
        String result = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            StringBuilder sb = new StringBuilder();
            line = reader.readLine();
            while (line != null) {
                // Every line, including the last, gets a trailing newline. Any read failure
                // returns an empty string rather than partial text, since result is only assigned
                // after the loop.
                sb.append(line).append("\n");
                line = reader.readLine();
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }

        return result;
    }


    public boolean hasContent() {
        boolean result = false;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            // True as soon as one line exists, even an empty one; a zero-length, missing or
            // unreadable file gives false.
            result = line != null;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }

        return result;
    }
}
