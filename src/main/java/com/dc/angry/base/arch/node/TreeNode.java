/*
 * Builds a tree of values keyed by path segments, moving an IPath's cursor forward as it descends.
 * put creates missing nodes along the way and stores the value where the path ends. find follows
 * existing children and returns null at the first missing segment. Each created node records its
 * parent and its own copy of the prefix leading to it.
 */
package com.dc.angry.base.arch.node;

import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.arch.func.Func2;

import java.util.HashMap;
import java.util.Map;

public class TreeNode<T> {

    public T value;
    public Map<String, TreeNode<T>> children = new HashMap<>();
    public final TreeNode<T> parent;
    private final IPath path;

    public TreeNode(TreeNode<T> parent, IPath path) {
        this.parent = parent;
        this.path = path;
    }

    private Func2<TreeNode<T>, TreeNode<T>, IPath> getCreateAction() {
        return (target, path) -> new TreeNode<>(this, path.myClone());
    }

    /**
     * Reads from the path's current cursor and advances it, so reset a reused path first, or the
     * lookup starts part-way down.
     */
    public TreeNode<T> find(IPath path) {
        if (!path.hasNext()) {
            return this;
        } else {
            String flag = path.next();
            if (!children.containsKey(flag)) {
                return null;
            }
            return children.get(flag).find(path);
        }
    }

    /**
     * This node's value must pass func, or null is returned before any descent.
     */
    public TreeNode<T> find(IPath path, Func1<Boolean, T> func) {
        if (!func.call(value)) {
            return null;
        }
        if (!path.hasNext()) {
            return this;
        } else {
            String flag = path.next();
            if (!children.containsKey(flag)) {
                return null;
            }
            return children.get(flag).find(path);
        }
    }

    public IPath getPath() {
        return path;
    }

    /**
     * Putting v at a/b on an empty root creates child a (path a), then its child b (path a/b), and
     * sets b's value; a keeps a null value. An exhausted path sets this node's own value.
     */
    public void put(IPath path, T value) {
        if (!path.hasNext()) {
            this.value = value;
        } else {
            String flag = path.next();
            if (!children.containsKey(flag)) {
                // get create function
                TreeNode<T> target = getCreateAction().call(this, path.leftOfCursor());
                children.put(flag, target);
                target.put(path, value);
            } else {
                children.get(flag).put(path, value);
            }
        }
    }

}
