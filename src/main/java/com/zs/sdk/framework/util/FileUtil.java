/*
 * Reads text from assets and keeps small key-value settings as a JSON object in a file whose bytes
 * are XORed with a repeating key. saveConfig reads the whole file, updates one key and rewrites
 * it, and readConfig reads one key back. Both go through read and write, which apply the same
 * transform in opposite directions.
 */
package com.zs.sdk.framework.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.json.JSONObject;

public class FileUtil {

    /**
     * 读取assets下的文件
     *
     * @param context  上下文
     * @param filePath 文件路径
     */
    public static String readAssetsFile(Context context, String filePath) {
        String result = null;
        try {
            // Read without the XOR step; returns null when the asset cannot be opened.
            result = read(context.getAssets().open(filePath), false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String readConfig(String filePath, String name,
                                    String defaultValue) {
        File file = new File(filePath);
        String result = null;
        // Returns null, not defaultValue, when the file is missing or cannot be read or parsed;
        // defaultValue is used only when the JSON parses but lacks the key.
        if (file.exists()) {
            try {
                String data = read(new FileInputStream(file), true);
                JSONObject jsonObject = new JSONObject(data);
                result = jsonObject.optString(name, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void saveConfig(String filePath, String key, String value) {
        File file = new File(filePath);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            // Gives up without saving if the directory cannot be made.
            if (!parentFile.mkdirs()) {
                ZsLogUtil.e("创建文件夹失败：" + parentFile.getAbsolutePath());
                return;
            }
        }

        JSONObject jsonObject;
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    ZsLogUtil.e("创建文件失败：" + filePath);
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                ZsLogUtil.e("创建文件失败：" + filePath);
                return;
            }
            jsonObject = new JSONObject();
        } else {
            String data = null;
            try {
                data = read(new FileInputStream(file), true);
                jsonObject = new JSONObject(data);
            } catch (Exception e) {
                // Content that cannot be read or parsed is replaced by a new object, so any other
                // keys it held are lost when this save rewrites the file.
                jsonObject = new JSONObject();
            }
        }

        try {
            jsonObject.put(key, value);
            // The whole file is rewritten with the new JSON text, since FileOutputStream truncates
            // it on opening.
            write(new FileOutputStream(file), jsonObject.toString(), true);
        } catch (Exception e) {
            e.printStackTrace();
            ZsLogUtil.e("保存文件失败：" + filePath);
        }
    }

    private static String read(InputStream inputStream, boolean isDecrypt) throws IOException {
        if (isDecrypt) {
            byte[] result = new byte[1024];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int len;

            // The whole content is collected into one array because each byte's key position
            // depends on its offset from the start of the file.
            while ((len = inputStream.read(result)) > 0) {
                byteArrayOutputStream.write(result, 0, len);
            }

            result = byteArrayOutputStream.toByteArray();
            decrypt(result);
            inputStream.close();
            byteArrayOutputStream.close();
            return new String(result);
        }

        StringBuilder stringBuilder = new StringBuilder();

        // readLine strips line terminators, so multi-line text comes back joined without
        // separators.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

        String temp;
        while ((temp = bufferedReader.readLine()) != null) {
            stringBuilder.append(temp);
        }
        bufferedReader.close();
        return stringBuilder.toString();
    }

    private static void write(OutputStream outputStream, String data, boolean isEncrypt) throws IOException {
        // getBytes here and new String in read both use the platform default charset, so a saved
        // file decodes back correctly only under the same charset.
        byte[] dataArray = data.getBytes();

        if (isEncrypt)
            encrypt(dataArray);

        outputStream.write(dataArray);
        outputStream.flush();
        outputStream.close();
    }

    private final static byte[] ENCRYPT_KEY = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06};

    private static void encrypt(byte[] source) {
        if (source == null || source.length <= 0)
            return;

        int length = source.length;
        int len = ENCRYPT_KEY.length;

        for (int i = 0; i < length; i++) {
            // The key repeats cyclically: byte i uses key entry i % 6, so for example byte 7 uses
            // entry 1.
            source[i] = (byte) (source[i] ^ ENCRYPT_KEY[i % len]);
        }
    }

    /**
     * Identical to encrypt, since XOR with the same key byte undoes itself: (b ^ k) ^ k == b.
     */
    private static void decrypt(byte[] source) {
        if (source == null || source.length <= 0)
            return;

        int length = source.length;
        int len = ENCRYPT_KEY.length;

        for (int i = 0; i < length; i++) {
            source[i] = (byte) (source[i] ^ ENCRYPT_KEY[i % len]);
        }
    }
}
