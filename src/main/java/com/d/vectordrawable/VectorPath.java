/*
 * Keeps one outline as parsed path nodes and turns it into an android.graphics.Path on request;
 * isClipPath tells the caller whether the outline clips or paints.
 */
package com.d.vectordrawable;

import android.graphics.Path;
import android.support.v4.graphics.PathParser;

/**
 * An outline in viewport coordinates. A plain VectorPath only clips what its group draws after it;
 * {@link VectorFullPath} is the one that paints.
 */
class VectorPath {

    /**
     * The outline as parsed path data, e.g. from {@code PathParser.createNodesFromPathData("M0,0 L24,24")}.
     */
    PathParser.PathDataNode[] nodes;
    String pathName;

    public VectorPath() {
    }

    public VectorPath(VectorPath copy) {
        pathName = copy.pathName;
        nodes = PathParser.deepCopyNodes(copy.nodes);
    }

    /**
     * Replaces the content of the given path with this node's outline.
     */
    public void toPath(Path path) {
        // Reset first so a reused Path never keeps an earlier outline; with null nodes the result
        // is an empty path.
        path.reset();
        if (nodes != null) {
            PathParser.PathDataNode.nodesToPath(nodes, path);
        }
    }

    public boolean isClipPath() {
        return true;
    }

    /**
     * Colors are fixed values here, so no path changes with the drawable's state.
     */
    public boolean isStateful() {
        return false;
    }
}
