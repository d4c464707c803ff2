package com.dc.angry.api.interfaces.log;

import com.dc.angry.api.bean.service.crash.CrashRespondData;
import com.dc.angry.base.task.ITask;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * Stores logs of one type in per-day files and uploads them. dump hands a log to the current
 * strategy; send uploads data read from a file (or the given values as a JSON array); extArgs are
 * the extra fields of an upload.
 */
public interface ILogMachine<T> {
    String logType();

    Map<String, Object> extArgs();

    List<String> read();

    List<String> read(Date date);

    ILogMachineStrategy<T> getStrategy();

    void changeLogStrategy(ILogMachineStrategy<T> strategy);

    void write(String data);

    boolean delete();

    boolean delete(Date date);

    boolean deleteFile(File file);

    String getFileName(long date);

    ITask<Unit> dump(T data);

    File[] logFilesFromOtherPlace();

    long limitUploadCount();

    boolean isXCrashFile(File file);

    ITask<CrashRespondData> send(String data, String file);

    ITask<CrashRespondData> send(String file, Object... data);
}
