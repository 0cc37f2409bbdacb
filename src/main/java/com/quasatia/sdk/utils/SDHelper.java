/*
 * Appends text lines to named files in a fixed log directory under external storage. Readiness is
 * checked once, in the constructor, and only by whether that directory already exists. The
 * directory is never created, so when it is missing every write is skipped without notice.
 * Failures go to the Android log instead of being thrown.
 */
package com.quasatia.sdk.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;

public class SDHelper {
    public static final String LOG_DIR = "sekezz/log";

    private boolean ready = false;
    private File logDir;
    private String defaultFileName = "";
    
    public SDHelper(String filename) 
    {
        defaultFileName = filename;
        try {
            File file = Environment.getExternalStorageDirectory();
            logDir = new File(file.getAbsolutePath(), LOG_DIR);
            // Not checked again later, so creating the directory after construction does not
            // enable writing.
            ready = logDir.exists();
            if (ready) {
                Log.i(this.toString(), "SDHelper ready " + logDir.getAbsolutePath());
            } else {
                Log.e(this.toString(), "SDHelper not ready " + logDir.getAbsolutePath());
            }
        } catch (Throwable t) {
            Log.e(this.toString(), "SDHelper", t);
        }
    }
    
    public void write(String line) 
    {
    	write(defaultFileName, line);
    }
    
    public void write(String filename, String line) 
    {
        try {
            if (ready) {
                // The file is opened in append mode, then flushed and closed for every single
                // line.
                File cmdFile = new File(logDir.getAbsolutePath() + "/" + filename);
                FileWriter cmd = new FileWriter(cmdFile, true);
                cmd.append(line);
                cmd.append("\r\n");
                cmd.append("\n");
                cmd.flush();
                cmd.close();
            }
        } catch (Throwable t) {
            Log.e(this.toString(), "write", t);
        }
    }
}
