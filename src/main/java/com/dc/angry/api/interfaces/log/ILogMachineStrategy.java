package com.dc.angry.api.interfaces.log;

import com.dc.angry.base.arch.tuple.Tuple3;
import com.dc.angry.base.task.ITask;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

/**
 * How a log machine handles one log (send it, or only write it to the local file), and the walk
 * over the stored log files: each step gives a file, a chunk of its lines and whether the chunk ends
 * the file.
 */
public interface ILogMachineStrategy<T> {
    ITask<Unit> handle(T logInfo);

    Iterator<Tuple3<File, List<String>, Boolean>> traverse();
}
