/*
 * Builds a device identity (guid, mac, imei) once per process and keeps it in a one-line JSON
 * file. It reads .mainiconfig from the app's files directory first, then falls back to the copy on
 * external storage. Stored ids are reused when a guid is present and either the mac or the imei is
 * valid. Otherwise the current device values are read, any invalid current value is replaced by a
 * valid stored one, and the guid is recomputed from the mac and imei. Results are written back
 * only to the internal file, and only when they are valid.
 */
package com.cyvolio.athundersdk.net;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.cyvolio.athundersdk.util.DeviceInfo;
import com.cyvolio.athundersdk.util.Md5Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DeviceIdentity {
    /**
     * volatile makes double-checked locking publish a fully built instance to other threads.
     */
    public static volatile DeviceIdentity instance;

    public static DeviceIdentity getInstance(Context context) {
        // Only the first call's context is used, and later contexts are ignored once the instance
        // exists.
        if (instance == null)
            synchronized (DeviceIdentity.class) {
                if (instance == null)
                    instance = new DeviceIdentity(context);
            }
        return instance;
    }

    private DeviceIdentity() {
    }

    private DeviceIdentity(Context context) {
        DeviceIds ids = new DeviceIds();

        // With no context nothing is read or written, and all validity flags stay false because
        // the placeholders count as invalid.
        if (context == null) {
            ids.mac = "99:99:99:99:99:99";
            ids.imei = "999999999999999";
            ids.guid = IdHelper.computeGuid(ids.mac, ids.imei);
        } else {
            String path = context.getFilesDir().getAbsolutePath();
            if (!path.endsWith("/")) {
                path += "/";
            }
            boolean needWriteIds = false;
            File configFile = new File(path, ".mainiconfig");
            Map<String, String> data = IdHelper.readIds(configFile);
            // readIds returns an empty map when the file is missing, unreadable or has none of the
            // keys. needWriteIds makes ids found in the external copy get copied into the internal
            // file.
            if (data.isEmpty()) {
                // Fall back to the copy on external storage
                data = IdHelper.readIds(IdHelper.getConfigFile());
                needWriteIds = true;
            }
            DeviceIds existIds = new DeviceIds();
            // Without a guid every existIds field stays null or false. With a guid, mac and imei
            // may still be null, which makes them invalid.
            if (data.containsKey("guid")) {
                existIds.guid = data.get("guid");
                existIds.mac = data.get("mac");
                existIds.imei = data.get("imei");
                existIds.macValid = IdHelper.isValidMac(existIds.mac);
                existIds.imeiValid = IdHelper.isValidImei(existIds.imei);
                existIds.valid = existIds.macValid || existIds.imeiValid;
            }

            // The stored guid is trusted as it is and is not recomputed from the stored mac and
            // imei.
            if (!(TextUtils.isEmpty(existIds.guid))&&existIds.valid) {

                if (existIds.valid && needWriteIds) {
                    data.put("guid", existIds.guid);
                    data.put("mac", existIds.mac);
                    data.put("imei", existIds.imei);
                    IdHelper.writeIds(data, configFile);
                }
                ids = existIds;
            } else {
                DeviceIds newIds = new DeviceIds();
                boolean changed = false;
                String deviceId = DeviceInfo.getDeviceId(context);
                String macAddress = DeviceInfo.getMacAddress(context);
                // Validity is judged before the placeholders are substituted, so an empty value
                // counts as invalid while its placeholder still feeds the hash.
                boolean macValid = IdHelper.isValidMac(macAddress);
                boolean deviceIdValid = IdHelper.isValidImei(deviceId);
                if (TextUtils.isEmpty(macAddress)) {
                    macAddress = "99:99:99:99:99:99";
                }
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = "999999999999999";
                }
                newIds.mac = macAddress;
                newIds.imei = deviceId;
                newIds.guid = IdHelper.computeGuid(macAddress, deviceId);
                newIds.macValid = macValid;
                newIds.imeiValid = deviceIdValid;
                newIds.valid = macValid || deviceIdValid;
                // Reuse stored values where the current ones are unusable
                if (!newIds.macValid && existIds.macValid) {
                    changed = true;
                    newIds.mac = existIds.mac;
                }
                if (!newIds.imeiValid && existIds.imeiValid) {
                    changed = true;
                    newIds.imei = existIds.imei;
                }
                if (changed) {
                    newIds.macValid = IdHelper.isValidMac(newIds.mac);
                    newIds.imeiValid = IdHelper.isValidImei(newIds.imei);
                    newIds.guid = IdHelper.computeGuid(newIds.mac, newIds.imei);
                    newIds.valid = newIds.macValid || newIds.imeiValid;
                }
                // Invalid ids are not persisted, so the next process tries again to obtain real
                // values.
                if (newIds.valid) {
                    data.put("guid", newIds.guid);
                    data.put("mac", newIds.mac);
                    data.put("imei", newIds.imei);
                    IdHelper.writeIds(data, configFile);
                }
                ids = newIds;
            }
        }
        this.ids = ids;
    }

    public DeviceIds ids;

    private static final class IdHelper {
        static boolean isValidImei(String paramString) {
            // Empty values and the placeholder are rejected, with case ignored in the comparison.
            return (!TextUtils.isEmpty(paramString)) && (!"999999999999999".equalsIgnoreCase(paramString));
        }

        static boolean isValidMac(String paramString) {
            return (!TextUtils.isEmpty(paramString)) && (!"02:00:00:00:00:00".equalsIgnoreCase(paramString)) && (!"99:99:99:99:99:99".equalsIgnoreCase(paramString));
        }

        static String computeGuid(String macAddress, String deviceId) {
            if (!TextUtils.isEmpty(macAddress)) {
                // Separators are stripped and case is kept; for example "AA:bb:CC:00:11:22"
                // becomes "AAbbCC001122". The placeholder mac becomes "999999999999", which gives
                // the input "999999999999_999999999999999".
                macAddress = macAddress.replaceAll("[^0-9a-fA-F]+", "");
            }
            String guid = (TextUtils.isEmpty(macAddress) ? "99:99:99:99:99:99" : macAddress) + "_" + (TextUtils.isEmpty(deviceId) ? "999999999999999" : deviceId);
            return Md5Util.md5Hex(guid.getBytes());
        }

        static File getConfigFile(){
            try{
                // This can return null, and readIds accepts a null file and returns an empty map.
                File sdCardDir = Environment.getExternalStorageDirectory();
                if(sdCardDir !=null){
                    return new File(sdCardDir, ".mainiconfig");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
          return null;
        }

        public static Map<String, String> readIds(File file) {
            Map<String, String> ids = new HashMap<String, String>();

            BufferedReader reader = null;
            try {
                if ((file != null) && (file.exists())) {
                    reader = new BufferedReader(new FileReader(file));
                    // Only the first line is parsed, which matches the single-line JSON that
                    // writeIds produces.
                    String json = reader.readLine();
                    if (json != null) {
                        JSONObject obj = new JSONObject(json);
                        if (obj.has("guid")) ids.put("guid", obj.getString("guid"));
                        if (obj.has("mac")) ids.put("mac", obj.getString("mac"));
                        if (obj.has("imei")) ids.put("imei", obj.getString("imei"));
                    }
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                if(reader != null){
                    try {
                        reader.close();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            return ids;
        }

        static boolean writeIds(Map<String, String> map, File paramFile) {
            boolean result = false;
            // An empty or null map writes nothing and returns false.
            if ((map != null) && (!map.isEmpty())) {
                try {

                    if (!paramFile.exists()) {
                        paramFile.createNewFile();
                    }
                    if (paramFile.exists()) {
                        // append is false, so each write replaces the whole file.
                        BufferedWriter writer = new BufferedWriter(new FileWriter(paramFile, false));
                        try {
                            JSONObject obj = new JSONObject();
                            Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();

                            while (iter.hasNext()) {
                                Map.Entry<String, String> entry = iter.next();
                                obj.put(entry.getKey(),entry.getValue());
                            }
                            writer.write(obj.toString());
                            writer.flush();
                            writer.close();
                            result = true;
                        } finally {
                            writer.close();
                        }
                    }
                } catch (Exception localException) {
                    localException.printStackTrace();
                }
            }
            return result;
        }
    }

    public static final class DeviceIds {
        /**
         * Only guid is public; the other fields are visible only inside this package.
         */
        public String guid;
        String mac;
        String imei;
        boolean macValid;
        boolean imeiValid;
        boolean valid;

        private DeviceIds() {
        }
    }
}
