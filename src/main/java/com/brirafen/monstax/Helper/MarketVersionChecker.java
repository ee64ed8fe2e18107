/*
 * Reads the app version shown on a Play Store page, either through Jsoup and a CSS selector or
 * through raw HTML fetched with HttpURLConnection and searched for a text tag. Both methods return
 * null when the lookup fails. They share no state, and both block on network I/O.
 */
package com.brirafen.monstax.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MarketVersionChecker {

    public static String getMarketVersion(String storeUrl) {

        // An empty URL returns null without making a network request.
        if (storeUrl.length() == 0) return null;

        String marketVersion = null;
        try {
            Document doc = Jsoup.connect(storeUrl).get();
            Elements Version = doc.select(".hAyfc .htlgb");
            // Takes the eighth matched cell; fewer matches give null.
            marketVersion = Version.get(7).ownText();

        } catch (IOException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return marketVersion;
    }

    // 웹에서 HTML코드 가져오기
    public static String getMarketVersionFast(String appID) {
        // The text that comes just before the version number in the raw HTML.
        String versionTag = "softwareVersion\">";
        String versionName = null;
        StringBuilder html = new StringBuilder();
        try {

            // play 스토어앱 게시정보주소
            URL url = new URL("https://play.google.com/store/apps/details?id=" + appID);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            if (urlConnection == null) {
                return null;
            }
            urlConnection.setConnectTimeout(5000);
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);


            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream()))) {
                    for (; ; ) {
                        String line = reader.readLine();
                        if (line == null) break;
                        // readLine drops line breaks, so the page is joined into one line; the tag
                        // search below does not depend on them.
                        html.append(line);
                    }
                }
            }
            urlConnection.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // A non-OK response leaves html empty, so the tag is not found and null is returned.
        int first = html.indexOf(versionTag);
        if (first != -1) {
            int last = first + versionTag.length();
            // Takes the 100 characters after the tag and cuts them at the first '<', so " 2.1.0
            // </div>…" yields "2.1.0". At least 100 characters must follow the tag, and a '<' must
            // appear within them, or substring throws.
            String marketVersion = html.substring(last, last + 100);
            last = marketVersion.indexOf("<");
            versionName = marketVersion.substring(0, last).trim();
        }

        return versionName;
    }

}
