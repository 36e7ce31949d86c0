/*
 * Wraps small app-wide services around one Activity. The constructor reads the app version, the
 * package name and the device's ANDROID_ID once. getApiRequest and getApiRequestOld reuse those
 * values in every form-encoded HTTPS POST to the backend's api.php and return the reply body as
 * one string. The username is kept in the private "MyPrefs" SharedPreferences through getUsername
 * and setUsername. The static methods are separate utilities: dotted-quad IPv4 checks, MD5 as
 * lowercase hex, hex and byte conversion, and cutting text at the first NUL.
 */
package com.pelvilor.aitranslate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class Helper {
    public final static String MyPREFERENCES = "MyPrefs";
    /**
     * Seconds; it is multiplied by 1000 at request time, so the default 60 gives 60000 ms for
     * connecting and another 60000 ms for reading.
     */
    public int timeout = 60;
    private String version = "";
    private String packageName = "";
    private final String GooglePlayStorePackageNameOld = "com.google.market";
    private final String GooglePlayStorePackageNameNew = "com.android.vending";
    SharedPreferences sharedpreferences;
    private Activity mContext;
    String uid = "";

    /**
     * Lookup failures are swallowed, leaving version, packageName or uid at "", and they are then
     * sent as empty form fields.
     */
    public Helper(Activity context) {
        mContext = context;
        sharedpreferences = mContext.getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
            packageName = pInfo.packageName;
        } catch (Exception e) {
        }

        try {
            uid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {

        }
    }

    /**
     * Returns "" on any failure, including a params array too short for the chosen method. The
     * server's host comes from the system property "aitranslate.host".
     */
    public String getApiRequest(String[] params) {
        return getApiRequestOld(System.getProperty("aitranslate.host", "app-backend.example"), params);
    }

    /**
     * Duplicates collapse and array order is lost, because the result is a HashSet.
     */
    public <T> Set<T> GetSetFromArray(T[] arr) {
        return new HashSet<>(Arrays.asList(arr));
    }

    /**
     * params[0] picks the function. login and rate read params[1] as the username. translate and
     * img_translate also read params[2] and params[3] as the source and target language and
     * params[4] as the text. Any other function sends only the common fields. Every exception,
     * including an index past the array's end, is caught and yields "".
     */
    public String getApiRequestOld(String host, String[] params) {
        String response = "";
        String method = params[0];
        String apikey = "YOUR_API_KEY";
        String sk = "YOUR_SECRET_KEY";
        String apiUrl = "https://" + host + "/service/api.php";


        try {
            String data = "device=android&version=" + version + "&pkg=" + packageName + "&api_version=1.0.0";
            data += "&api_key=" + apikey;
            data += "&function=" + method;


            if (method.equals("signup")) {
                data += "&uid=" + uid;
            } else if (method.equals("login")) {
                data += "&username=" + params[1] + "&uid=" + uid;
            } else if (method.equals("rate")) {
                data += "&username=" + params[1] + "&uid=" + uid;
            } else if (method.equals("translate")) {
                String text = params[4];
                // Base64.DEFAULT wraps lines and ends with a newline, so newlines are stripped and
                // '+' becomes '_' before the text joins the body; "hi" encodes to "aGk=\n" and is
                // sent as "aGk=".
                text = Base64.encodeToString(text.getBytes("UTF-8"), Base64.DEFAULT);
                text = text.replace("\n", "").replace("+", "_");

                data += "&username=" + params[1] + "&from=" + params[2] + "&to=" + params[3] + "&content=" + text + "&uid=" + uid;
            } else if (method.equals("img_translate")) {
                String text = params[4];
                text = Base64.encodeToString(text.getBytes("UTF-8"), Base64.DEFAULT);
                text = text.replace("\n", "").replace("+", "_");

                data += "&username=" + params[1] + "&from=" + params[2] + "&to=" + params[3] + "&content=" + text + "&uid=" + uid;
            }
            // Counts UTF-8 bytes rather than chars, to match what the writer sends; "é" adds 2 to
            // Content-Length.
            int length = data.getBytes(StandardCharsets.UTF_8).length;

            HttpsURLConnection conn = (HttpsURLConnection) (new URL(apiUrl)).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(timeout * 1000);
            conn.setReadTimeout(timeout * 1000);
            conn.setRequestProperty("Connection", "Close");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("Content-Length", Integer.toString(length));
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Hosts given as raw IP addresses use the platform's default hostname verification
            if (Helper.validate(host)) {
                conn.setHostnameVerifier(getHostnameVerifier());
            }

            // The body must be written and the writer closed before getInputStream, which
            // completes the request and starts reading the reply.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(data);
            writer.flush();
            writer.close();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder str = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                // readLine drops line terminators, so a reply "a\nb" comes back as "ab".
                str.append(line);
            }
            in.close();
            conn.disconnect();
            response = str.toString();
        } catch (Exception e) {
        }
        return response;
    }

    public static boolean validate(final String ip) {
        String PATTERN = "^((0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)\\.){3}" + "(0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)$";
        return ip.matches(PATTERN);

    }

    private HostnameVerifier getHostnameVerifier() {
        // Captures the default verifier once; the returned verifier hands every check to it.
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        return new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                return defaultVerifier.verify(hostname, session);
            }
        };
    }

    /**
     * The 16-byte digest becomes 32 hex digits, lowercased because byteArrayToHexString emits
     * uppercase.
     */
    public static String md5(String s) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.reset();
        digest.update(s.getBytes("UTF-8"));
        return byteArrayToHexString(digest.digest()).toLowerCase(Locale.ENGLISH);
    }

    /*** convert array of bytes into string */
    public static String byteArrayToHexString(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF maps a negative byte into 0–255 before the nibble split; byte -81
            // (0xAF) gives v=175, high nibble 10 → 'A', low nibble 15 → 'F'.
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /*** array which is used in byteArrayToHexString function */
    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();


    public static boolean validIP(String ip) {
        if (ip == null || ip.isEmpty()) return false;
        ip = ip.trim();
        if ((ip.length() < 6) & (ip.length() > 15)) return false;

        try {
            Pattern pattern = Pattern.compile("^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$");
            Matcher matcher = pattern.matcher(ip);
            return matcher.matches();
        } catch (PatternSyntaxException ex) {
            return false;
        }
    }

    /**
     * Returns the text before the first '\0', so "ab\0cd" gives "ab"; without a NUL the whole
     * string comes back, and null stays null.
     */
    public String cutAtNul(String s) {
        if (s == null) return null;
        char[] a = s.toCharArray();
        int i = 0;
        for (; i < s.length(); i++) {
            if (a[i] == '\0') {
                break;
            }
        }
        return s.substring(0, i);
    }

    public static byte[] hexStringToByteArray(String s) {
        // Each pair of hex digits becomes one byte, so "1f" gives 31; an odd-length string throws
        // when the loop reads past its end.
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }


    public String getUsername() {
        // Stored under the key "userid"; an absent entry reads as "".
        String userid = (sharedpreferences.getString("userid", ""));
        if (userid.isEmpty()) return "";
        else return userid;
    }

    public void setUsername(String userid) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("userid", userid);
        // commit writes synchronously, so the value is stored before setUsername returns.
        editor.commit();
    }
}
