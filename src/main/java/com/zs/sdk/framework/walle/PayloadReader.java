/*
 * Reads id-value pairs from an APK's signing block and returns the value for one id as raw bytes
 * or as a UTF-8 string. getAll opens the file read-only and asks ApkUtil to find the block and
 * parse its pairs. It returns null when the file can't be read or has no signing block, and it
 * closes the channel and the file in every case.
 */
package com.zs.sdk.framework.walle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

public final class PayloadReader {

    private PayloadReader() {
    }

    /**
     * 根据渠道包 id 获取对应的渠道信息字符串
     *
     * @param apk
     * @param id  渠道包id
     * @return 对应的渠道信息字符串
     */
    public static String getString(File apk, int id) {
        String s = null;
        byte[] bytes = get(apk, id);
        if (bytes != null) {
            try {
                // UTF-8 is always supported on Java, so the catch should not run in practice; if
                // it did, the method would return null.
                s = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    /**
     * 根据渠道包 id 获取对应的渠道包 value 本质上渠道信息就是一个键值对
     *
     * @param apk
     * @param id
     * @return 对应的渠道包 value
     */
    public static byte[] get(File apk, int id) {
        // 所有的渠道包 id 和 value
        Map<Integer, ByteBuffer> allChannelMap = getAll(apk);
        // null here means the file could not be read or had no signing block. A missing id also
        // gives null below.
        if (allChannelMap == null) return null;
        ByteBuffer byteBuffer = allChannelMap.get(id);
        if (byteBuffer != null) {
            return getBytes(byteBuffer);
        } else {
            return null;
        }
    }

    /**
     * 真正的值实际上是放在一个 byte 数组里面
     *
     * @param buffer
     * @return
     */
    private static byte[] getBytes(ByteBuffer buffer) {
        // Only the buffer's window from position to limit is copied, shifted by arrayOffset
        // because the buffer may be a slice of a larger backing array. For example, offset 100,
        // position 0 and limit 16 copy indices 100 to 115. array() requires a writable,
        // array-backed buffer.
        return Arrays.copyOfRange(buffer.array(),
                buffer.arrayOffset() + buffer.position(),
                buffer.arrayOffset() + buffer.limit());
    }

    /**
     * 获取所有的渠道包 id 和 value
     *
     * @param apk
     * @return value
     */
    private static Map<Integer, ByteBuffer> getAll(File apk) {

        Map<Integer, ByteBuffer> value = null;

        RandomAccessFile randomAccessFile = null;
        FileChannel fileChannel = null;
        try {
            // 1、读取 apk 包
            randomAccessFile = new RandomAccessFile(apk, "r");
            fileChannel = randomAccessFile.getChannel();
            // 2、获取整个对象 APK Signing Block Magic 签名块
            ByteBuffer byteBuffer = ApkUtil.findApkSigningBlock(fileChannel).getFirst();

            // If either exception is thrown, the empty catches leave value null.
            value = ApkUtil.findIdValues(byteBuffer);
        } catch (IOException e) {
        } catch (SignatureNotFoundException e) {
        } finally {
            // Each resource is closed separately and close errors are ignored, so a failure on one
            // does not stop the other from closing.
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                }
            }
        }

        return value;
    }
}
