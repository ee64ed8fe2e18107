/*
 * Downloads a URL into the app's private storage on a background thread, then tells the owning
 * BaseActivity that the attempt has ended. The caller builds the task with the activity, the URL
 * and a file name, then calls startTask, which creates and executes a new GetTask. doInBackground
 * reads the whole response into memory, writes it under the file name with its slashes removed,
 * and returns that name, or null if it fails. onPostExecute then calls onFileDownloaded on the
 * activity whatever the result.
 */
package com.brirafen.monstax.Settings;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.brirafen.monstax.Base.BaseActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileTask {
    /**
     * Holds the most recent GetTask, and each call to doRequest replaces it.
     */
    private GetTask contentTask;
    private BaseActivity context;
    private String urlPath;
    private String fileName;
    public static final String TAG = "DownloadFileTask";

    public DownloadFileTask(BaseActivity context, String urlPath, String fileName) {
        this.context = context;
        this.urlPath = urlPath;
        this.fileName = fileName;
    }

    public void startTask() {
        this.doRequest();
    }

    private void doRequest() {
        // A fresh GetTask is created on every call because an AsyncTask instance can be executed
        // only once.
        this.contentTask = new GetTask();
        this.contentTask.execute();
    }

    private class GetTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                Log.d(TAG,"url = " + urlPath);
                URL url = new URL(urlPath);
                URLConnection urlConnection = url.openConnection();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int current;
                try (InputStream in = urlConnection.getInputStream();
                     BufferedInputStream bufferedInputStream = new BufferedInputStream(in)) {
                    // Reads one byte at a time into memory, so the whole response is held in
                    // memory before anything is written to disk.
                    while ((current = bufferedInputStream.read()) != -1) {
                        byteArrayOutputStream.write(current);
                    }
                }
                // Removes every slash so the name is a single entry in the private files
                // directory, turning "skins/bg.png" into "skinsbg.png"; openFileOutput rejects
                // names that contain a path separator.
                String localName = fileName.replace("/","");
                try (FileOutputStream fos = context.openFileOutput(localName, Context.MODE_PRIVATE)) {
                    fos.write(byteArrayOutputStream.toByteArray());
                    // Returning from inside try-with-resources still closes the stream before the
                    // name reaches onPostExecute.
                    return localName;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // After a failed write the partly written file is deleted, and the method then
                    // falls through to return null.
                    context.deleteFile(localName);
                }
            } catch (Exception e) {
                // Network or URL failures land here; no file is saved and null is returned.
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after every attempt; a failed attempt leaves no file.
            context.onFileDownloaded();

        }


    }
}
