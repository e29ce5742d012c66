/*
 * Checks which channel id the SDK ends up with. Each test writes a small temporary ZIP as the
 * app's APK, points sourceDir at it and reloads ZsSDKConfig. A channel value from the APK signing
 * block replaces HD_CHANNEL_ID; without one, the config value "1" stays. A channel set on HumeSDK
 * then wins at SDK start: it reaches the init result, AppLog's config and the user.init request.
 * HumeSDK.channel is static, so the test sets it back to null in finally.
 */
package com.zs.sdk.framework.walle;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bytedance.applog.AppLog;
import com.bytedance.hume.readapk.HumeSDK;
import com.zs.SdkTestHelper;
import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.config.ZsSDKConfig;
import com.zs.stub.server.SdkStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The channel id: from the APK's signing block (Walle), else the config file; HumeSDK's replaces it. */
@RunWith(RobolectricTestRunner.class)
public class ChannelIdTest {

    /**
     * The standard ID of a v2 signature pair; here its value is 40 zero bytes, used only so that
     * the block has a signature pair.
     */
    private static final int V2_SIGNATURE_ID = 0x7109871a;
    private static final int CHANNEL_ID = 0x71777777;

    @Test
    public void channelComesFromTheApkThenFromHume() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<Integer, byte[]> block = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, so the signature pair is written before the channel
        // pair.
        block.put(V2_SIGNATURE_ID, new byte[40]);
        block.put(CHANNEL_ID, "{\"channel\":\"walle_88\",\"agent\":\"a1\"}".getBytes(StandardCharsets.UTF_8));
        app.getApplicationInfo().sourceDir = apk("signed", block).getPath();
        ZsSDKConfig.loadConfig(app);
        // The channel key of the JSON stored under CHANNEL_ID replaces the config file's
        // HD_CHANNEL_ID.
        assertEquals("walle_88", ZsSDKConfig.readSdkConfig("HD_CHANNEL_ID"));

        HumeSDK.channel = "hume_7";
        try {
            // The channel is read from HumeSDK during startup, so it must be set before
            // applicationOnCreate and startApp.
            ZsSDK.getInstance().applicationOnCreate(app);
            SdkStubServer server = SdkTestHelper.server();
            SdkTestHelper.startApp();
            assertEquals("hume_7", SdkTestHelper.lastResult(1).getString("channel_id"));
            assertEquals("hume_7", AppLog.getInitConfig().getChannel());
            // Takes the last user.init request the server saw, so an earlier request from another
            // test cannot satisfy the check.
            assertEquals("hume_7", server.requests.stream().filter(r -> r.route.equals("user.init"))
                    .reduce((first, last) -> last).get().params.get("ad_code"));
        } finally {
            HumeSDK.channel = null;
        }
    }

    @Test
    public void apkWithoutChannelKeepsTheConfigFileChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<Integer, byte[]> signatureOnly = new LinkedHashMap<>();
        signatureOnly.put(V2_SIGNATURE_ID, new byte[40]);
        Map<Integer, byte[]> noChannelKey = new LinkedHashMap<>();
        noChannelKey.put(CHANNEL_ID, "{\"agent\":\"a1\"}".getBytes(StandardCharsets.UTF_8));
        File notZip = File.createTempFile("game", ".apk");
        notZip.deleteOnExit();
        new FileOutputStream(notZip).close();
        // A plain ZIP, a block with only a signature pair, a channel pair whose JSON has no
        // channel key, and an empty file that is no ZIP at all all leave HD_CHANNEL_ID at "1".
        for (File file : new File[] {apk("", null), apk("", signatureOnly), apk("", noChannelKey), notZip}) {
            app.getApplicationInfo().sourceDir = file.getPath();
            ZsSDKConfig.loadConfig(app);
            assertEquals(file.getName(), "1", ZsSDKConfig.readSdkConfig("HD_CHANNEL_ID"));
        }
    }

    /**
     * A small ZIP with the given comment; with pairs, an APK Signing Block holding them sits
     * between the last entry and the central directory, whose offset the end record then gives.
     */
    private static File apk(String comment, Map<Integer, byte[]> pairs) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.write(new byte[] {1, 2, 3});
            out.closeEntry();
            out.setComment(comment);
        }
        byte[] bytes = zip.toByteArray();
        // The end-of-central-directory record is 22 fixed bytes plus the comment, so for "signed"
        // (6 ASCII bytes) it starts 28 bytes before the end.
        int endRecord = bytes.length - 22 - comment.length();
        ByteBuffer end = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The little-endian int at offset 16 of that record is where the central directory starts,
        // which is also where the last entry's data ends.
        int centralDir = end.getInt(endRecord + 16);
        ByteBuffer block = ByteBuffer.allocate(0);
        if (pairs != null) {
            // The block's size field counts everything after itself: each pair, the trailing size
            // (8) and the magic (16). For a signature pair alone, 24 + 12 + 40 = 76.
            long size = 8 + 16;
            for (byte[] value : pairs.values()) {
                size += 12 + value.length;
            }
            // Adds 8 for the leading size field, which the size does not count, so that block
            // takes 84 bytes.
            block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
            block.putLong(size);
            for (Map.Entry<Integer, byte[]> pair : pairs.entrySet()) {
                // Each pair is a long length counting the 4-byte ID plus the value, then the int
                // ID, then the value bytes.
                block.putLong(4 + pair.getValue().length).putInt(pair.getKey()).put(pair.getValue());
            }
            block.putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
            // The block is inserted before the central directory, so the record's offset moves
            // forward by the block's full length or a reader would look for the directory in the
            // wrong place.
            end.putInt(endRecord + 16, centralDir + block.capacity());
        }
        File file = File.createTempFile("game", ".apk");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the entries, then the block (empty when there are no pairs), then the central
            // directory and end record unchanged apart from that offset.
            out.write(bytes, 0, centralDir);
            out.write(block.array());
            out.write(bytes, centralDir, bytes.length - centralDir);
        }
        return file;
    }
}
