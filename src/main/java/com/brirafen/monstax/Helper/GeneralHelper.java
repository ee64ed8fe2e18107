/*
 * Stores app settings, values received from the server and the user's chosen concert seat in the
 * default SharedPreferences, through setter and getter pairs that share one key and fall back to a
 * fixed default when nothing is saved. Instances come from getInstance, which returns one shared
 * instance bound to the first caller's context, or from from, which makes a new one on each call;
 * both kinds read the same preferences file. Data held by putExtraConcertAllData stays in the one
 * instance that received it. The seat is written key by key by setConcertAllData and rebuilt by
 * getConcertAllData. The stored concert date feeds isTicketDateExpired through checkPlaceInfoDate,
 * and the remaining helpers cover an alert dialog, a control-data zero test, a runtime permission
 * check, the language code and a value-to-percent mapping.
 */
package com.brirafen.monstax.Helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.brirafen.monstax.R;
import com.brirafen.monstax.Stadium.StadiumActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GeneralHelper extends Application {

    /**
     * Shared instance handed out by getInstance; it is created on the first call and kept after
     * that.
     */
    private static GeneralHelper instance;
    /**
     * Default SharedPreferences of the context given at construction; every setter and getter
     * below reads or writes through it.
     */
    private SharedPreferences sharedPref;
    /**
     * Concert data kept only in memory by putExtraConcertAllData; it is never written to
     * preferences, so it is lost with this instance.
     */
    private StadiumActivity.ConcertAllData mConcertAllDataTemp;

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building one. Only the first
     * caller's context is used; contexts passed on later calls are ignored.
     */
    public static GeneralHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (GeneralHelper.class) {
                if (instance == null)
                    instance = new GeneralHelper(context);
            }
        }
        return instance;
    }

    private GeneralHelper(Context context) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Leaves sharedPref null, so an instance built this way cannot use the preference methods.
     */
    private GeneralHelper() {
    }

    // 공연정보 날자가 유효 한지 확인 한다.
    public boolean isTicketDateExpired() {
        // Expired means the stored concert date is non-empty and checkPlaceInfoDate rejects it,
        // either because the date has passed or because it cannot be parsed. An empty date never
        // counts as expired.
        boolean result = false;
        if (checkPlaceInfoDate(getConcertDate()) == false && TextUtils.isEmpty(getConcertDate()) == false) {
            Log.d("GeneralHelper", "clear setConcertAllData");
            result = true;
        }
        return result;
    }

    /**
     * Same test as above, applied to a date passed in by the caller instead of the stored concert
     * date.
     */
    public boolean isTicketDateExpired(String baseDate) {
        boolean result = false;
        if (checkPlaceInfoDate(baseDate) == false && TextUtils.isEmpty(baseDate) == false) {
            Log.d("GeneralHelper", "clear setConcertAllData");
            result = true;
        }
        return result;
    }

    /**
     * Returns true while the date is still valid, that is today or later. Empty input and input
     * that cannot be parsed both return false.
     */
    public boolean checkPlaceInfoDate(String baseDate) {
        boolean result = true;

        if (TextUtils.isEmpty(baseDate)) {
            result = false;
        } else {

            // 숫자만 남김
            baseDate = baseDate.replaceAll( "[^0-9]","");
            // 공연 날자가 종료 일이 끝난 경우 만료 임.
            baseDate += "2359";
            Log.d("GeneralHelper", ""+baseDate);

            // The pattern expects the digits built above: yyyyMMdd with 2359 appended. A date
            // written with dots or dashes therefore reduces to twelve digits and stays valid until
            // 23:59 of that day. Parsing uses the device's default time zone.
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmm");
            // 현재 시간을 읽어서 변환시킨다.
            Date currentDate = new Date(System.currentTimeMillis());

            Log.d("GeneralHelper", "currentDate = " + currentDate);

            // Stays null when parsing fails; the exception is swallowed, and the null branch below
            // returns false.
            Date formatDate = null;
            try {
                formatDate = sdfNow.parse(baseDate);
            } catch (ParseException e) {
            }

            if (formatDate != null) {
                // A later end time is still valid, an earlier one has expired, and an exact match
                // with the current time still counts as valid.
                int compareResult = formatDate.compareTo(currentDate);
                if (compareResult > 0) {
                    Log.d("GeneralHelper", "placeDate > currentDate");
                    result = true;
                } else if (compareResult < 0) {
                    Log.d("GeneralHelper", "placeDate < currentDate");
                    result = false;
                } else {
                    Log.d("GeneralHelper", "placeDate = currentDate");
                    result = true;
                }
            } else {
                // 날자가 잘못 들어옴
                result = false;
            }
        }

        return result;
    }

    /**
     * Unlike getInstance, this returns a new instance on every call. It reads the same preferences
     * but does not share the singleton's in-memory concert data.
     */
    public static GeneralHelper from(Context context) {
        return new GeneralHelper(context);
    }


    // Last App Version Check
    public void setLastAppVersionCheck(String appVersion) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getter called right after already sees the new value; the same holds for every
        // setter in this class.
        sharedPref.edit().putString("LAST_APP_VERSION_CHECK", appVersion).apply();
    }

    public String getLastAppVersionCheck() {
        // Returns an empty string until a version has been stored.
        return sharedPref.getString("LAST_APP_VERSION_CHECK", "");
    }

    // 스킨 다운로드 여부
    public void setSkinDownload(boolean SKIN_DOWNLOAD) {
        sharedPref.edit().putBoolean("SKIN_DOWNLOAD", SKIN_DOWNLOAD).apply();
    }

    public boolean getSkinDownload() {
        return sharedPref.getBoolean("SKIN_DOWNLOAD", false);
    }

    // 현재 스킨 정보 idx
    public void setCurrentSkinIdx(int idx) {
        sharedPref.edit().putInt("CURRENT_SKIN_IDX", idx).apply();
    }

    public int getCurrentSkinIdx() {
        // Returns 100 when no skin index has ever been saved.
        return sharedPref.getInt("CURRENT_SKIN_IDX", 100);
    }

    // last connect BLE
    public void setLastDevice(String lastdevice) {
        sharedPref.edit().putString("LAST_DEVICE_UUID", lastdevice).apply();
    }

    public String getLastDevice() {
        // Returns null rather than an empty string when no device has been saved, so callers must
        // test for null.
        return sharedPref.getString("LAST_DEVICE_UUID", null);
    }


    // Place Info
    public void setPlaceInfo(String placeInfo) {
        sharedPref.edit().putString("PLACE_INFO", placeInfo).apply();
    }

    public String getPlaceInfo() {
        // Logs the stored value, then reads it a second time for the return.
        Log.d("공연장 정보", "" + sharedPref.getString("PLACE_INFO", null));
        return sharedPref.getString("PLACE_INFO", null);
    }

    // Place Info
    public void setPlaceResId(int placeResId) {
        sharedPref.edit().putInt("PLACE_NAME", placeResId).apply();
    }

    public int getPlaceResId() {
        // The log shows the PLACE_INFO string, but the value returned is the int that
        // setPlaceResId saved under PLACE_NAME, or 0 if none was saved.
        Log.d("공연장 정보", "" + sharedPref.getString("PLACE_INFO", null));
        return sharedPref.getInt("PLACE_NAME", 0);
    }

    // Seat File 버전 정보
    public void setSeatFileVersion(String InfoData) {
        sharedPref.edit().putString("INFO_JSON_VER", InfoData).apply();
    }

    public String getSeatFileVersion() {
        return sharedPref.getString("INFO_JSON_VER", "");
    }

    // App QRcode Use Flag
    public void setAppUseQRcode(int InfoData) {
        sharedPref.edit().putInt("INFO_TICKET_INPUT_MODE", InfoData).apply();
    }

    public int getAppUseQRcode() {
        // default  : 0
        return sharedPref.getInt("INFO_TICKET_INPUT_MODE", 0);
    }

    // 조도 센서
    public void setUseLightControl(int InfoData) {
        sharedPref.edit().putInt("INFO_HOME_LIGHT_MODE", InfoData).apply();
    }

    public int getUseLightControl() {
        // default  : 0
        return sharedPref.getInt("INFO_HOME_LIGHT_MODE", 0);
    }

    // In App Update 옵션 사용 유무
    public void setAppUseInAppUpdate(int InfoData) {
        sharedPref.edit().putInt("APP_USE_INAPP_UPDATE", InfoData).apply();
    }

    public int getAppUseInAppUpdate() {
        // default  : 0
        return sharedPref.getInt("APP_USE_INAPP_UPDATE", 0);
    }

    // App Firmware Init 옵션 사용 유무
    public void setAppUseFirmwareInit(int InfoData) {
        sharedPref.edit().putInt("APP_USE_FIRMWAREINIT", InfoData).apply();
    }

    public int getAppUseFirmwareInit() {
        // default  : 0
        return sharedPref.getInt("APP_USE_FIRMWAREINIT", 0);
    }

    // App Support Minimum Version Update
    public void setAppUseMinimumUpdate(int InfoData) {
        sharedPref.edit().putInt("APP_USE_MINIMUM_UPDATE", InfoData).apply();
    }

    public int getAppUseMinimumUpdate() {
        return sharedPref.getInt("APP_USE_MINIMUM_UPDATE", 0);
    }

    // 메인 스킨 버전 정보
    public void setMainSkinVersion(String InfoData) {
        sharedPref.edit().putString("INFO_MAIN_SKIN_VER", InfoData).apply();
    }

    public String getMainSkinVersion() {
        // The version getters in this class return "1.0" when nothing has been stored.
        return sharedPref.getString("INFO_MAIN_SKIN_VER", "1.0");
    }

    // 멤버스 스킨 버전 정보
    public void setMemberSkinVersion(String InfoData) {
        sharedPref.edit().putString("INFO_MEMBER_SKIN_VER", InfoData).apply();
    }

    public String getMemberSkinVersion() {
        return sharedPref.getString("INFO_MEMBER_SKIN_VER", "1.0");
    }

    // Firmware Check Server Version
    public void setFirmwareServerVersion(String InfoData) {
        sharedPref.edit().putString("FIRMWARE_SERVER_VER", InfoData).apply();
    }

    public String getFirmwareServerVersion() {
        return sharedPref.getString("FIRMWARE_SERVER_VER", "1.0");
    }


    // 유투브 URL
    public void setYoutubeUrl(String InfoData) {
        sharedPref.edit().putString("INFO_YOUTUBE_URL", InfoData).apply();
    }

    public String getYoutubeUrl() {
        // This built-in default is returned until setYoutubeUrl stores a value.
        return sharedPref.getString("INFO_YOUTUBE_URL", "https://youtu.be/6eEZ7DJMzuk");
    }

    // 구글스토어 URL
    public void setGoogleStoreUrl(String InfoData) {
        sharedPref.edit().putString("INFO_GOOGLE_STORE_URL", InfoData).apply();
    }

    public String getGoogleStoreUrl() {
        // This built-in store page is returned until setGoogleStoreUrl stores another.
        return sharedPref.getString("INFO_GOOGLE_STORE_URL", "https://play.google.com/store/apps/details?id=com.xlab.monstax");
    }

    // 포스터 사용 여부
    public void setAppUsePoster(int InfoData) {
        sharedPref.edit().putInt("APP_USE_POSTER", InfoData).apply();
    }

    // 포스터 사용 체크 유무 로컬에서 확인
    public int getAppUsePoster() {
        return sharedPref.getInt("APP_USE_POSTER", 0);
    }

    // 개인정보 취급 방침
    public void setPrivacyUrl(String InfoData) {
        sharedPref.edit().putString("SERVER_PRIVACY_URL", InfoData).apply();
    }

    public String getPrivacyUrl() {
        // Returns an empty string until the server supplies a URL; the permission guide and open
        // source list URLs below behave the same way.
        return sharedPref.getString("SERVER_PRIVACY_URL", "");
    }

    // 권한 읽어주기
    // 사용자가 동의를 했는가 체크 해야 함.
    public void setAgreeLocalPermissionGuide(int InfoData) {
        sharedPref.edit().putInt("AGREE_LOCAL_PERMISSION_GUIDE", InfoData).apply();
    }

    public int getAgreeLocalPermissionGuide() {
        // Returns 0 until an agreement value has been recorded.
        return sharedPref.getInt("AGREE_LOCAL_PERMISSION_GUIDE", 0);
    }

    // 서버에서 전달 받는 권한에 대한 버전
    public void setServerPermissionGuideVersion(String InfoData) {
        sharedPref.edit().putString("SERVER_PERMISSION_GUIDE_VERSION", InfoData).apply();
    }

    public String getServerPermissionGuideVersion() {
        return sharedPref.getString("SERVER_PERMISSION_GUIDE_VERSION", "1.0");
    }

    // 서버에서 전달 받는 권한에 설명 URL
    public void setPermissionGuideUrl(String InfoData) {
        sharedPref.edit().putString("SERVER_PERMISSION_GUIDE_URL", InfoData).apply();
    }

    public String getPermissionGuideUrl() {
        return sharedPref.getString("SERVER_PERMISSION_GUIDE_URL", "");
    }

    // 서버에서 전달 받는 오픈소스 URL 저장
    public void setOpenSourceListUrl(String InfoData) {
        sharedPref.edit().putString("SERVER_OPEN_SOURCE_LIST_URL", InfoData).apply();
    }

    public String getOpenSourceListUrl() {
        return sharedPref.getString("SERVER_OPEN_SOURCE_LIST_URL", "");
    }

    //  사용자가 동의를 하고 저장된 버전 ( "1.0" 은 Default 값 )
    public void setLocalPermissionGuideVersion(String InfoData) {
        sharedPref.edit().putString("LOCAL_PERMISSION_GUIDE_VERSION", InfoData).apply();
    }

    public String getLocalPermissionGuideVersion() {
        // Its "1.0" default matches the default of getServerPermissionGuideVersion, so the two
        // read as equal before either one is saved.
        return sharedPref.getString("LOCAL_PERMISSION_GUIDE_VERSION", "1.0");
    }


    // 포스터 OTA 버전 체크
    public void setPosterServerVersion(String InfoData) {
        sharedPref.edit().putString("APP_POSTER_SERVER_VER", InfoData).apply();
    }

    // 포스터 Local 버전 체크
    public void setPosterLocalVersion(String InfoData) {
        sharedPref.edit().putString("APP_POSTER_LOCAL_VER", InfoData).apply();
    }

    // Server Poster Version
    public String getPosterServerVersion() {
        return sharedPref.getString("APP_POSTER_SERVER_VER", "1.0");
    }

    // Local Poster Version
    public String getPosterLocalVersion() {
        // Both poster versions default to "1.0", so with nothing saved they read as equal.
        return sharedPref.getString("APP_POSTER_LOCAL_VER", "1.0");
    }

    // PIN1 정보
    public void setPin1(int InfoData) {
        sharedPref.edit().putInt("INFO_PIN1", InfoData).apply();
    }

    public int getPin1() {
        return sharedPref.getInt("INFO_PIN1", 0);
    }

    // PIN2 정보
    public void setPin2(int InfoData) {
        sharedPref.edit().putInt("INFO_PIN2", InfoData).apply();
    }

    public int getPin2() {
        return sharedPref.getInt("INFO_PIN2", 0);
    }

    // concert ID
    public void setConcertID(String concertID) {
        // The concert ID is stored under the key CONCERT_JSON_VER.
        sharedPref.edit().putString("CONCERT_JSON_VER", concertID).apply();
    }

    public String getConcertID() {
        return sharedPref.getString("CONCERT_JSON_VER", "");
    }

    // concert 선택한 섹션 레벨
    public void setConcertSectionLevel(String levelData) {
        sharedPref.edit().putString("CONCERT_SECTION_LEVEL", levelData).apply();
    }

    public String getConcertSectionLevel() {
        return sharedPref.getString("CONCERT_SECTION_LEVEL", "");
    }


    // concert name
    public void setConcertName(String concertName) {
        sharedPref.edit().putString("CONCERT_NAME", concertName).apply();
    }

    public String getConcertName() {
        return sharedPref.getString("CONCERT_NAME", "");
    }

    // concert date
    public void setConcertDate(String concertDate) {
        sharedPref.edit().putString("CONCERT_DATE", concertDate).apply();
    }

    public String getConcertDate() {
        // Returns an empty string when no concert is stored, and isTicketDateExpired treats that
        // as not expired.
        return sharedPref.getString("CONCERT_DATE", "");
    }

    // concert date index
    public void setConcertDateIndex(int concertDateIndex) {
        sharedPref.edit().putInt("CONCERT_DATE_INDEX", concertDateIndex).apply();
    }

    public int getConcertDateIndex() {
        return sharedPref.getInt("CONCERT_DATE_INDEX", 0);
    }

    // concert type
    public void setConcertType(String concertType) {
        sharedPref.edit().putString("CONCERT_TYPE", concertType).apply();
    }

    public String getConcertType() {
        return sharedPref.getString("CONCERT_TYPE", "");
    }

    // section type
    public void setConcertSectionType(String sectionType) {
        sharedPref.edit().putString("CONCERT_SECTION_TYPE", sectionType).apply();
    }

    public String getConcertSectionType() {
        return sharedPref.getString("CONCERT_SECTION_TYPE", "");
    }

    // concert zone
    public void setConcertZone(String concertZone) {
        sharedPref.edit().putString("CONCERT_ZONE", concertZone).apply();
    }

    public String getConcertZone() {
        return sharedPref.getString("CONCERT_ZONE", "");
    }

    // concert zone index
    public void setConcertZoneIndex(int concertZoneIndex) {
        sharedPref.edit().putInt("CONCERT_ZONE_INDEX", concertZoneIndex).apply();
    }

    public int getConcertZoneIndex() {
        return sharedPref.getInt("CONCERT_ZONE_INDEX", 0);
    }

    // concert row
    public void setConcertRow(String concertRow) {
        sharedPref.edit().putString("CONCERT_ROW", concertRow).apply();
    }

    public String getConcertRow() {
        return sharedPref.getString("CONCERT_ROW", "");
    }

    // concert row index
    public void setConcertRowIndex(int concertRowIndex) {
        sharedPref.edit().putInt("CONCERT_ROW_INDEX", concertRowIndex).apply();
    }

    public int getConcertRowIndex() {
        return sharedPref.getInt("CONCERT_ROW_INDEX", 0);
    }

    // concert seat
    public void setConcertSeat(String concertSeat) {
        sharedPref.edit().putString("CONCERT_SEAT", concertSeat).apply();
    }

    public String getConcertSeat() {
        return sharedPref.getString("CONCERT_SEAT", "");
    }

    // concert seat index
    public void setConcertSeatIndex(int concertSeatIndex) {
        sharedPref.edit().putInt("CONCERT_SEAT_INDEX", concertSeatIndex).apply();
    }

    public int getConcertSeatIndex() {
        return sharedPref.getInt("CONCERT_SEAT_INDEX", 0);
    }

    // concert concert control 효과 정보
    public void setConcertControlData(String concertControlData) {
        sharedPref.edit().putString("CONCERT_CONTROLDATA", concertControlData).apply();
    }

    public String getConcertControlData() {
        return sharedPref.getString("CONCERT_CONTROLDATA", "");
    }

    // select stadiumname
    public void setSelectConcertStadiumName(String selectConcertStadiumName) {
        sharedPref.edit().putString("CONCERT_STADIUM_NAME", selectConcertStadiumName).apply();
    }

    public String getSelectConcertStadiumName() {
        return sharedPref.getString("CONCERT_STADIUM_NAME", "");
    }

    // select stadium server address
    public void setSelectConcertStadiumServerAddr(String selectConcertStadiumServerAddr) {
        sharedPref.edit().putString("CONCERT_STADIUM_SERVERADDR", selectConcertStadiumServerAddr).apply();
    }

    public String getSelectConcertStadiumServerAddr() {
        return sharedPref.getString("CONCERT_STADIUM_SERVERADDR", "");
    }


    /**
     * Null input writes nothing. Otherwise ten fields are saved one key at a time, and the concert
     * type, section type, section level and stadium keys keep their old values.
     */
    public void setConcertAllData(StadiumActivity.ConcertAllData concertAllData) {
        if(concertAllData != null){
            setConcertName(concertAllData.getName());
            setConcertDate(concertAllData.getDate());
            setConcertDateIndex(concertAllData.getDateIndex());

            setConcertZone(concertAllData.getZone());
            setConcertZoneIndex(concertAllData.getZoneIndex());

            setConcertRow(concertAllData.getRow());
            setConcertRowIndex(concertAllData.getRowIndex());

            setConcertSeat(concertAllData.getSeat());
            setConcertSeatIndex(concertAllData.getSeatIndex());

            setConcertControlData(concertAllData.getControlData());
        }
    }

    /**
     * Returns a new object even when nothing has been saved; its strings are then empty and its
     * indexes 0. It reads the same ten keys that setConcertAllData writes, so an object that is
     * saved and read back comes out with the same fields.
     */
    public StadiumActivity.ConcertAllData getConcertAllData() {
        StadiumActivity.ConcertAllData temp = new StadiumActivity.ConcertAllData();

        temp.setName(getConcertName());
        temp.setDate(getConcertDate());
        temp.setDateIndex(getConcertDateIndex());
        temp.setZone(getConcertZone());
        temp.setZoneIndex(getConcertZoneIndex());
        temp.setRow(getConcertRow());
        temp.setRowIndex(getConcertRowIndex());
        temp.setSeat(getConcertSeat());
        temp.setSeatIndex(getConcertSeatIndex());
        temp.setControlData(getConcertControlData());

        return temp;
    }

    /**
     * Keeps the object by reference in this instance only. Nothing is persisted, and another
     * GeneralHelper instance will not see it.
     */
    public void putExtraConcertAllData(StadiumActivity.ConcertAllData concertAllData) {
        mConcertAllDataTemp = concertAllData;
    }

    public StadiumActivity.ConcertAllData getConcertAllDataExtra(){
        return mConcertAllDataTemp;
    }

    /**
     * The dialog cannot be cancelled, so the back key and taps outside it do not close it. The
     * single OK button has an empty handler, and tapping it only dismisses the dialog.
     */
    public void showAlertView(String title, String message, Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }
    /**
     * Returns true only if the first 31 comma-separated fields all parse to 0; fields after index
     * 30 are ignored. The && chain stops at the first non-zero field, so "0,7,…" returns false
     * after two parses. When every earlier field is 0, a string with fewer than 31 fields throws
     * ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException.
     */
    public boolean isControlDataZero(String controlData){
        String[] temp = controlData.split(",");
        if (Integer.parseInt(temp[0]) == 0
                && Integer.parseInt(temp[1]) == 0
                && Integer.parseInt(temp[2]) == 0
                && Integer.parseInt(temp[3]) == 0
                && Integer.parseInt(temp[4]) == 0
                && Integer.parseInt(temp[5]) == 0
                && Integer.parseInt(temp[6]) == 0
                && Integer.parseInt(temp[7]) == 0
                && Integer.parseInt(temp[8]) == 0
                && Integer.parseInt(temp[9]) == 0
                && Integer.parseInt(temp[10]) == 0
                && Integer.parseInt(temp[11]) == 0
                && Integer.parseInt(temp[12]) == 0
                && Integer.parseInt(temp[13]) == 0
                && Integer.parseInt(temp[14]) == 0
                && Integer.parseInt(temp[15]) == 0
                && Integer.parseInt(temp[16]) == 0
                && Integer.parseInt(temp[17]) == 0
                && Integer.parseInt(temp[18]) == 0
                && Integer.parseInt(temp[19]) == 0
                && Integer.parseInt(temp[20]) == 0
                && Integer.parseInt(temp[21]) == 0
                && Integer.parseInt(temp[22]) == 0
                && Integer.parseInt(temp[23]) == 0
                && Integer.parseInt(temp[24]) == 0
                && Integer.parseInt(temp[25]) == 0
                && Integer.parseInt(temp[26]) == 0
                && Integer.parseInt(temp[27]) == 0
                && Integer.parseInt(temp[28]) == 0
                && Integer.parseInt(temp[29]) == 0
                && Integer.parseInt(temp[30]) == 0){
            return true;
        }else{
            return false;
        }

    }

    // API Level 에 따른 소스를 다르게 적용해야 함.
    public int hasLocationPermissions(Context context) {
        // Returns DENIED as soon as one required permission is missing, and GRANTED otherwise.
        // Android 10 (Q) and later need both coarse and fine location, Android 12 (S) and later
        // also need Bluetooth scan and connect, and older versions need only coarse location.
        int result = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                return PackageManager.PERMISSION_DENIED;
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                return PackageManager.PERMISSION_DENIED;
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_DENIED) {
                    return PackageManager.PERMISSION_DENIED;
                }  else if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED) {
                    return PackageManager.PERMISSION_DENIED;
                }
            }
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                return PackageManager.PERMISSION_DENIED;
            }
        }
        return result;
    }

    /**
     * Returns only the language code of the default locale, such as "ko" or "en", without the
     * country part.
     */
    public String getLanguage() {
        // 언어정보
        return Locale.getDefault().getLanguage();
    }

    /**
     * Maps a raw reading to a percent in steps of 10, using bands of uneven width. Below 7 gives 0
     * and 7 or 8 gives 10. 15 falls in the 14 to 16 band and gives 50, 13 alone gives 40, and 22
     * or more gives 100.
     */
    public int getPercentValue(int percentValues) {
        int percent = -1;
        if (percentValues < 7) {
            return 0;
        } else if (percentValues >= 7 && percentValues < 9) {
            return 10;
        } else if (percentValues >= 9 && percentValues < 11) {
            return 20;
        } else if (percentValues >= 11 && percentValues < 13) {
            return 30;
        } else if (percentValues >= 13 && percentValues < 14) {
            return 40;
        } else if (percentValues >= 14 && percentValues < 17) {
            return 50;
        } else if (percentValues >= 17 && percentValues < 18) {
            return 60;
        } else if (percentValues >= 18 && percentValues < 19) {
            return 70;
        } else if (percentValues >= 19 && percentValues < 20) {
            return 80;
        } else if (percentValues >= 20 && percentValues < 22) {
            return 90;
        } else if (percentValues >= 22) {
            return 100;
        }
        return percent;
    }
}
