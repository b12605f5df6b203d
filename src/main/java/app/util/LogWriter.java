/*
 * Wraps a FileLog handle so callers can write lines, read content back, rotate or delete a log
 * without null checks of their own. The one-argument constructor places the file in the app's
 * internal files directory; the two-argument one uses a folder under external storage. The name
 * MASTER_PERM maps to one fixed file name in both places. Other names get a timestamped file
 * internally, or a fixed backup or restore file externally.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import app.logging.FileLog;

import com.zenvira.tellalix.App;

import java.io.File;

public class LogWriter {
    public String name;
    /**
     * True only for timestamped internal files; close resets it.
     */
    public boolean timestamped = false;
    public FileLog logFile;

    public LogWriter(String name)
    {
        this.name = name;


        createInternalLog();
    }

    public LogWriter(String name, boolean isBackup)
    {
        this.name = name;

        createExternalLog(isBackup);
    }

    public void appendFrom(LogWriter other)
    {
        // Reads the other log's whole content and writes it here as one write call.
        String otherContent = other.getContent();

        write(otherContent);
    }

    public LogWriter write(String line)
    {
        // Writes are dropped when no file was created. Returning this lets calls be chained.
        if (logFile != null)
        {
            logFile.writeLine(line);
        }

        return this;
    }


    public LogWriter log(String line)
    {
        return write(line);
    }

    public void rotate()
    {
        if (logFile != null)
        {
            // Replaces the handle with whatever reset returns, so later writes go to that handle.
            this.logFile = logFile.reset();
        }
    }


    public final void createInternalLog()
    {
        Context context = App.getContext();

        File logPath = context.getFilesDir();

        if (logPath.exists() == false)
        {
            logPath.mkdir();
        }

        String logFileName;

        if (name.equals("MASTER_PERM"))
        {
            File dir = new File( logPath + "/" + LogWriter.class.getName());
            logFileName = name + ".txt";
            logFile = new FileLog(logPath.getPath(), logFileName, true);
        }
        else
        {
            this.timestamped = true;

            boolean logFileCreated = false;

            // Keeps generating names until one does not exist. Each name joins this log's name,
            // the current time in milliseconds and a random fraction.
            while (logFileCreated == false)
            {
                File dir = new File( logPath + "/" + LogWriter.class.getName());
                logFileName = name + "_" + System.currentTimeMillis() + Math.random() % 1000 + ".txt";
                File file = new File(dir, logFileName);

                if (file.exists() == false)
                {
                    logFile = new FileLog(logPath.getPath(), logFileName, false);
                    logFileCreated = true;
                }
            }

        }
    }

    public final void createExternalLog(boolean isBackup)
    {
        File logPath = new File(Environment.getExternalStorageDirectory(), "TellaLix_logs");

        if (logPath.exists() == false)
        {
            logPath.mkdir();
        }

        String logFileName;

        if (name.equals("MASTER_PERM"))
        {
            logFileName = name + ".txt";
            logFile = new FileLog(logPath.getPath(), logFileName, true);
        }
        else
        {
            // Backup and restore each use one fixed file name, so every writer of the same kind
            // shares that file.
            if (isBackup)
            {
                logFileName = "cloud_backup.txt";
            }
            else
            {
                logFileName = "cloud_restore.txt";
            }

            logFile = new FileLog(logPath.getPath(), logFileName, false);
        }
    }

    public void close()
    {
        // Resets timestamped and hands off to FileLog.delete; logFile itself stays assigned.
        timestamped = false;

        if (logFile != null)
        {
            logFile.delete();
        }
    }

    public String getContent()
    {
        String content = "";

        // With no file, getContent returns an empty string and hasContent returns false.
        if (logFile != null)
        {
            content = logFile.readAll();
        }

        return content;
    }


    public boolean hasContent()
    {
        boolean hasContent = false;

        if (logFile != null)
        {
            hasContent = logFile.hasContent();
        }

        return hasContent;
    }
}
