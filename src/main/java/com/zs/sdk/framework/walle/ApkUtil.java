package com.zs.sdk.framework.walle;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 读取 APK 签名块（APK Signing Block）。
 * <p>
 * The block sits right before the ZIP Central Directory:
 * uint64 size, id-value pairs (uint64 length, uint32 id, length - 4 value bytes),
 * uint64 size again, then the 16-byte magic "APK Sig Block 42". Both size fields count the
 * bytes after the first one, i.e. the whole block minus 8. All numbers are little-endian.
 */
final class ApkUtil {

    private ApkUtil() {
    }

    /**
     * End of Central Directory 记录的签名
     */
    private static final int EOCD_SIGNATURE = 0x06054b50;
    /**
     * End of Central Directory 记录的最小长度（没有注释时）
     */
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_COMMENT_LENGTH_OFFSET = 20;
    private static final int EOCD_CENTRAL_DIR_OFFSET_OFFSET = 16;
    private static final int MAX_COMMENT_SIZE = 0xFFFF;

    private static final byte[] APK_SIG_BLOCK_MAGIC = {
            'A', 'P', 'K', ' ', 'S', 'i', 'g', ' ', 'B', 'l', 'o', 'c', 'k', ' ', '4', '2'};
    /**
     * 签名块尾部：uint64 size + 16 字节 magic
     */
    private static final int APK_SIG_BLOCK_FOOTER_SIZE = 8 + 16;
    /**
     * 最小的签名块：两个 size 字段 + magic，没有 id-value
     */
    private static final int APK_SIG_BLOCK_MIN_SIZE = 8 + APK_SIG_BLOCK_FOOTER_SIZE;

    /**
     * Returns the whole signing block (first size field through the magic) as a little-endian,
     * array-backed buffer, paired with its offset in the file.
     */
    public static Pair<ByteBuffer, Long> findApkSigningBlock(FileChannel fileChannel)
            throws IOException, SignatureNotFoundException {
        long centralDirOffset = findCentralDirStartOffset(fileChannel);
        if (centralDirOffset < APK_SIG_BLOCK_MIN_SIZE) {
            throw new SignatureNotFoundException("APK too small for APK Signing Block. ZIP Central Directory offset: "
                    + centralDirOffset);
        }

        // 读取签名块尾部：size 和 magic
        ByteBuffer footer = read(fileChannel, centralDirOffset - APK_SIG_BLOCK_FOOTER_SIZE, APK_SIG_BLOCK_FOOTER_SIZE);
        for (int i = 0; i < APK_SIG_BLOCK_MAGIC.length; i++) {
            if (footer.get(8 + i) != APK_SIG_BLOCK_MAGIC[i]) {
                throw new SignatureNotFoundException("No APK Signing Block before ZIP Central Directory");
            }
        }
        long sizeInFooter = footer.getLong(0);
        // the size counts everything after the first size field, so the smallest block gives 24
        if (sizeInFooter < APK_SIG_BLOCK_MIN_SIZE - 8 || sizeInFooter > Integer.MAX_VALUE - 8) {
            throw new SignatureNotFoundException("APK Signing Block size out of range: " + sizeInFooter);
        }
        int totalSize = (int) (sizeInFooter + 8);
        long blockOffset = centralDirOffset - totalSize;
        if (blockOffset < 0) {
            throw new SignatureNotFoundException("APK Signing Block offset out of range: " + blockOffset);
        }

        ByteBuffer block = read(fileChannel, blockOffset, totalSize);
        long sizeInHeader = block.getLong(0);
        if (sizeInHeader != sizeInFooter) {
            throw new SignatureNotFoundException("APK Signing Block sizes in header and footer do not match: "
                    + sizeInHeader + " vs " + sizeInFooter);
        }
        return new Pair<ByteBuffer, Long>(block, blockOffset);
    }

    /**
     * Splits the id-value pairs of a signing block found by findApkSigningBlock. Each value is a
     * slice of the block (array-backed, position 0, limit = its length).
     */
    public static Map<Integer, ByteBuffer> findIdValues(ByteBuffer apkSigningBlock) throws SignatureNotFoundException {
        if (apkSigningBlock.capacity() < APK_SIG_BLOCK_MIN_SIZE) {
            throw new SignatureNotFoundException("APK Signing Block too small: " + apkSigningBlock.capacity());
        }
        // 跳过开头的 size 和结尾的 size + magic
        ByteBuffer pairs = slice(apkSigningBlock, 8, apkSigningBlock.capacity() - APK_SIG_BLOCK_FOOTER_SIZE);

        Map<Integer, ByteBuffer> idValues = new LinkedHashMap<Integer, ByteBuffer>();
        int entryCount = 0;
        while (pairs.hasRemaining()) {
            entryCount++;
            if (pairs.remaining() < 8) {
                throw new SignatureNotFoundException("Insufficient data to read size of APK Signing Block entry #"
                        + entryCount);
            }
            long length = pairs.getLong();
            if (length < 4 || length > pairs.remaining()) {
                throw new SignatureNotFoundException("APK Signing Block entry #" + entryCount
                        + " size out of range: " + length + ", available: " + pairs.remaining());
            }
            int id = pairs.getInt();
            int valueStart = pairs.position();
            int valueEnd = valueStart + (int) (length - 4);
            idValues.put(id, slice(pairs, valueStart, valueEnd));
            pairs.position(valueEnd);
        }
        return idValues;
    }

    /**
     * 找到 End of Central Directory 记录并读出 Central Directory 的偏移。
     * The record is the last thing in the file, followed only by its comment (up to 65535 bytes),
     * so the tail is scanned backwards for a signature whose comment length fits exactly.
     */
    private static long findCentralDirStartOffset(FileChannel fileChannel)
            throws IOException, SignatureNotFoundException {
        long fileSize = fileChannel.size();
        if (fileSize < EOCD_MIN_SIZE) {
            throw new SignatureNotFoundException("APK too small for ZIP End of Central Directory record: " + fileSize);
        }
        int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + MAX_COMMENT_SIZE);
        long tailOffset = fileSize - tailSize;
        ByteBuffer tail = read(fileChannel, tailOffset, tailSize);

        for (int commentLength = 0; commentLength <= tailSize - EOCD_MIN_SIZE; commentLength++) {
            int eocdPos = tailSize - EOCD_MIN_SIZE - commentLength;
            if (tail.getInt(eocdPos) == EOCD_SIGNATURE
                    && (tail.getShort(eocdPos + EOCD_COMMENT_LENGTH_OFFSET) & 0xFFFF) == commentLength) {
                long centralDirOffset = tail.getInt(eocdPos + EOCD_CENTRAL_DIR_OFFSET_OFFSET) & 0xFFFFFFFFL;
                if (centralDirOffset > tailOffset + eocdPos) {
                    throw new SignatureNotFoundException("ZIP Central Directory offset out of range: "
                            + centralDirOffset);
                }
                return centralDirOffset;
            }
        }
        throw new SignatureNotFoundException("Not an APK file: ZIP End of Central Directory record not found");
    }

    /**
     * 从 offset 处读取 size 字节，返回小端的堆内 buffer（position 0）
     */
    private static ByteBuffer read(FileChannel fileChannel, long offset, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        long position = offset;
        while (buffer.hasRemaining()) {
            int count = fileChannel.read(buffer, position);
            if (count < 0) {
                throw new EOFException("Unexpected end of file at " + position);
            }
            position += count;
        }
        buffer.flip();
        return buffer;
    }

    /**
     * source 中 [start, end) 的一段，小端，共享同一个数组
     */
    private static ByteBuffer slice(ByteBuffer source, int start, int end) {
        ByteBuffer copy = source.duplicate();
        copy.limit(end);
        copy.position(start);
        ByteBuffer result = copy.slice();
        result.order(ByteOrder.LITTLE_ENDIAN);
        return result;
    }
}
