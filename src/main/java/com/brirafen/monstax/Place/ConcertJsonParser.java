/*
 * Converts the downloaded concert JSON into lookup tables that resolve a seat level by level:
 * concert info, dates, sections (zones), rows and seats. The date and section parsers read the
 * whole document's "seatJson" object. The row parser takes a ZoneData.jsonArray, and the seat
 * parser takes a RowData.jsonArray, so a caller must walk down the levels in that order. Each
 * level is stored twice, as a label-to-data map and an index-to-label map, both filled in the same
 * loop. Each parser returns null for null input and lets a JSONException escape when a required
 * key is missing or has the wrong type.
 */
package com.brirafen.monstax.Place;

import android.util.Log;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConcertJsonParser {

    /**
     * Log tag shared by every parser method here.
     */
    private static final String TAG = "StadiumActivity";

    /**
     * A non-static inner class, so instances can only be created through a ConcertJsonParser
     * instance, as the parser methods do.
     */
    public class ConcertInfoData {
        public String id="";
        public String name="";
        public boolean deployed=false;
        public JSONObject jsonObject=null;
    }

    /**
     * The id is read from the "version" key. The returned jsonObject is the nested "seatJson"
     * object, not the whole document. A missing key throws instead of leaving a field at its
     * default.
     */
    public ConcertInfoData concertInfoParser(JSONObject jsonObject) throws JSONException{
        if( jsonObject== null ){
            return null;
        }
        ConcertInfoData retConcertInfoData = new ConcertInfoData();
        retConcertInfoData.deployed = jsonObject.getBoolean("deployed");
        retConcertInfoData.id = jsonObject.getString("version");
        retConcertInfoData.name = jsonObject.getString("name");
        retConcertInfoData.jsonObject = jsonObject.getJSONObject("seatJson");

        return retConcertInfoData;
    }




    public class ConcertDateData {
        /**
         * Maps each date label to its index. LinkedHashMap keeps the array order; a repeated label
         * takes the later index but keeps its first position.
         */
        public LinkedHashMap<String, Integer> date = new LinkedHashMap<>();
    }

    public ConcertDateData concertDateParser(JSONObject jsonObject) throws JSONException{
        if( jsonObject== null ){
            return null;
        }
        ConcertDateData retConcertDateData = new ConcertDateData();

        JSONObject remoteSeatJson = jsonObject.getJSONObject("seatJson");

        JSONArray dateArray = remoteSeatJson.getJSONArray("date");

        // getJSONArray throws JSONException for a missing or non-array key rather than returning
        // null, so an absent list surfaces as that exception.
        if( dateArray!=null){
            for (int i = 0; i < dateArray.length(); i++) {
                JSONObject obj = dateArray.getJSONObject(i);

                // For example, the entry {"label":"A","index":2} becomes date "A" mapped to 2.
                retConcertDateData.date.put(obj.getString("label"), obj.getInt("index"));

                Log.d(TAG, "label = "+ obj.getString("label"));
                Log.d(TAG, "index = "+ obj.getInt("index"));
            }
        }


        return retConcertDateData;
    }





    public class ZoneData {
        public int index=0;
        public JSONArray jsonArray=null;
        public String defaultData="";
    }

    //sections, ZoneData
    public class SectionZoneData {
        /**
         * Maps a label to its ZoneData, while zoneKeyMap maps an index back to its label. A
         * repeated label or index overwrites the earlier entry in the map concerned.
         */
        public LinkedHashMap<String, ZoneData> zoneIndex = new LinkedHashMap<>();
        public LinkedHashMap<Integer, String> zoneKeyMap = new LinkedHashMap<>();
    }

    public SectionZoneData concertSectionZoneParser(JSONObject jsonObject) throws JSONException{
        if( jsonObject== null ){
            return null;
        }
        SectionZoneData retSectionZoneData = new SectionZoneData();

        JSONObject remoteSeatJson = jsonObject.getJSONObject("seatJson");

        JSONArray sectionsArray = remoteSeatJson.getJSONArray("sections");

        if( sectionsArray!=null) {
            for (int i = 0; i < sectionsArray.length(); i++) {
                JSONObject obj = sectionsArray.getJSONObject(i);

                ZoneData aZoneData = new ZoneData();
                aZoneData.index = obj.getInt("index");
                // The rows are kept unparsed here and are only expanded by concertSectionRowParser
                // when that zone is selected.
                aZoneData.jsonArray = obj.getJSONArray("rows");
                // This string is what a seat whose data is "0" falls back to in
                // PlaceActivity.doBarcode.
                aZoneData.defaultData = obj.getString("default");

                retSectionZoneData.zoneIndex.put(obj.getString("label"), aZoneData );
                retSectionZoneData.zoneKeyMap.put( obj.getInt("index"), obj.getString("label"));

                Log.d(TAG, "label = "+ obj.getString("label"));
                Log.d(TAG, "index = "+ aZoneData.index);
                Log.d(TAG, "defaultData = "+ aZoneData.defaultData );
            }
        }


        return retSectionZoneData;
    }



    public class RowData {
        public int index=0;
        public JSONArray jsonArray=null;
    }

    //Rows, RowData
    public class SectionRowData {
        public LinkedHashMap<String, RowData> rowIndex = new LinkedHashMap<>();
        public LinkedHashMap<Integer, String> rowKeyMap = new LinkedHashMap<>();
    }

    /**
     * Expects the "rows" array of one ZoneData, so row labels are only unique within a single
     * zone.
     */
    public SectionRowData concertSectionRowParser(JSONArray jsonArray) throws JSONException{
        if( jsonArray == null){
            return null;
        }
        SectionRowData retSectionRowData = new SectionRowData();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject rowObj = jsonArray.getJSONObject(i);

            RowData aRowData = new RowData();
            aRowData.index = rowObj.getInt("index");
            // The seats are kept unparsed for concertSectionSeatParser.
            aRowData.jsonArray = rowObj.getJSONArray("seats");

            retSectionRowData.rowIndex.put(rowObj.getString("label"), aRowData);
            retSectionRowData.rowKeyMap.put( rowObj.getInt("index"), rowObj.getString("label"));

            Log.d(TAG, "label = "+ rowObj.getString("label"));
            Log.d(TAG, "index = "+ aRowData.index);
        }

        return retSectionRowData;
    }




    public class SeatData {
        public int index=0;
        public String data="";
    }

    //Seats, SeatData
    public class SectionSeatData {
        public LinkedHashMap<String, SeatData> seatData = new LinkedHashMap<>();
        public LinkedHashMap<Integer, String> seatKeyMap = new LinkedHashMap<>();
    }

    /**
     * Expects the "seats" array of one RowData. The seat's "data" is read as a string, so a
     * missing key throws.
     */
    public SectionSeatData concertSectionSeatParser(JSONArray jsonArray) throws JSONException{
        if( jsonArray == null){
            return null;
        }
        SectionSeatData retSectionSeatData = new SectionSeatData();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject seatObj = jsonArray.getJSONObject(i);

            SeatData seatData = new SeatData();

            seatData.index = seatObj.getInt("index");
            seatData.data = seatObj.getString("data");


            retSectionSeatData.seatData.put(seatObj.getString("label"), seatData);
            retSectionSeatData.seatKeyMap.put( seatObj.getInt("index"), seatObj.getString("label"));

            Log.d(TAG, "label = "+ seatObj.getString("label"));
            Log.d(TAG, "index = "+ seatData.index);
            Log.d(TAG, "data = "+ seatData.data);
        }

        return retSectionSeatData;
    }





}
