/*
 * Splits a slash- or backslash-separated string into segments and walks them with a cursor, one
 * segment at a time. next() advances the cursor, hasNext() checks it, reset() rewinds it, and
 * leftOfCursor() returns the segments already consumed. lte tests whether this path is a prefix of
 * another, and toString joins the segments with '/'.
 */
package com.dc.angry.base.arch.node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Path implements IPath {

    private String[] path;

    /**
     * Index of the segment next() returns. It starts at 0 in every new Path, clones included.
     */
    private int cursor;

    public Path(String path) {
        // 使用正则来处理
        String[] segment = path.split("(//|/|\\\\|\\\\\\\\)");
        List<String> path_ = new ArrayList<>();
        for (String s : segment) {
            if (!s.trim().isEmpty()) {
                path_.add(s);
            }
        }
        this.path = path_.toArray(new String[0]);
    }

    /**
     * The segments are used as given, without splitting or dropping empty entries.
     */
    public Path(String[] path) {
        this.path = path;
    }

    public Path(List<String> path) {
        this.path = path.toArray(new String[0]);
    }

    @Override
    public IPath concat(String segment) {
        List<String> tmp = new ArrayList<>(Arrays.asList(path));
        tmp.add(segment);
        return new Path(tmp);
    }

    @Override
    public boolean hasNext() {
        return cursor < path.length;
    }

    @Override
    public IPath leftOfCursor() {
        // The segments before the cursor: after two next() calls on a/b/c this gives a/b.
        return new Path(Arrays.copyOf(path, cursor));
    }

    /**
     * Prefix test: a/b lte a/b/c is true, a/c lte a/b/c is false, and an empty path is lte any
     * path.
     */
    @Override
    public boolean lte(IPath target) {
        String[] l = this.toArray();
        String[] r = target.toArray();
        if (l.length > r.length) {
            return false;
        }
        for (int i = 0; i < l.length; i++) {
            if (!(l[i].equals(r[i]))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The copy's cursor starts at 0, whatever this path's cursor is.
     */
    @Override
    public IPath myClone() {
        return new Path(this.path);
    }

    @Override
    public String next() {
        // There is no bounds check, so going past the end throws ArrayIndexOutOfBoundsException.
        // Check hasNext() first.
        return path[cursor++];
    }

    @Override
    public void reset() {
        cursor = 0;
    }

    @Override
    public String[] toArray() {
        return this.path.length == 0 ? new String[0] : Arrays.copyOf(this.path, this.path.length);
    }

    @Override
    public String toString() {
        if (this.path.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int length = this.path.length - 1;
        for (int i = 0; i < length; i++) {
            sb.append(this.path[i]).append("/");
        }
        sb.append(this.path[length]);
        return sb.toString();
    }
}
