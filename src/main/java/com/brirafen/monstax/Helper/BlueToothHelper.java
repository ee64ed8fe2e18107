/*
 * Bluetooth utilities behind a lazily created shared instance. It checks whether the default
 * adapter exists and is on, pairs and unpairs devices by invoking createBond and removeBond
 * through reflection, and removes bonds whose device names match names registered with
 * addSearchName, which must be called first for removeBonding to find anything. parseUUIDs and
 * uuidsFromAdvert both walk the length-type-data fields of raw BLE advertising bytes, returning
 * 16-bit UUIDs expanded onto the Bluetooth base UUID and 128-bit UUIDs read little-endian.
 */
package com.brirafen.monstax.Helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BlueToothHelper {

    private static BlueToothHelper ourInstance;

    public ArrayList<String> searchNames = new ArrayList<>();

    public static BlueToothHelper getInstance() {
        if ( ourInstance == null ){
            ourInstance = new BlueToothHelper();
        }
        return ourInstance;
    }

    public void addSearchName( String name ){
        // Skips duplicates, so each name is kept once.
        if ( !searchNames.contains(name) ){
            searchNames.add( name );
        }
    }

    // 블루투스 사용가능 여부 반환
    public boolean canUseBluetooth(){
        BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
        if ( bta == null ){
            return false;
        }
        if ( bta.isEnabled() ){
            return true;
        }
        return false;
    }


    // 페어링 초기화
    public void removeBonding(){
        // Any exception is printed and swallowed; the caller cannot tell how many bonds were
        // removed.
        try {
            BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
            if ( bta != null ) {
                //페어링된 장치들 확인(연결가능한 장치들을 말한다.ex 스마트폰,블루투스이어셋 ,만보기 등등)
                Set<BluetoothDevice> pairedDevices = bta.getBondedDevices();
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        for( int i = 0; i< searchNames.size(); i++  ){
                            // Names compare ignoring case, and a device with a null name never
                            // matches.
                            if (searchNames.get(i).equalsIgnoreCase(device.getName())) {
                                unpairDevice(device);
                            }
                        }
                    }
                }
            }
        }catch ( Exception e ){
            e.printStackTrace();
        }
    }

    public void pairDevice(BluetoothDevice device) {
        try {
            // Looked up by name at run time; a missing method or a failed call is only printed.
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unpairDevice(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<UUID> parseUUIDs(final byte[] advertisedData ) {
        List<UUID> uuids = new ArrayList<UUID>();
        int offset = 0;

        // Each field is a length byte, counting the type byte and data, then the type byte, then
        // the data.
        while (offset < (advertisedData.length - 2)) {

            int len = advertisedData[offset++] & 0xFF;

            if (len == 0){
                break;
            }
            // A length running past the buffer stops parsing and keeps the UUIDs found so far.
            if (len > advertisedData.length - offset){
                break;
            }
            // Read as a signed byte, so types above 0x7F go negative and fall to the default skip.
            int type = advertisedData[offset++];
            switch (type) {
                case 0x02: // UUID의 부분 16비트 항목
                case 0x03:
                    // 16비트 UUID
                    while (len > 1 && offset + 1 < advertisedData.length) {
                        // Two bytes per UUID, low byte first: 0x0F then 0x18 give 0x180F, placed
                        // in the Bluetooth base UUID.
                        int uuid16 = advertisedData[offset++] & 0xFF;
                        uuid16 += (advertisedData[offset++] & 0xFF) << 8;
                        len -= 2;
                        uuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16)));
                    }
                    break;
                case 0x06:// UUID의 128 비트 항목
                case 0x07:

                    // 여기에서 최고와 최하위가 바뀌어야합니다.
                    while (len >= 16) {
                        // Each pass advances 16 bytes in all, one at the wrap and 15 in finally; a
                        // short field's IndexOutOfBoundsException is ignored and the skip still
                        // happens.
                        try {
                            // 이렇게하면 LEAST_SIGNIFICANT 및 MOST_SIGNIFICANT가 스왑됩니다.
                            ByteBuffer buffer = ByteBuffer.wrap(advertisedData, offset++, 16).order(ByteOrder.LITTLE_ENDIAN);
                            long mostSignificantBit = buffer.getLong();
                            long leastSignificantBit = buffer.getLong();
                            uuids.add(new UUID(leastSignificantBit,mostSignificantBit));


                        } catch (IndexOutOfBoundsException e) {
                        } finally {
                            // 작업이 완료되었으므로 16바이트 UUID에 대해 16을 뺍니다.
                            len -= 16;
                            // 16 바이트를 건너 뛰기 위해 오프셋을 16으로 늘립니다.
                            offset += 15;
                        }
                    }

                    break;

                // len counted the type byte, already consumed, so len - 1 data bytes are skipped.
                default:
                    // 다른 항목은 길이만큼 건너뜁니다.
                    offset += (len - 1);
                    break;

            }
        }
        return uuids;
    }

    public List<UUID> uuidsFromAdvert(byte[] advData) {

        List<UUID> uuids = new ArrayList<>();
        int index = 0;

        while (index < (advData.length - 1))
        {
            // 길이
            int fieldLength = advData[index + 0] & 0xFF;
            if (fieldLength == 0) break;
            // Unlike parseUUIDs, a field running past the buffer discards everything found and
            // returns an empty list.
            if (fieldLength > (advData.length - index - 1)) { uuids.clear(); return uuids; }

            int fieldName = advData[index + 1];

            // AD Data(UUID) 정의
            // 16bit UUID 는 0x02, 0x03 에 저장
            // 128bit UUID 는 0x06, 0x07 에 저장

            switch (fieldName)
            {
                case 0x02: //Partial list of 16-bit UUIDs
                case 0x03: //Complete list of 16-bit UUIDs
                    // i counts bytes left including the type byte: for fieldLength 5, p is index+2
                    // then index+4, and i=1 ends the loop.
                    for (int i = fieldLength; i > 1; i -= 2)
                    {
                        int p = index + 2 + fieldLength - i; // this entry's first byte
                        if (p + 1 >= advData.length) break;
                        UUID uuid = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb",
                                (advData[p + 1] & 0xFF) << 8 | (advData[p] & 0xFF)));

                        uuids.add(uuid);
                    }
                    break;
                case 0x06: //Partial list of 128-bit UUIDs
                case 0x07: //Complete list of 128-bit UUIDs
                    // fieldLength 17 (type plus one UUID) gives one pass with p at index+2; 33
                    // gives two.
                    for (int i = fieldLength; i > 15; i -= 16)
                    {
                        int p = index + 2 + fieldLength - i; // this entry's first byte
                        if (p + 15 >= advData.length) break;
                        // Advertised little-endian: the first 8 bytes are the low half.
                        ByteBuffer le = ByteBuffer.wrap(advData, p, 16).order(ByteOrder.LITTLE_ENDIAN);
                        long low = le.getLong();
                        UUID uuid = new UUID(le.getLong(), low);
                        uuids.add(uuid);
                    }
                    break;
                default:
                    break;

            }

            // Skips the length byte plus fieldLength bytes, landing on the next field's length
            // byte.
            index += fieldLength + 1;

        }
        return uuids;
    }




}
