package com.dormeto.donga.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: every call goes to android.util.Log and is appended as one line to a file in the
 * app's files folder, which sendLog uploads. Nothing is written to the file before configure.
 */
public class Log {

    private static final String FILE_NAME = "app.log";

    /**
     * Stays null until configure; until then append writes nothing and getLog returns null.
     */
    private static File logFile = null;

    /**
     * All three synchronized methods share the class lock, so the file cannot change while a line
     * is being written.
     */
    public static synchronized void configure(Context context) {
        logFile = new File(context.getFilesDir(), FILE_NAME);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null"; the file line gets the same text.
        android.util.Log.d(tag, String.valueOf(msg));
        append("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
        append("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
        append("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
        append("E", tag, msg);
    }

    /**
     * The whole log file as text, or null when nothing has been logged yet.
     */
    public static synchronized String getLog() {
        // Null also when the file is missing or cannot be read.
        if (logFile == null || !logFile.exists()) return null;
        try {
            return new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static synchronized void append(String level, String tag, String msg) {
        if (logFile == null) return;
        // Locale.US keeps the digits ASCII whatever the device locale.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Opened in append mode and closed after every line, so each line is on disk once the call
        // returns.
        try (FileWriter writer = new FileWriter(logFile, StandardCharsets.UTF_8, true)) {
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // Reported only to the platform log; going through append here would recurse.
            android.util.Log.e("Log", "log file: " + e.getMessage());
        }
    }
}
