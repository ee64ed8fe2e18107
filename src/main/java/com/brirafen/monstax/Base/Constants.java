package com.brirafen.monstax.Base;

/**
 * Server addresses. The front server lists the concerts; MainActivity.SetServerUrl points the
 * MAIN_* fields at the chosen concert's server. A run may set any of these fields.
 */
public class Constants {
    public static String FRONT_SERVER = "http://localhost:8080";
    public static String API = "/api/";
    /**
     * Derived fields are built once, when the class loads; changing FRONT_SERVER later does not
     * change them.
     */
    public static String FRONT_SERVER_BASEAPI_URL = FRONT_SERVER + API;
    public static String POSTER_CURRENT_URL = FRONT_SERVER + "/poster";

    public static String MAIN_SERVER = FRONT_SERVER;
    public static String MAIN_SERVER_BASEAPI_URL = MAIN_SERVER + API;
    public static String DOWNLOAD_SERVER_URL = MAIN_SERVER + "/downloads/";
    public static String FIRMWARE_SERVER_URL = DOWNLOAD_SERVER_URL + "firmware/";
    public static String MAINIMAGE_PROFILE_URL = DOWNLOAD_SERVER_URL + "mainskin/profile/";
    public static String MAINIMAGE_BACKGROUND_URL = DOWNLOAD_SERVER_URL + "mainskin/background/";
    public static String MEMBERIMAGE_PROFILE_URL = DOWNLOAD_SERVER_URL + "memberskin/profile/";
    public static String MEMBERIMAGE_BACKGROUND_URL = DOWNLOAD_SERVER_URL + "memberskin/background/";

    public static String CONCERT_SEATS_URL = MAIN_SERVER_BASEAPI_URL + "seats/search/current";
    public static String FIRMWARE_STATISTICS_URL = MAIN_SERVER_BASEAPI_URL + "user/update/firmwareStatistics";
    public static String SEAT_STATISTICS_URL = MAIN_SERVER_BASEAPI_URL + "user/update/seatStatistics";

    // The concert light-show channel (MQTT).
    public static String IOT_BROKER_URL = "tcp://localhost:1883";
    public static String IOT_TOPIC = "concert/show";
}
