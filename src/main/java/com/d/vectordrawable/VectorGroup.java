/*
 * Forms the vector tree: each group keeps its local transform and an ordered list of child groups
 * and paths, and the copy constructor rebuilds the whole subtree while filling a name map through
 * which nodes of the copy can be reached.
 */
package com.d.vectordrawable;

import android.graphics.Matrix;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;

/**
 * A node of the vector tree: a transform applied to its child groups and paths.
 */
class VectorGroup {

    /**
     * {@link VectorGroup}s and {@link VectorPath}s, drawn in order.
     */
    final ArrayList children = new ArrayList();
    /**
     * This group's own transform, relative to its parent.
     */
    final Matrix localMatrix = new Matrix();
    /**
     * The parent's stacked matrix times localMatrix, set by VectorRenderer on each draw.
     */
    final Matrix stackedMatrix = new Matrix();
    /**
     * May be null; an unnamed group is not entered in the name map when copied.
     */
    String groupName;

    public VectorGroup() {
    }

    /**
     * Copies the tree below the given group, and puts every named group and path of the copy in
     * namedNodes under its name.
     */
    public VectorGroup(VectorGroup copy, ArrayMap namedNodes) {
        groupName = copy.groupName;
        // stackedMatrix is not copied, since it is recomputed on each draw.
        localMatrix.set(copy.localMatrix);
        for (int i = 0; i < copy.children.size(); i++) {
            Object child = copy.children.get(i);
            if (child instanceof VectorGroup) {
                children.add(new VectorGroup((VectorGroup) child, namedNodes));
            } else {
                // VectorFullPath is tested first because it is also a VectorPath; otherwise a full
                // path would be copied without its paint settings.
                VectorPath path = child instanceof VectorFullPath
                        ? new VectorFullPath((VectorFullPath) child) : new VectorPath((VectorPath) child);
                children.add(path);
                if (path.pathName != null) {
                    namedNodes.put(path.pathName, path);
                }
            }
        }
        // The group registers itself after its children; when names repeat, ArrayMap.put keeps the
        // entry put last.
        if (groupName != null) {
            namedNodes.put(groupName, this);
        }
    }

    /**
     * A group holds only a transform, which no state changes; VectorRenderer asks its children.
     */
    public boolean isStateful() {
        return false;
    }
}
