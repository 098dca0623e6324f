/*
 * Static string helpers: number formatting, MD5 hex digests, single-line Base64, AES/CBC
 * encryption to and from Base64, array joining and rebuilding a URL with re-encoded query
 * parameters. The date members only delegate to DateUtil. encrypt and decrypt derive the same
 * 16-byte key and IV from the KEY constant, so text from encrypt can be read back only by decrypt.
 * The crypto and digest methods report failure by returning "", which is also their result for
 * empty input.
 */
package com.ha.util;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TextUtil {

    public static String numberFormat(double value) {
        return numberFormat(value, -1);
    }

    /**
     * Pass -1 for the locale's integer format, which has grouping and no decimals, e.g. 1234567.6
     * gives "1,234,568" where the grouping separator is a comma; 2 gives "%.2f", so 3.14159 gives
     * "3.14". Other negative values build a format that String.format rejects.
     */
    public static String numberFormat(double value, int decimalPlaces) {
        if(decimalPlaces == -1) {
            return 	NumberFormat.getIntegerInstance().format(value);
        } else {
            return String.format("%." + decimalPlaces + "f", value);
        }
    }

    @Deprecated
    public static final String STRING_FORMAT_Y_M_D_H_M_S = "yyyy-MM-dd HH:mm:ss";
    @Deprecated
    public static final String STRING_FORMAT_Y_M_D = "yyyy-MM-dd";
    @Deprecated
    public static final String STRING_FORMAT_H_M_S = "HH:mm:ss";

    @Deprecated public static String toString(Date date, String format) { return DateUtil.toString(date, format); };
    @Deprecated public static Date toDate(String str, String format) { return DateUtil.toDate(str, format); };

    @Deprecated public static Date add(Date date, int field, int period) { return DateUtil.add(date, field, period); };

    @Deprecated public static Date addDate(Date date, int addDate) { return DateUtil.addDate(date, addDate); };

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset, or "" if MD5 is unavailable.
     */
    public static String toMd5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // Masking with 0xFF turns each signed byte into 0–255, so it prints as exactly two hex
            // digits, e.g. byte -16 becomes 240, which is "f0".
            for (byte aMessageDigest : messageDigest)
                hexString.append(String.format("%02x", 0xFF & aMessageDigest));

            Log.d("md5", "md5 : " + hexString.toString());
            Log.d("md5", "md5 length  : " + hexString.toString().length());

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String toBase64encode(String str) {
        // Flag 0 is Base64.DEFAULT, which wraps long output; the replace chain removes every CR
        // and LF, so the result is one line.
        String result =  Base64.encodeToString(str.getBytes(), 0)
                .replace("\n", "")
                .replace("\r", "")
                .replaceAll("\\r", "")
                .replaceAll("\\n", "")
                .replace(System.getProperty("line.separator"), "")
                .replaceAll("\\r|\\n", "")
                .replaceAll("\\r\\n|\\r|\\n", "")
                .trim();
        return result;
    }

    /**
     * Source of both the AES key and the IV; only its first 16 UTF-8 bytes are used, and a shorter
     * value is padded with zero bytes.
     */
    private static final String KEY = "YOUR_AES_KEY";

    /**
     * Expects Base64 text as produced by encrypt and returns the UTF-8 plaintext. Empty input and
     * any checked crypto or encoding failure both return "".
     */
    public static final String decrypt(final String strToDecrypt) {
        if(TextUtils.isEmpty(strToDecrypt)) return "";
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] ivBytes = new byte[16];
            byte[] keyBuf = KEY.getBytes("UTF-8");
            int len = keyBuf.length;
            // Caps the copy at 16 bytes, so the key is always AES-128 and the array is also a
            // valid 16-byte CBC IV.
            len = len > ivBytes.length ? ivBytes.length : len;
            System.arraycopy(keyBuf, 0, ivBytes, 0, len);

            SecretKeySpec keySpec = new SecretKeySpec(ivBytes, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            byte[] decodedValue = Base64.decode(strToDecrypt, 0);
            byte[] decryptedVal = cipher.doFinal(decodedValue);


            return new String(decryptedVal, "UTF-8");

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Mirror of decrypt: UTF-8 bytes are encrypted with the same derived key and IV, then
     * Base64-encoded; an empty input or a checked failure returns "".
     */
    public static final String encrypt(final String strToEncrypt) {
        if(TextUtils.isEmpty(strToEncrypt)) return "";
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] ivBytes = new byte[16];
            byte[] keyBuf = KEY.getBytes("UTF-8");
            int len = keyBuf.length;
            len = len > ivBytes.length ? ivBytes.length : len;
            System.arraycopy(keyBuf, 0, ivBytes, 0, len);

            SecretKeySpec keySpec = new SecretKeySpec(ivBytes, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

            byte[] encryptedVal = cipher.doFinal(strToEncrypt.getBytes("UTF-8"));
            // Base64.DEFAULT keeps line wrapping, unlike toBase64encode; decrypt's Base64.decode
            // accepts that form.
            String returnValue = Base64.encodeToString(encryptedVal, Base64.DEFAULT);
            return returnValue;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String join(String delimiter, ArrayList<String> stringArray) {
        if(stringArray == null) return "";
        return join(delimiter,stringArray.toArray(new String[0]));
    }

    /**
     * A delimiter goes only between items, e.g. {"a","b","c"} with "," gives "a,b,c"; an empty or
     * null array gives "".
     */
    public static String join(String delimiter, String[] stringArray) {
        if(stringArray == null) return "";
        String result = "";
        for (int i = 0; i < stringArray.length; i++) {
            result += stringArray[i];
            if (i < stringArray.length - 1)
                result += delimiter;
        }
        return result;
    }

    @SuppressLint("NewApi")
    public static String toUrl(Uri uri) {
        StringBuilder sb = new StringBuilder();
        if(uri.getScheme() != null) sb.append(uri.getScheme() + "://");
        if(uri.getEncodedAuthority() != null)   sb.append(uri.getEncodedAuthority());
        if(uri.getPath() != null) sb.append(uri.getPath());

        String query;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            ArrayList<String> queries = new ArrayList<String>();
            for(String key : uri.getQueryParameterNames()) {
                for(String value : uri.getQueryParameters(key)) {
                    queries.add(Uri.encode(key) + "=" + Uri.encode(value));
                }
            }
            query = join("&", queries.toArray(new String[0]));
        } else {
            query = uri.getQuery();
        }
        // Prefixes "?" because neither source of the query includes it.
        if(!query.contains("?")) query = "?" + query;
        sb.append(query);
        HaLog.d("query : " +query);
        return sb.toString();
    }

}
