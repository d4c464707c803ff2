/*
 * Writes serialized log entries through an ILogMachine and rotates the current log file once it
 * would pass the size cap. A rotated file gets a random id and the ".cache" suffix, and old cache
 * files of the same type beyond five are pruned. traverse returns an iterator that first turns
 * non-empty live log files into cache files. It then reads every cache file, plus any the machine
 * supplies from elsewhere, in chunks. Each chunk reports the file, its lines and whether the file
 * is finished.
 */
package com.dc.angry.abstraction.abs.log;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.bean.log.AbsLogInfo;
import com.dc.angry.api.interfaces.log.ILogMachine;
import com.dc.angry.api.interfaces.log.ILogMachineStrategy;
import com.dc.angry.base.arch.tuple.Tuple3;
import com.dc.angry.utils.common.CachePathUtils;
import com.dc.angry.utils.common.DeviceUtil;
import com.dc.angry.utils.common.FileIOUtils;
import com.dc.angry.utils.log.Agl;

import java.util.Objects;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 日志收集的抽象类
 */
public abstract class AbsLogStrategy<T extends AbsLogInfo> implements ILogMachineStrategy<T> {

    /**
     * 1024 * 2048 = 2,097,152 bytes. The same value is the rotation threshold in write and the
     * per-chunk read size in the iterator.
     */
    private static final long MAX_READ_LENGTH = 1024 * 2048;
    private static final int MAX_FILE_COUNT = 5;
    private static final String SUFFIX = ".cache";
    protected ILogMachine<T> mLogMachine;

    public AbsLogStrategy(ILogMachine<T> logMachine) {
        this.mLogMachine = logMachine;
    }

    private String cacheFileName(String fileName) {
        // A name that already ends in ".cache" is kept unchanged; otherwise "x" becomes "x-<random
        // id>.cache".
        if (!fileName.endsWith(SUFFIX)) {
            return String.format("%s-%s%s", fileName, DeviceUtil.getRandomId(), SUFFIX);
        }
        return fileName;
    }

    private void cleanCacheFiles(File logParentDir) {
        File[] cacheFiles = logParentDir.listFiles((dir, name) -> name.startsWith(mLogMachine.logType())
                && name.endsWith(SUFFIX));
        if (cacheFiles == null) {
            return;
        }
        // Pruning happens only when there are more than five cache files of this log type.
        if (cacheFiles.length > MAX_FILE_COUNT) {
            int oldSize = cacheFiles.length;
            List<File> deletes = new ArrayList<>();
            // deletes is kept oldest first. A file is inserted before the first entry newer than
            // it, and once the list exceeds length minus five its newest entry is dropped. A file
            // no older than every entry is appended only while the list is not yet full.
            for (File file : cacheFiles) {
                if (deletes.size() == 0) {
                    deletes.add(file);
                    continue;
                }
                int curIndex = deletes.size() - 1, insertPos = -1;
                // The loop goes downward, so the last assignment leaves the lowest index whose
                // file is newer.
                for (int i = curIndex; i >= 0; i--) {
                    File compareFile = deletes.get(i);
                    if (file.lastModified() < compareFile.lastModified()) {
                        insertPos = i;
                    }
                }

                if (insertPos >= 0) {
                    deletes.add(insertPos, file);
                    // With 7 cache files the list may hold at most 7 − 5 = 2 files.
                    if (deletes.size() > oldSize - MAX_FILE_COUNT) {
                        deletes.remove(deletes.size() - 1);
                    }
                } else if (deletes.size() < oldSize - MAX_FILE_COUNT) {
                    deletes.add(file);
                }
            }

            for (File file : deletes) {
                file.delete();
            }
        }
    }

    @Override
    public Iterator<Tuple3<File, List<String>, Boolean>> traverse() {
        return new LogMachineIterator(mLogMachine.logType());
    }

    public void write(T data) {
        String content = JSON.toJSONString(data);
        // The size is counted in bytes of the default charset, not in characters.
        long length = content.getBytes().length;
        File currentLogFile = new File(CachePathUtils.getLogDirPath(),
                mLogMachine.getFileName(System.currentTimeMillis()));
        File parentDir = currentLogFile.getParentFile();
        if (currentLogFile.exists()) {
            // For example, with 2,000,000 bytes on disk and a 100,000-byte entry, the total of
            // 2,100,000 exceeds 2,097,152, so the file is renamed before mLogMachine.write is
            // called.
            if ((currentLogFile.length() + length) > MAX_READ_LENGTH) {
                // 超出了最大存储空间则重命名上传，并移除老的缓存文件
                currentLogFile.renameTo(new File(parentDir, cacheFileName(
                        currentLogFile.getName())));
                if (parentDir != null && parentDir.exists()) {
                    cleanCacheFiles(parentDir);
                }
            }
        }
        mLogMachine.write(content);
    }

    /**
     * Holds the read position between calls. curFileIndex selects the file, and lastAccessIndex is
     * the byte offset to resume from within it, with -1 meaning start from the beginning.
     */
    public class LogMachineIterator implements Iterator<Tuple3<File, List<String>, Boolean>> {

        private final List<File> logFiles = new ArrayList<>();
        private long lastAccessIndex = -1;
        private int curFileIndex;
        /**
         * Counts lines, or whole files for xcrash files, across all files. It is compared against
         * the machine's upload limit.
         */
        private int curUploadCount = 0;

        public LogMachineIterator(String logType) {
            File logParentDir = new File(CachePathUtils.getLogDirPath());
            moveFileToCache(logParentDir, logType);
            // File.listFiles returns null when the log directory is missing or cannot be read, and
            // in that case requireNonNull makes the constructor throw.
            logFiles.addAll(Arrays.asList(Objects.requireNonNull(
                    logParentDir.listFiles((dir, name) -> name.startsWith(logType)
                            && name.endsWith(SUFFIX)))));
            File[] others = mLogMachine.logFilesFromOtherPlace();
            if (others != null) {
                logFiles.addAll(Arrays.asList(others));
            }
        }

        private void moveFileToCache(File logParentDir, String logType) {
            File[] logFiles = logParentDir.listFiles((dir, name) -> name.startsWith(logType)
                    && !name.endsWith(SUFFIX));
            if (logFiles != null) {
                for (File logFile : logFiles) {
                    String destPath = AbsLogStrategy.this.cacheFileName(logFile.getName());
                    // Empty files keep their name and are not picked up as cache files in this
                    // pass.
                    if (logFile.length() > 0 && !logFile.renameTo(
                            new File(logFile.getParent(), destPath))) {
                        Agl.d("log file rename failed: " + logFile.getName());
                    }
                }
            }
        }

        @Override
        public boolean hasNext() {
            // The check uses ">", so with a limit of 100 and a count of exactly 100 one more chunk
            // is still allowed. A chunk can also push the count well past the limit.
            if (curUploadCount > mLogMachine.limitUploadCount()) {
                return false;
            }
            return logFiles.size() > 0 && curFileIndex < logFiles.size();
        }

        @Override
        public Tuple3<File, List<String>, Boolean> next() {
            // When there is nothing left, this returns null instead of throwing
            // NoSuchElementException.
            if (!hasNext()) return null;
            File logFile = logFiles.get(curFileIndex);
            List<String> contents = new ArrayList<>();

            boolean isFileEnd = true;
            if (!mLogMachine.isXCrashFile(logFile)) {
                RandomAccessFile randomAccessFile = null;
                try {
                    randomAccessFile = new RandomAccessFile(logFile, "r");
                    if (lastAccessIndex > 0) {
                        randomAccessFile.seek(lastAccessIndex);
                    }
                    String line;
                    while ((line = randomAccessFile.readLine()) != null) {
                        contents.add(new String(line.getBytes(StandardCharsets.ISO_8859_1),
                                StandardCharsets.UTF_8));
                        curUploadCount++;
                        // A chunk ends once the bytes read since the resume offset reach the cap.
                        // The line that crosses the cap is kept, so a chunk can exceed the cap by
                        // one line. The next call resumes in the same file at the saved pointer.
                        if ((randomAccessFile.getFilePointer()
                                - (lastAccessIndex > 0 ? lastAccessIndex : 0)) >= MAX_READ_LENGTH) {
                            lastAccessIndex = randomAccessFile.getFilePointer();
                            isFileEnd = false;
                            break;
                        }
                    }
                } catch (Exception e) {
                    // On a read error the lines gathered so far are returned, and the file is
                    // treated as finished because isFileEnd is still true.
                    e.printStackTrace();
                } finally {
                    FileIOUtils.close(randomAccessFile);
                }
            } else {
                // An xcrash file is read whole as a single entry and counts as one upload.
                contents.add(FileIOUtils.readFile2String(logFile));
                curUploadCount++;
            }
            // The iterator moves to the next file and resets the offset only after the current
            // file has been read to its end.
            if (isFileEnd) {
                curFileIndex++;
                lastAccessIndex = -1;
            }
            return new Tuple3<>(logFile, contents, isFileEnd);
        }
    }
}
