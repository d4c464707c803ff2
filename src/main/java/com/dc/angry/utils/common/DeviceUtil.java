/*
 * Collects device identity values (a device ID with its source type, Android ID, IMEI, MAC
 * address, a generated UUID, an emulator flag, a game region) and caches each one in memory and in
 * preferences. It also keeps login details in an encrypted longe9.json file in the app's private
 * data directory. Most getters look first in mCacheMap, then in PreferManager, and only then at a
 * system or generated source. The longe9.json round trip is readInfoFromLong9Json (decrypt, or
 * default JSON), cacheLoginInfoToLong9Json (merge three fields) and cacheInfo2Longe9Json (encrypt
 * and overwrite). setChineseMainland decides how random IDs are made and which ID tags the main
 * thread's name.
 */
package com.dc.angry.utils.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.other.RandomUID;
import com.dc.angry.utils.sp.PreferManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 设备相关的工具类
 */
public class DeviceUtil {

    /**
     * Static initializers run in textual order, so sIsChineseMainland still holds its default
     * false when this runs, and the value comes from UUID.randomUUID().
     */
    public static final String appUUId = getRandomId();
    private static final Map<String, Object> mCacheMap = new HashMap<>();
    /**
     * When true, getDeviceId computes a missing ID with OldSDKDeviceIdUtil instead of the
     * IMEI/Android ID/MAC/UUID chain; it only matters before an ID has been stored.
     */
    private static boolean sReadDeviceIdFromOldSdkLogic = false;
    /**
     * Set on the first Android ID lookup and never cleared, so the system setting is queried at
     * most once per process; later calls with nothing cached return "".
     */
    private static final AtomicBoolean isGetAndroidId = new AtomicBoolean();

    /**
     * Set once the asynchronous emulator check has been scheduled.
     */
    static boolean asyncGetEmulator = false;

    /**
     * Throwing here blocks instantiation even through reflection; every member is static.
     */
    private DeviceUtil() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Writes the same default keys as the missing-file branch of readInfoFromLong9Json, so a fresh
     * or unparsable file starts from the same shape.
     */
    private static void addDefaultData2Longe9(JSONObject result) {
        result.put("isAppActive", 0); // not active
        result.put("isAllAccount", 0); // have not any accounts
        result.put("loginPlatform", "radical");
        result.put("isSocialLogin", 0); // 是否为社交登录
        result.put("order", new JSONObject()); //订单信息
        result.put("servers", new JSONObject()); //服务器信息
        result.put("accounts", new JSONObject()); //账号信息
    }

    /**
     * 缓存设备信息
     */
    private static void cacheDeviceId(String deviceId, String deviceIdType) {
        // Marks the ID as not from cache and also mirrors it into the separate "DCDeviceId"
        // SharedPreferences file.
        cacheDeviceId(deviceId, deviceIdType, false);
        cacheInfo2DcDeviceIdSp(deviceId, deviceIdType);
    }

    /**
     * 缓存设备信息
     */
    public static void cacheDeviceId(String deviceId, String deviceIdType, boolean isFromCache) {
        // The three values go to both the device preference store and mCacheMap, so later
        // getDeviceId, getDeviceIdType and isDeviceIdFromCache calls return them without
        // recomputing.
        PreferManager.useDevice().set("DCDeviceId", deviceId);
        PreferManager.useDevice().set("DCDeviceIdType", deviceIdType);
        PreferManager.useDevice().set("DCDeviceIdFromCache", isFromCache);

        mCacheMap.put("DCDeviceId", deviceId);
        mCacheMap.put("DCDeviceIdType", deviceIdType);
        mCacheMap.put("DCDeviceIdFromCache", isFromCache);
    }

    /**
     * A separate preferences file with its own key names (deviceId, deviceType); apply() writes to
     * disk asynchronously.
     */
    private static void cacheInfo2DcDeviceIdSp(String deviceId, String deviceIdType) {
        SharedPreferences sp = Utils.getApp().getSharedPreferences("DCDeviceId", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("deviceId", deviceId);
        editor.putString("deviceType", deviceIdType);
        editor.apply();
    }

    /**
     * @param json json to encrypt and store in longe9.json
     */
    public static void cacheInfo2Longe9Json(String json) {
        // The file lives at <dataDir>/app_data/longe9.json; readInfoFromLong9Json reads the same
        // path.
        File infoFile = new File(Utils.getApp().getApplicationInfo().dataDir + File.separator + "app_data", "longe9.json");
        try {
            // Creates the app_data directory and an empty file on first use; the rebuilt File
            // points to the same location.
            if (!infoFile.exists()) {
                File dirs = new File(Utils.getApp().getApplicationInfo().dataDir + File.separator + "app_data");
                dirs.mkdirs();
                infoFile = new File(Utils.getApp().getApplicationInfo().dataDir + File.separator + "app_data" + File.separator + "longe9.json");
                infoFile.createNewFile();
            }
            // FileOutputStream without append truncates, so each call replaces the whole file;
            // try-with-resources closes the stream even if the write fails.
            try (FileOutputStream fos = new FileOutputStream(infoFile)) {
                // If encryption fails, encryptJson returns "", and the file is left empty.
                String secJson = encryptJson(json);
                byte[] buffer = secJson.getBytes("UTF-8");
                fos.write(buffer);
            }
        } catch (IOException e) {
            // IO errors are only printed; the caller gets no signal that nothing was saved.
            e.printStackTrace();
        }
    }

    /**
     * Read-modify-write: other keys already in the file are kept, and only these three are
     * overwritten.
     */
    public static void cacheLoginInfoToLong9Json(String thirdUid, String loginPlatform, int isSocialLogin) {
        String json = readInfoFromLong9Json();
        JSONObject jsonObject = null;
        // An empty string comes back when the file exists but cannot be decrypted, so the defaults
        // are rebuilt.
        if (TextUtils.isEmpty(json)) {
            jsonObject = new JSONObject();
            addDefaultData2Longe9(jsonObject);
        } else {
            try {
                jsonObject = JSONObject.parseObject(json);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Covers both a parse exception and a parse that yields null.
            if (jsonObject == null) {
                jsonObject = new JSONObject();
                addDefaultData2Longe9(jsonObject);
            }
        }
        jsonObject.put("thirdUid", thirdUid);
        jsonObject.put("loginPlatform", loginPlatform);
        jsonObject.put("isSocialLogin", isSocialLogin);
        cacheInfo2Longe9Json(jsonObject.toJSONString());
    }

    /**
     * 对longe9.json进行AES/CBC/PKCS5Padding解密
     */
    public static String decryptJson(String encryptStr) {
        // Base64-decodes, then decrypts with the same fixed key and IV as encryptJson; any
        // failure, including bad Base64 or padding, yields "".
        try {
            byte[] bytes = Base64.decode(encryptStr, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec key = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");
            String iv = "kXwL7X2+fgM=wuMd";
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
            byte[] result = cipher.doFinal(bytes);
            return new String(result, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 对longe9.json进行AES/CBC/PKCS5Padding加密
     */
    public static String encryptJson(String encryptStr) {
        try {
            // Encrypts the platform-charset bytes and Base64-encodes them with DEFAULT flags,
            // which inserts line breaks; decryptJson's decode accepts them. Returns "" on failure.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec key = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");
            String iv = "kXwL7X2+fgM=wuMd";
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
            byte[] result = cipher.doFinal(encryptStr.getBytes());
            return Base64.encodeToString(result, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Return the ABIs supported by this device.
     *
     * @return the ABIs supported by this device
     */
    public static String[] getABIs() {
        return Build.SUPPORTED_ABIS;
    }

    /**
     * Returns the Android ID from memory, then preferences, then Settings.Secure, and persists a
     * value only when StringUtils.isDirtyDeviceId accepts it.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidID() {
        // Uses the class lock, the same one the synchronized static methods hold.
        synchronized (DeviceUtil.class) {
            if (!mCacheMap.containsKey("DCAndroidId")) {
                // A rejected ID is not cached and the flag stays set, so later calls return ""
                // without querying again.
                if (isGetAndroidId.get()) return "";
                isGetAndroidId.set(true);

                Agl.i("Sensitive information1 DeviceUtil getAndroidID()");
                Context context = Utils.getApp();
                String androidId = (String) PreferManager.useDevice().get("DCAndroidId", "");
                if (!TextUtils.isEmpty(androidId)) {
                    mCacheMap.put("DCAndroidId", androidId);
                    return androidId;
                }
                androidId = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID
                );
                if (StringUtils.isDirtyDeviceId(androidId)) {
                    return "";
                }
                mCacheMap.put("DCAndroidId", androidId);
                PreferManager.useDevice().set("DCAndroidId", androidId);
                return androidId;
            }
            return (String) mCacheMap.get("DCAndroidId");
        }
    }

    /**
     * Reads only memory and preferences; an empty result is not cached, so each later call reads
     * preferences again.
     */
    private static String getCacheImei() {
        if (mCacheMap.containsKey("DCIMEI")) {
            return (String) mCacheMap.get("DCIMEI");
        }
        String deviceId = (String) PreferManager.useDevice().get("DCIMEI", "");
        if (!TextUtils.isEmpty(deviceId)) {
            mCacheMap.put("DCIMEI", deviceId);
            return deviceId;
        }
        return "";
    }

    /**
     * Computes a missing ID once, under the class lock, and reuses the stored value after that.
     */
    public static synchronized String getDeviceId() {
        if (!mCacheMap.containsKey("DCDeviceId")) {
            String deviceId = (String) PreferManager.useDevice().get("DCDeviceId", "");
            if (!TextUtils.isEmpty(deviceId)) {
                mCacheMap.put("DCDeviceId", deviceId);
                return deviceId;
            } else {
                Tuple2<String, String> didWithType = sReadDeviceIdFromOldSdkLogic ? OldSDKDeviceIdUtil.getDeviceIdWithType() :
                        getDeviceIdWithTypeFromNewSDK();
                if (!sReadDeviceIdFromOldSdkLogic) {
                    Agl.d("did >> read device id from new sdk logic");
                } else {
                    Agl.d("did >> read device id from old sdk logic");
                }
                // Only stores a result that has both an ID and a type; a result with a null type
                // (see getDeviceIdWithTypeFromNewSDK) is returned but computed again on the next
                // call.
                if (!TextUtils.isEmpty(didWithType.getItem1()) && !TextUtils.isEmpty(didWithType.getItem2())) {
                    cacheDeviceId(didWithType.getItem1(), didWithType.getItem2());
                }
                Agl.d("did >> device id: %s, type: %s", didWithType.getItem1(), didWithType.getItem2());
                return didWithType.getItem1();
            }
        }
        return (String) mCacheMap.get("DCDeviceId");
    }

    /**
     * Never computes a type; returns "" until getDeviceId or cacheDeviceId has stored one.
     */
    public static String getDeviceIdType() {
        if (!mCacheMap.containsKey("DCDeviceIdType")) {
            String deviceIdType = (String) PreferManager.useDevice().get("DCDeviceIdType", "");
            if (!TextUtils.isEmpty(deviceIdType)) {
                mCacheMap.put("DCDeviceIdType", deviceIdType);
                return deviceIdType;
            }
            return "";
        }
        return (String) mCacheMap.get("DCDeviceIdType");
    }

    /**
     * Tries IMEI, then Android ID, then MAC, then a generated UUID, and tags the result with its
     * source type.
     */
    private static Tuple2<String, String> getDeviceIdWithTypeFromNewSDK() {
        String result = null;
        try {
            result = getIMEI();
            // An all-zero IMEI counts as missing: "000000000000000" with its zeros removed becomes
            // "", length 0.
            if (TextUtils.isEmpty(result) || result.replaceAll("0", "").trim().length() == 0) {
                result = getAndroidID();
                if (!StringUtils.isDirtyDeviceId(result)) {
                    return new Tuple2<>(result, "androidId");
                } else {
                    result = getMacAddress();
                    if (!TextUtils.isEmpty(result)) {
                        return new Tuple2<>(result, "macAddress");
                    }
                }
            } else {
                return new Tuple2<>(result, "imei");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached when the MAC is empty, or an exception hit before result got a value; the
        // persisted UUID becomes the ID.
        if (TextUtils.isEmpty(result)) {
            return new Tuple2<>(getUUID(), "uuid");
        }
        // Reached only when an exception interrupts after result holds a value (for example a
        // dirty Android ID before the MAC lookup), so the type is null.
        return new Tuple2<>(result, null);
    }


    /**
     * Parsed lazily on the first getEngineInfo call; OrderedField keeps the file's key order.
     */
    private static JSONObject configJsonObject;

    /**
     * Returns "" for a missing or empty key and for any read or parse failure.
     */
    public static String getEngineInfo(String key) {
        try {
            if (configJsonObject == null) {
                configJsonObject = JSONObject.parseObject(
                        readAssets(Utils.getApp(), "common_config.json"),
                        Feature.OrderedField
                );
            }
            if (!TextUtils.isEmpty(configJsonObject.getString(key))) {
                return configJsonObject.getString(key);
            }
        } catch (Exception ignore) {

        }
        return "";
    }

    public static int getGameRegionId() {
        try {
            // putGameRegionId writes this entry; if it is absent, the preference value is returned
            // without being copied into memory, and -1 means no region anywhere. Example: after
            // putGameRegionId(3), this returns 3.
            Integer cachedRegionId = (Integer) mCacheMap.get("dcGameRegionId");
            int regionId = cachedRegionId != null ? cachedRegionId : -1;
            if (regionId == -1) {
                return (int) PreferManager.useDefault().get("dcGameRegionId", -1);
            }
            mCacheMap.put("dcGameRegionId", regionId);
            return regionId;
        } catch (Exception e) {
            return -1;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI() {
        Agl.i("DeviceUtil: getIMEI start");
        return getCacheImei();
    }

    public static boolean isAdbEnabled() {
        // A missing setting defaults to 0, which reads as disabled.
        return Settings.Secure.getInt(Utils.getApp().getContentResolver(), "adb_enabled", 0) > 0;
    }

    public static String getMacAddress() {
        // Like the IMEI, only stored values are returned; an empty result is not cached.
        synchronized (DeviceUtil.class) {
            String macAddress = "";
            if (!mCacheMap.containsKey("DCMacAddress")) {
                macAddress = (String) PreferManager.useDevice().get("DCMacAddress", "");
                if (!TextUtils.isEmpty(macAddress)) {
                    mCacheMap.put("DCMacAddress", macAddress);
                    return macAddress;
                }
                return "";
            }
            return (String) mCacheMap.get("DCMacAddress");
        }
    }

    /**
     * Return the model of the device.
     *
     * @return the model of the device
     */
    public static String getModel() {
        String model = Build.MODEL;
        // Removes all whitespace, not just the ends: "Pixel 7 Pro" becomes "Pixel7Pro".
        if (model != null) model = model.trim().replaceAll("\\s*", "");
        else model = "";
        return model;
    }

    public static String getRandomId() {
        // Outside the mainland, platform UUIDs are used; otherwise RandomUID builds one from 16
        // SecureRandom bytes.
        if (!sIsChineseMainland) {
            return UUID.randomUUID().toString();
        } else {
            SecureRandom ng = RandomUID.Holder.numberGenerator;
            byte[] randomBytes = new byte[16];
            ng.nextBytes(randomBytes);
            // Forces the version-4 and IETF-variant bits: byte 6 of 0xFF becomes 0x0F, then 0x4F;
            // byte 8 of 0xFF becomes 0x3F, then 0xBF.
            randomBytes[6] &= 0x0f;  /* clear version        */
            randomBytes[6] |= 0x40;  /* set to version 4     */
            randomBytes[8] &= 0x3f;  /* clear variant        */
            randomBytes[8] |= 0x80;  /* set to IETF variant  */
            return new RandomUID(randomBytes).toString();
        }
    }

    public static int getSDKVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSDKVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static Point getScreenWidthAndHeightFormActivity(Activity activity) {
        // Decor view sizes are checked against display metrics. Example: decor width 2000 with
        // metrics 1080 exceeds 1620 and becomes 1080; decor width 0 before layout is below 240 and
        // becomes 1080.
        int screenWidth = activity.getWindow().getDecorView().getWidth();
        int correctWidth = activity.getResources().getDisplayMetrics().widthPixels;
        if (screenWidth > correctWidth * 1.5) {
            screenWidth = correctWidth;
        } else if (screenWidth < 240) {
            screenWidth = Math.max(screenWidth, correctWidth);
        }
        int screenHeight = activity.getWindow().getDecorView().getHeight();
        int correctHeight = activity.getResources().getDisplayMetrics().heightPixels;
        if (screenHeight > correctHeight * 1.5) {
            screenHeight = correctHeight;
        } else if (screenHeight < 320) {
            screenHeight = Math.max(screenHeight, correctHeight);
        }
        // use the decor view size unless width and height are equal, then fall back to display metrics
        if (screenWidth != screenHeight) {
            correctHeight = screenHeight;
            correctWidth = screenWidth;
        }
        return new Point(correctWidth, correctHeight);
    }

    /**
     * Read by getRandomId and getStackThreadId; setChineseMainland changes it.
     */
    private static boolean sIsChineseMainland = true;

    /**
     * Mainland builds tag with the generated UUID; others tag with the device ID, which may
     * trigger a full lookup.
     */
    public static String getStackThreadId() {
        if (sIsChineseMainland) {
            return getUUID();
        } else {
            return getDeviceId();
        }
    }

    /**
     * 获取 UUID
     */
    public static synchronized String getUUID() {
        // Generated once and persisted, without hyphens and in lower case, so it survives restarts
        // as long as preferences do.
        if (!mCacheMap.containsKey("getWayUUID")) {
            String uuid = PreferManager.get("getWayUUID", "");
            if (TextUtils.isEmpty(uuid)) {
                String random = getRandomId();
                uuid = random.replace("-", "").toLowerCase();
                PreferManager.set("getWayUUID", uuid);
            }
            mCacheMap.put("getWayUUID", uuid);
            return uuid;
        }
        return (String) mCacheMap.get("getWayUUID");
    }

    public static boolean isDeviceIdFromCache() {
        if (mCacheMap.containsKey("DCDeviceIdFromCache")) {
            // A preference value is returned without being copied into memory; false when nothing
            // was ever stored.
            return (boolean) mCacheMap.get("DCDeviceIdFromCache");
        }
        boolean deviceIdFromCache = (boolean) PreferManager.useDevice().get("DCDeviceIdFromCache", false);
        return deviceIdFromCache;
    }

    /**
     * 判断设备程序是否使用root权限
     */
    public static boolean isDeviceRooted() {
        // Only checks whether an su file exists in these directories; the first hit returns true.
        String rootPath[] = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/",
                "/system/sbin/", "/usr/bin/", "/vendor/bin/"};
        int SIZE = rootPath.length;

        for (int i = 0; i < SIZE; i++) {
            File file = new File(rootPath[i] + "su");
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }


    /**
     * null means not yet known, 1 is an emulator, 0 is not, -1 is an error; volatile so the worker
     * thread's write is seen by callers.
     */
    static volatile Integer isEmulator;

    /**
     * The first call usually returns -1 while the check runs on a worker thread; once the worker
     * stores 0 or 1, later calls return it.
     */
    public static int isEmulator() {
        synchronized (DeviceUtil.class) {
            /**
             * the result is cached and never re-evaluated;
             * the check itself runs on a worker thread
             */
            if (DeviceUtil.isEmulator != null) {
                return DeviceUtil.isEmulator;
            }
            try {
                Integer isEmulator = (Integer) PreferManager.useDefault().get("DCIsEmulator", -1);
                // -1 is the "never stored" default, so a stored 0 or 1 skips the check entirely.
                if (isEmulator != -1) {
                    DeviceUtil.isEmulator = isEmulator;
                    return DeviceUtil.isEmulator;
                }
                // Ensures only one worker is scheduled per process.
                if (!asyncGetEmulator) {
                    asyncGetEmulator = true;
                    UIHandler.INSTANCE.runOnSubThread(() -> {
                        Agl.i("Sensitive information1 DeviceUtil isEmulator()");
                        boolean temp = EmulatorCheckUtil.getSingleInstance().readSysProperty(Utils.getApp(), null);
                        DeviceUtil.isEmulator = temp ? 1 : 0;
                        PreferManager.useDefault().set("DCIsEmulator", DeviceUtil.isEmulator);
                    });
                }
            } catch (Throwable e) {
                // A -1 stored here is returned by later calls unless a scheduled worker overwrites
                // it.
                DeviceUtil.isEmulator = -1;
            }
            Integer result = DeviceUtil.isEmulator;
            return result != null ? result : -1;
        }
    }

    public static void mockADeviceId(String deviceId) {
        // Goes through the same caching path, so getDeviceId returns this ID with type "mock" from
        // then on.
        cacheDeviceId(deviceId, "mock");
    }

    public static JSONObject packetDeviceInfo() {
        // Uses the raw Build.MODEL, with spaces kept, unlike getModel.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("net", NetworkUtils.getNetworkType());
        jsonObject.put("model", Build.MODEL);
        jsonObject.put("os", "android");
        jsonObject.put("os_version", Build.VERSION.RELEASE);
        jsonObject.put("lang", Locale.getDefault().getLanguage());

        return jsonObject;
    }

    public static void preGetDeviceInfo() {
        // Warms the caches off the calling thread; this may use up getAndroidID's single system
        // lookup.
        UIHandler.INSTANCE.runOnSubThread(() -> {
            getDeviceId();
            getMacAddress();
            getAndroidID();
            getUUID();
        });
    }

    public static void putGameRegionId(int iD) {
        // Memory only; after a restart getGameRegionId falls back to the preference value.
        mCacheMap.put("dcGameRegionId", iD);
    }

    /**
     * Joins lines with '\n' and drops the final one, so "\r\n" endings become "\n"; on failure it
     * returns whatever was read, possibly "".
     */
    public static String readAssets(Context context, String filename) {
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager asm = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(asm.open(filename)));
            String line;
            while ((line = bf.readLine()) != null) {
                sb.append(line).append('\n');
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            bf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * A missing file yields default JSON without creating the file; an existing file is decrypted,
     * and "" means decryption failed.
     */
    public static String readInfoFromLong9Json() {
        File infoFile = new File(Utils.getApp().getApplicationInfo().dataDir + File.separator + "app_data", "longe9.json");
        if (infoFile.exists()) {
            byte[] fileBytes = new byte[(int) infoFile.length()];
            try {
                FileInputStream fis = new FileInputStream(infoFile);
                fis.read(fileBytes);
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String source = new String(fileBytes, Charset.defaultCharset());
            return decryptJson(source);
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isAppActive", 0); // not active
            jsonObject.put("isAllAccount", 0); // have not any accounts
            jsonObject.put("loginPlatform", "radical");
            jsonObject.put("isSocialLogin", 0); // 是否为社交登录
            jsonObject.put("order", new JSONObject()); //订单信息
            jsonObject.put("servers", new JSONObject()); //服务器信息
            jsonObject.put("accounts", new JSONObject()); //账号信息
            return jsonObject.toJSONString();
        }
    }

    public static void reboot() {
        // The shell command runs with its root flag set; the broadcast follows whether or not the
        // command succeeded.
        ShellUtils.execCmd("reboot", true);
        Intent intent = new Intent(Intent.ACTION_REBOOT);
        intent.putExtra("nowait", 1);
        intent.putExtra("interval", 1);
        intent.putExtra("window", 0);
        Utils.getApp().sendBroadcast(intent);
    }

    public static void reboot(String reason) {
        // PowerManager.reboot needs the system REBOOT permission.
        PowerManager mPowerManager = (PowerManager) Utils.getApp().getSystemService(Context.POWER_SERVICE);
        mPowerManager.reboot(reason);
    }

    public static void reboot2Bootloader() {
        ShellUtils.execCmd("reboot bootloader", true);
    }

    public static void reboot2Recovery() {
        ShellUtils.execCmd("reboot recovery", true);
    }

    public static void setChineseMainland(boolean isChineseMainland) {
        // Each call appends again, so two calls give names like "main-DC-a-DC-b".
        sIsChineseMainland = isChineseMainland;
        Thread thread = Looper.getMainLooper().getThread();

        thread.setName(thread.getName() + "-DC-" + getStackThreadId());
    }

    public static void setIsReadDeviceIdFromOldSdkLogic(boolean isFromOldSdkLogic) {
        // Only takes effect if called before getDeviceId first computes and stores an ID.
        sReadDeviceIdFromOldSdkLogic = isFromOldSdkLogic;
    }

    public static void shutdown() {
        // "reboot -p" powers the device off; the activity start needs FLAG_ACTIVITY_NEW_TASK
        // because it uses the application context.
        ShellUtils.execCmd("reboot -p", true);
        Intent intent = new Intent("android.intent.action.ACTION_REQUEST_SHUTDOWN");
        intent.putExtra("android.intent.extra.KEY_CONFIRM", false);
        Utils.getApp().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

}
