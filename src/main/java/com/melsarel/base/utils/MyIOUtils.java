/*
 * Compares two input streams chunk by chunk and defines the exception types used for storage and
 * read failures. equals drives the private fill helper on each stream in turn, so both streams are
 * read in 4096-byte steps and compared position by position. Write errors share the
 * IOWriteException root, with storage-full errors split into internal and external kinds; read
 * errors share IOReadException, with an HTTP response variant. CheckCanWrite lets a caller refuse
 * a write of a given length by throwing one of these.
 */
package com.melsarel.base.utils;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.InputStream;

public class MyIOUtils {

    /**
     * 比较2个InputStream的内容是否相同
     * 
     * @param input1 InputStream 1
     * @param input2 InputStream 2
     * @return true 表示2个InputStream的内容是相同的
     * @throws IOException if an I/O error occurs
     */
    public static boolean equals(InputStream input1, InputStream input2) throws IOException {
        byte[] buffer1 = new byte[DEFAULT_BUFFER_SIZE];
        byte[] buffer2 = new byte[DEFAULT_BUFFER_SIZE];

        int n1, n2;
        while (true) {
            // Both streams are read to the same depth each round; neither is closed here, so the
            // caller still owns them.
            n1 = fill(input1, buffer1);
            n2 = fill(input2, buffer2);

            // Each round fills both buffers fully unless a stream ends, so a different count means
            // one stream ended first.
            if (n1 != n2) {
                return false;
            }
            // Both counts are -1 only when both streams ended together. Example: two identical
            // 5000-byte streams give 4096/4096, then 904/904, then -1/-1, so the result is true;
            // two empty streams are equal on the first round.
            if (n1 == -1) {
                return true;
            }

            for (int i = 0; i < n1; i++) {
                if (buffer1[i] != buffer2[i]) {
                    return false;
                }
            }
        }
    }
    /**
     * Keeps calling read because one call may return fewer bytes than asked; stops at a full
     * buffer or at end of stream.
     */
    private static int fill(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int n = in.read(buffer, total, buffer.length - total);
            if (n == -1) {
                break;
            }
            total += n;
        }
        // A short final chunk is returned as its count and the end shows up as -1 only on the next
        // call, so 0 is never returned.
        return total == 0 ? -1 : total;
    }

    private static final int DEFAULT_BUFFER_SIZE = 4096;
    
    /**
     * 在往SD卡存储数据时检查是否可写
     * 
     */
    public interface CheckCanWrite {
        
        /**
         * 在往SD卡存储数据时检查是否可写
         * 
         * @param len 即将存储的数据的大小
         * @throws IOWriteException 代表在向SD卡写数据的过程中出错了(比如空间不足)
         */
        public void check(int len) throws IOWriteException;
    }

    /**
     * 写内部存储时出错
     */
    public static class InternalStorageWriteException extends IOWriteException {
        
        private static final long serialVersionUID = 1L;

        public InternalStorageWriteException() {
            super();
        }

        public InternalStorageWriteException(Throwable e) {
            super(e);
        }
    }
    
    /**
     * 写SD卡时出错
     * 
     */
    public static class ExternalStorageWriteException extends IOWriteException {

        private static final long serialVersionUID = 1L;
        
        public ExternalStorageWriteException() {
            super();
        }
        
        public ExternalStorageWriteException(Throwable e) {
            super(e);
        }
    }
    
    /**
     * 代表在向SD卡写数据的过程中出错了(比如空间不足)。
     */
    public static class IOWriteException extends IOException {
        
        private static final long serialVersionUID = 1L;

        public IOWriteException() {
            super();
        }
        
        /**
         * The cause is logged at warning level under a fixed tag rather than passed to super, so
         * getCause() of this exception, and of every subclass built through this constructor, is
         * null.
         */
        public IOWriteException(Throwable e) {
            super();
            android.util.Log.w("IOWriteException", e);
        }
        
    }

    /**
     * 存储空间不足
     */
    public static class StorageFullException extends IOWriteException {

        private static final long serialVersionUID = 1L;

        public StorageFullException() {
            super();
        }
        
        public StorageFullException(Throwable e) {
            super(e);
        }
    }
    
    /**
     * 系统内存不足
     * 
     */
    public static class InternalStorageFullException extends StorageFullException {

        private static final long serialVersionUID = 1L;

        public InternalStorageFullException() {
            super();
        }
        
        public InternalStorageFullException(Throwable e) {
            super(e);
        }
    }

    /**
     * SD卡空间不足
     * 
     */
    public static class ExternalStorageFullException extends StorageFullException {

        private static final long serialVersionUID = 1L;
        
        public ExternalStorageFullException() {
            super();
        }
        
        public ExternalStorageFullException(Throwable e) {
            super(e);
        }
    }
    
    /**
     * 读取数据的过程中出错
     */
    public static class IOReadException extends IOException {
        
        private static final long serialVersionUID = 1L;
        
        public IOReadException() {
            super();
        }
        
        /**
         * The annotation silences lint's API-level check for the super(Throwable) call; unlike the
         * write exceptions, this one keeps e as its cause.
         */
        @SuppressLint("NewApi")
        public IOReadException(Throwable e) {
            super(e);
        }
        
    }
    
    /**
     * 读取HTTP响应时出错
     * 
     */
    public static class HttpReadResponseException extends IOReadException {

        private static final long serialVersionUID = 1L;

        public HttpReadResponseException() {
            super();
        }
        
        public HttpReadResponseException(Throwable e) {
            super(e);
        }
        
    }

}
