/*
 * Sends the app's HTTP requests: version lookups for firmware, app settings, skins, main images
 * and posters, a concert schedule fetch, and two statistics posts. Each method sets retries on the
 * shared static client, builds its URL from a base in Constants, and starts the request without
 * waiting, so every result reaches the caller only through the handler it passed in.
 */
package com.brirafen.monstax.Helper;

import com.brirafen.monstax.Base.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * All requests share one static client, so each call resets its retry settings for
 * every request in flight.
 */
public class APIClient {
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Plain concatenation: the paths passed in start without a slash, so the separator must come
     * from the base constant.
     */
    private static String getAbsoluteFrontServerUrl(String relativeUrl) {
        return Constants.FRONT_SERVER_BASEAPI_URL + relativeUrl;
    }

    private static String getAbsoluteMainServerUrl(String relativeUrl) {
        return Constants.MAIN_SERVER_BASEAPI_URL + relativeUrl;
    }

    /**
     * No params are given to these lookups, so nothing is appended to the URL; success and failure
     * both go to the caller's handler.
     */
    public static void firmwareVersion(AsyncHttpResponseHandler responseHandler){
        // One retry, 5 ms after the failed attempt (AsyncHttpClient takes the pause between retries).
        client.setMaxRetriesAndTimeout(1,5);
        client.get( getAbsoluteMainServerUrl("firmwares/search/currentVersion"), null, responseHandler );
    }

    public static void firmwareInitializeVersion(AsyncHttpResponseHandler responseHandler){
        client.setMaxRetriesAndTimeout(1,5);
        client.get( getAbsoluteMainServerUrl("firmwares/search/firmwareInitializeVersion"), null, responseHandler );
    }

    public static void appSettingVersion(AsyncHttpResponseHandler responseHandler){
        //show version
        client.setMaxRetriesAndTimeout(1,5);
        client.get( getAbsoluteMainServerUrl("version/search/currentVersion"), null, responseHandler );
    }

    public static void skinVersion(AsyncHttpResponseHandler responseHandler){
        client.setMaxRetriesAndTimeout(1,5);
        client.get( getAbsoluteMainServerUrl("skins/search/currentVersion"), null, responseHandler );
    }

    public static void mainImageVersion(AsyncHttpResponseHandler responseHandler){
        client.setMaxRetriesAndTimeout(1,5);
        client.get( getAbsoluteMainServerUrl("mainImages/search/currentVersion"), null, responseHandler );
    }

    public static void posterVersion(AsyncHttpResponseHandler responseHandler){
        client.setMaxRetriesAndTimeout(1,5);
        client.get( getAbsoluteMainServerUrl("posters/search/currentVersion"), null, responseHandler );
    }

    public static void concertSchedules(AsyncHttpResponseHandler responseHandler){
        client.setMaxRetriesAndTimeout(1,5);
        // The only call against the front server; every version lookup goes to the main server.
        client.get( getAbsoluteFrontServerUrl("schedules/search/getConcertSchedules"), null, responseHandler );
    }

    // Statisics
    public static void firmwareStatistics(AsyncHttpResponseHandler responseHandler, String fromVersion, String toVersion, boolean success ){
        client.setMaxRetriesAndTimeout(1,5);
        RequestParams params = new RequestParams();
        // Sent as request params with user_id and device_id empty and device_type fixed to AOS.
        params.put( "user_id" , "");
        params.put( "device_id" , "");
        params.put( "device_type" , "AOS");
        params.put( "firmware_oldversion" , fromVersion);
        params.put( "firmware_newversion" , toVersion);
        // result is 1 or 0, paired with a matching text label.
        if (success == true){
            params.put( "result" , "1");
            params.put( "result_string" , "Sucess");
        }
        else {
            params.put( "result" , "0");
            params.put( "result_string" , "Fail");
        }
        // Posts to a full URL constant rather than either base.
        client.post(Constants.FIRMWARE_STATISTICS_URL, params, responseHandler);
    }

    /**
     * The five values are forwarded as given, with no format checks here, under the same fixed
     * user and device fields.
     */
    public static void seatStatistics(AsyncHttpResponseHandler responseHandler, String seat, String seat_string, String control, String concert_date, String app_version ){
        client.setMaxRetriesAndTimeout(1,5);
        RequestParams params = new RequestParams();
        params.put( "user_id" , "");
        params.put( "device_id" , "");
        params.put( "device_type" , "AOS");
        params.put( "seat_data" , seat);
        params.put( "seat_string" , seat_string);
        params.put( "control_data" , control);
        params.put( "concert_date" , concert_date);
        params.put( "app_version" , app_version);
        client.post(Constants.SEAT_STATISTICS_URL, params, responseHandler);
    }



}
