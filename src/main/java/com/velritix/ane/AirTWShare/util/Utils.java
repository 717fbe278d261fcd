/*
 * Static helpers for an AIR extension: Android version checks and StrictMode setup, device
 * identifiers built from hashes of build and telephony values, and checks for installed messaging
 * apps. They also cover MIME lookup by extension, turning AIR bitmap data into a JPEG file,
 * music-volume save and restore, and small values in the "profile" preferences file. Many helpers
 * reach Android through the activity of the extension's shared context. The rest take a Context
 * argument or need none.
 */
package com.velritix.ane.AirTWShare.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.MimeTypeMap;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.velritix.ane.AirTWShare.ContactsListActivity;
import com.velritix.ane.AirTWShare.Extension;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.UUID;

public class Utils {
    /**
     * Keys in the private "profile" preferences file, used by the getters and setters below.
     */
    public static final String KEY_MEMBER_ID = "key_member_id";
    public static final String KEY_GLOBAL_ID = "key_global_id";
    public static final String KEY_REFERRALS_DONE = "key_referrals_done";
    public static final String KEY_OTP_VERIFIED = "key_otp_verified";

    /**
     * The private constructor keeps the class from being instantiated outside itself.
     */
    private Utils() {}

    /**
     * Turns on every StrictMode check with log penalties from Gingerbread on. From Honeycomb, the
     * thread policy also flashes the screen and the VM policy reports more than one
     * ContactsListActivity instance.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void enableStrictMode() {
        if (Utils.hasGingerbread()) {
            StrictMode.ThreadPolicy.Builder threadPolicyBuilder =
                    new StrictMode.ThreadPolicy.Builder()
                            .detectAll()
                            .penaltyLog();
            StrictMode.VmPolicy.Builder vmPolicyBuilder =
                    new StrictMode.VmPolicy.Builder()
                            .detectAll()
                            .penaltyLog();

            if (Utils.hasHoneycomb()) {
                threadPolicyBuilder.penaltyFlashScreen();
                vmPolicyBuilder.setClassInstanceLimit(ContactsListActivity.class, 1);
            }
            StrictMode.setThreadPolicy(threadPolicyBuilder.build());
            StrictMode.setVmPolicy(vmPolicyBuilder.build());
        }
    }

    /**
     * Each version check compares the running SDK level with a fixed release code, so it also
     * holds true on every later release.
     */
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Builds a UUID whose high half is the hash of "35" plus seven digits, each digit being the
     * length modulo 10 of a build field; the low half is the hash of the device serial. Example: a
     * BRAND of "google" contributes the digit 6. If anything throws, or the result is blank or
     * "null", it falls back to getUniqueDeviceID, whose own exceptions are not caught here, and
     * finally to "ERROR".
     */
    @SuppressLint("NewApi")
    public static String getUniquePsuedoID() {
        Extension.log("getUniquePsuedoID ()");

        String CPU_ABI = "CPU_ABI";
        String szUUID = null;

        try {
            // On Lollipop and later, the first supported ABI is used, or the literal "CPU_ABI"
            // when the list is empty, so the length digit is always defined.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CPU_ABI = (Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "CPU_ABI");
            } else {
                CPU_ABI = Build.CPU_ABI;
            }

            String m_szDevIDShort =
                    "35"
                            + (Build.BOARD.length() % 10)
                            + (Build.BRAND.length() % 10)
                            + (CPU_ABI.length() % 10)
                            + (Build.DEVICE.length() % 10)
                            + (Build.MANUFACTURER.length() % 10)
                            + (Build.MODEL.length() % 10)
                            + (Build.PRODUCT.length() % 10);

            String serial = "serial";
            // SERIAL is read by reflection; any failure keeps the placeholder "serial", so the low
            // half then hashes that word instead.
            try {
                serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            } catch (Exception exception) {
            }

            UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
            szUUID = deviceUuid.toString();
        } catch (Exception ex) {
            szUUID = getUniqueDeviceID();
        }

        // Treats null, blank or a literal "null" as missing; the second, identical check catches a
        // fallback result that is also missing.
        if ((szUUID == null) || szUUID.isEmpty() ||
                (szUUID.trim().length() < 1) || szUUID.trim().equalsIgnoreCase("null")) {
            szUUID = getUniqueDeviceID();
        }

        if ((szUUID == null) || szUUID.isEmpty() ||
                (szUUID.trim().length() < 1) || szUUID.trim().equalsIgnoreCase("null")) {
            szUUID = "ERROR";
        }

        Extension.log(szUUID);
        return szUUID;
    }

    /**
     * Mixes three values into a UUID. The Android ID's hash forms the high half. The low half is
     * the device id's hash shifted into the upper 32 bits, OR'd with the SIM serial's hash.
     * Nothing is caught here, so a failing telephony call propagates.
     */
    public static String getUniqueDeviceID() {
        Activity activity = Extension.context.getActivity();

        final TelephonyManager tm = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        // Prefixing "" turns a null result into the string "null", so hashCode can still be
        // called.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    /**
     * Returns the telephony device id, or "FAILED" when the lookup throws; the exception message
     * is logged.
     */
    public static String get_imei() {
        String imei = "FAILED";
        try {
            TelephonyManager tm = (TelephonyManager)Extension.context.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId() returns IMEI only if permission read_phone_state is provided
            imei = tm.getDeviceId();
        } catch (Exception ex) {
            Extension.log(ex.getMessage());
        }

        return imei;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * the only case mapped to false; other exceptions propagate.
     */
    public static boolean whatsappInstalled() {
        PackageManager pm = Extension.context.getActivity().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(getWhatsAppPackageName(), PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public static String getWhatsAppPackageName() {
        return "com.whatsapp";
    }

    /**
     * Same probe as whatsappInstalled, but with flags 0; the returned info is not used.
     */
    public static boolean hasFBAppInstalled() {
        boolean app_installed = false;

        String PACKAGE_NAME = getFBAppPackageName();
        PackageManager packageManager = Extension.context.getActivity().getPackageManager();

        try {
            packageManager.getPackageInfo(PACKAGE_NAME, 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException ex) {
        }

        return app_installed;
    }

    public static boolean hasFBMessengerInstalled() {
        boolean app_installed = false;

        String PACKAGE_NAME = getFBMessengerPackageName();
        PackageManager packageManager = Extension.context.getActivity().getPackageManager();

        try {
            packageManager.getPackageInfo(PACKAGE_NAME, 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException ex) {
        }

        return app_installed;
    }

    public static String getFBAppPackageName() {
        return "com.facebook.katana";
    }

    public static String getFBMessengerPackageName() {
        return "com.facebook.orca";
    }

    /**
     * Takes the text after the last dot as the extension and asks MimeTypeMap for its type,
     * returning null for unknown ones. Example: "pics/photo.png" gives "png" and then "image/png",
     * while "x.png?a=1" gives "png?a=1". A name without a dot is used whole.
     */
    public static String getMimeType(String url) {
        String type = null;
        String[] tmpArr = url.split("\\.");
        String extension = tmpArr[tmpArr.length-1];
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Copies the AIR bitmap's pixels while it is acquired, swaps the red and blue bytes and builds
     * an ARGB_8888 Bitmap. It then compresses that to JPEG at quality 100 and writes it to one
     * fixed file at the external storage root, overwriting the previous result. Failures while
     * reading pixels, swapping or writing are logged and rethrown. The returned Uri is parsed from
     * the plain file path, with no scheme.
     */
    public static Uri getImageUri(FREObject imagedata)
            throws Exception {
        ByteBuffer pixels;
        int srcWidth;
        int srcHeight;

        try {
            FREBitmapData bitmap = (FREBitmapData) imagedata;
            bitmap.acquire();
            pixels = bitmap.getBits();
            srcWidth = bitmap.getWidth();
            srcHeight = bitmap.getHeight();
            bitmap.release();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Extension.log("getImageUri(): IllegalArgumentException: " + e.getMessage());
            throw e;
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
            Extension.log("getImageUri(): FREWrongThreadException: " + e.getMessage());
            throw e;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Extension.log("getImageUri(): IllegalStateException: " + e.getMessage());
            throw e;
        } catch (FREInvalidObjectException e) {
            e.printStackTrace();
            Extension.log("getImageUri(): FREInavlidObjectException: " + e.getMessage());
            throw e;
        }

        ByteBuffer argbPixels = null;
        try {
            argbPixels = swapColors(pixels);
        } catch (Exception e) {
            e.printStackTrace();
            Extension.log("getImageUri(): swapColors(): " + e.getMessage());
            throw e;
        }

        Bitmap image = Bitmap.createBitmap(srcWidth, srcHeight,
                Bitmap.Config.ARGB_8888);
        image.copyPixelsFromBuffer(argbPixels);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        File f = new File(Environment.getExternalStorageDirectory()
                + File.separator + "temporary_file.jpg");

        try {
            f.createNewFile();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(bytes.toByteArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
            Extension.log("getImageUri(): FileOutputStream ().write(): " + e.getMessage());
            throw e;
        }

        return Uri.parse(Environment.getExternalStorageDirectory()
                + File.separator + "temporary_file.jpg");
    }

    /**
     * Exchanges bytes 0 and 2 of each four-byte group into a new buffer, reading by absolute index
     * so the source position is untouched. Example: 10,20,30,255 becomes 30,20,10,255. A capacity
     * that is not a multiple of 4 makes the last reads throw IndexOutOfBoundsException.
     */
    private static ByteBuffer swapColors(ByteBuffer value) {
        ByteBuffer returnedValue = ByteBuffer.allocate(value.capacity());
        for (int i = 0; i < returnedValue.capacity(); i+=4) {
            byte b = value.get(i);
            byte g = value.get(i + 1);
            byte r = value.get(i + 2);
            byte a = value.get(i + 3);
            returnedValue.put(i,r);
            returnedValue.put(i + 1,g);
            returnedValue.put(i + 2,b);
            returnedValue.put(i + 3,a);
        }
        return returnedValue;
    }

    /**
     * Returns the music stream's current index, or 0 when the lookup fails.
     */
    public static int getCurrentVolume() {
        int vol = 0;
        try {
            AudioManager audman = (AudioManager) Extension.context.getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            vol = audman.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
            Extension.log("Error while retrieving current volume: " + e.getMessage());
        }
        return vol;
    }


    /**
     * Treats vol as a fraction of the music stream's maximum and truncates the result: with a
     * maximum of 15, 0.5 gives 7.5 and so index 7. Returns false only if something throws.
     */
    public static boolean setVolume(double vol) {
        boolean success = true;

        try {
            AudioManager audman = (AudioManager) Extension.context.getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audman.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int index = (int) (vol * maxVolume);
            audman.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        } catch (Exception e) {
            e.printStackTrace();
            Extension.log("Error while setting volume: " + e.getMessage());
            success = false;
        }

        return success;
    }

    /**
     * One saved level shared by pushVolume and popVolume. A second push overwrites the first, and
     * a pop without any push sets the volume to 0.
     */
    private static int volbak;
    public static void pushVolume() {
        volbak = getCurrentVolume();
    }

    /**
     * Unlike the other volume helpers, failures here are not caught.
     */
    public static void popVolume() {
        AudioManager audman = (AudioManager) Extension.context.getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audman.setStreamVolume(AudioManager.STREAM_MUSIC, volbak, 0);
    }

    /**
     * Saves the current level, then sets the music stream to its maximum; restoreVolume undoes
     * this through popVolume.
     */
    public static void fullVolume() {
        pushVolume();
        setVolume(1);
    }

    public static void restoreVolume() {
        popVolume();
    }

    /**
     * The "profile" file is opened in private mode. A missing value reads as "" here, and as
     * false for the boolean getters.
     */
    public static String getMemberId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return prefs.getString(KEY_MEMBER_ID, "");
    }

    public static String getGlobalId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return prefs.getString(KEY_GLOBAL_ID, "");
    }

    public static void setMemberId(Context context, String member_id) {
        SharedPreferences prefs = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_MEMBER_ID, member_id);
        editor.apply();
        editor.commit();
    }

    public static void setGlobalId(Context context, String global_id) {
        SharedPreferences prefs = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_GLOBAL_ID, global_id);
        editor.apply();
        editor.commit();
    }

    public static void setOTPVerfied(Context context, boolean flag) {
        SharedPreferences prefs = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_OTP_VERIFIED, flag);
        editor.apply();
        editor.commit();
    }

    public static boolean getOTPVerified(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_OTP_VERIFIED, false);
    }

    public static boolean getReferralsDone(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_REFERRALS_DONE, false);
    }

    public static void setReferralsDone(Context context, boolean flag) {
        SharedPreferences prefs = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_REFERRALS_DONE, flag);
        editor.apply();
        editor.commit();
    }

    /**
     * Returns false when there is no active network, and true even while a connection is still
     * being set up.
     */
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
