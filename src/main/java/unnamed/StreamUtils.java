/*
 * Stream copy helpers that read into a byte buffer until end of stream and return the number of
 * bytes written, plus close methods that swallow any exception. copy uses a 4 KB buffer, and
 * copyToIntResult narrows the long total to an int.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    /**
     * 通过本方法拷贝的数据的总大小如果超过了int可以表示的范围，就会返回-1
     * int 超过(2^31-1)个字节的数据量会转成负数
     */
    public static int copyToIntResult(final InputStream input, final OutputStream output)
            throws IOException {
        final long count = copy(input, output);
        // A total above Integer.MAX_VALUE returns -1 instead of wrapping: for example,
        // 3,000,000,000 bytes gives -1.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /**
     * 指定输出缓冲区大小
     */
    public static long copyWithBufferSize(final InputStream input, final OutputStream output, int bufferSize) throws IOException {
        return copyWithBuffer(input, output, new byte[bufferSize]);
    }

    /**
     * 4K 的缓冲区
     */
    public static long copy(final InputStream input, final OutputStream output)
            throws IOException {
        return copyWithBufferSize(input, output, 1024 * 4);
    }

    public static long copyWithBuffer(final InputStream input, final OutputStream output, byte[] buffer)
            throws IOException {
        long count = 0;
        int n = 0;
        // Neither stream is flushed or closed here, so the caller remains responsible for both.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                // Exceptions from close are dropped, so this can run in a finally block without
                // hiding an earlier error.
                inputStream.close();
            } catch (Exception e) {
                // ignore occur exception
            }
        }
    }

    public static void closeQuietly(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
                // ignore occur exception
            }
        }
    }

}
