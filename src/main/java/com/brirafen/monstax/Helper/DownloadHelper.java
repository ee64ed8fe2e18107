/*
 * Downloads files into the app's private files directory and reads or deletes JSON version files
 * kept there. doDownload fetches a URL fully into memory and hands the bytes to writeFile;
 * loadLocalVersion and removeLocalVersion later find the file by the same name under getFilesDir.
 * The shared instance keeps the context from its first getInstance call and ignores any passed
 * later.
 */
package com.brirafen.monstax.Helper;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class DownloadHelper {

    private static DownloadHelper ourInstance;
    private Context mContext;
    public static DownloadHelper getInstance( Context context ) {

        if ( ourInstance == null ) {
            ourInstance = new DownloadHelper(context);
        }

        return ourInstance;
    }

    private DownloadHelper(Context context) {
        mContext = context;
    }


    /**
     * Reads the whole response into memory before writing, so file size is bounded by heap; a
     * failure to read or to write the file is thrown to the caller.
     */
    public void doDownload( String urlString, String fileName) throws Exception {
        Log.d( "test", "download "+fileName+" file." );
        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = 0;

        try ( InputStream in = conn.getInputStream();
              BufferedInputStream bis = new BufferedInputStream(in) ) {
            // Reads one byte per call through the buffer until -1 marks the end of the response.
            while( ( i = bis.read() ) != -1 ){
                baos.write( i );
            }
        }
        writeFile( baos.toByteArray(), fileName );
    }

    public void writeFile( byte[] temp , String fileName ) throws IOException {
        Log.d( "test", "create "+fileName+" file." );
        // MODE_PRIVATE truncates any existing file of that name, so a new download replaces the
        // old one.
        try ( FileOutputStream fos = mContext.openFileOutput( fileName, mContext.MODE_PRIVATE) ) {
            fos.write( temp );
        }
    }

    public JSONObject loadLocalVersion( String fileName ){

        File file = new File( mContext.getFilesDir(), fileName );
        // A missing file returns null, the same result as a read or JSON parse failure below.
        if ( !file.exists() ){
            return null;
        }
        BufferedReader bufReader = null;

        JSONObject returnVal = null;
        try {
            bufReader = new BufferedReader( new FileReader( file ) );
            StringBuffer sb = new StringBuffer();
            String tempString = "";

            while ( ( tempString = bufReader.readLine() ) != null ) {
                // Lines are joined without their line breaks, which JSON parsing does not need.
                sb.append( tempString );
            }

            returnVal = new JSONObject(sb.toString());
        } catch ( Exception e ){
            e.printStackTrace();
        } finally {
            if ( bufReader != null ){
                try {
                    bufReader.close();
                } catch ( IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return returnVal;
    }

    public boolean removeLocalVersion( String fileName ){
        File file = new File( mContext.getFilesDir(), fileName );

        // false both when the file is absent and when deletion fails.
        if ( file.exists() ){
            return file.delete();
        }
        return false;
    }

}
