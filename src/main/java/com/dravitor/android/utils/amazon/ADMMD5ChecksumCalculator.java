package com.dravitor.android.utils.amazon;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Computes the checksum ADM sends with a message as adm_message_md5: the MD5 of the data pairs,
 * sorted by key and written as "key:value" joined by ",", in UTF-8, encoded in Base64.
 */
public class ADMMD5ChecksumCalculator {

    /**
     * @param data the message's data, without adm_message_md5 and collapse_key
     */
    public String calculateChecksum(Map<String, String> data) {
        SortedMap<String, String> sorted = new TreeMap<String, String>(data);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(entry.getKey()).append(':').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
