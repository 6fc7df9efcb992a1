package com.brivanix.zapya.player;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class LogcatUtils {
    public final static String TAG = "VLC/Util/Logcat";

    /**
     * Save the logcat into a file
     */
    public static void saveLogcat(String filename) throws IOException {
        // "-d" dumps the buffer and exits, so the read loop ends. "-v time" adds timestamps to
        // each line.
        Process process = Runtime.getRuntime().exec(new String[] {"logcat","-v", "time", "-d"});
        InputStreamReader reader = new InputStreamReader(process.getInputStream());
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(filename);
        } catch (FileNotFoundException e) {
            // If the file cannot be opened, the process output is closed unread and the error is passed on.
            reader.close();
            throw e;
        }
        OutputStreamWriter writer = new OutputStreamWriter(fos);
        BufferedReader br = new BufferedReader(reader);
        BufferedWriter out = new BufferedWriter(writer);
        try {
            String line;
            // Read errors end the loop and are passed to the caller; the lines already written are kept.
            while ((line=br.readLine()) != null) {

                out.write(line);
                out.newLine();
            }
        } finally {
            // Closing the BufferedWriter first flushes its buffered lines to the file.
            out.close();
            writer.close();
            br.close();
            reader.close();
        }
    }

    /**
     * Read the last 500 lines of logcat.
     */
    public static String readLogcat() throws IOException {
        // "-t 500" limits the dump to the most recent 500 lines.
        Process process = Runtime.getRuntime().exec(new String[] {"logcat","-v", "time", "-d", "-t", "500"});
        InputStreamReader reader = new InputStreamReader(process.getInputStream());
        BufferedReader br = new BufferedReader(reader);
        StringBuilder logcatString = new StringBuilder();
        String line;
        while ((line=br.readLine()) != null) {
            // Every line ends with a newline. No output gives an empty string.
            logcatString.append(line + "\n");
        }
        br.close();
        reader.close();

        return logcatString.toString();
    }

}
