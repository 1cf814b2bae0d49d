/*
 * Interpolates path data for property animation. Each call blends the start and end node arrays
 * node by node at the given fraction into one cached array, and returns that array.
 */
package app.util;

import android.animation.TypeEvaluator;

import androidx.core.graphics.PathParser;

/**
 * Morphs between two path-node arrays of the same shape, reusing one node array for the results.
 */
public class PathDataEvaluator implements TypeEvaluator<PathParser.PathDataNode[]> {

    private PathParser.PathDataNode[] nodeArray;

    @Override
    public PathParser.PathDataNode[] evaluate(float fraction, PathParser.PathDataNode[] startPathData,
                                              PathParser.PathDataNode[] endPathData) {
        // Arrays that differ in node count or commands are rejected before the cache is touched.
        if (!PathParser.canMorph(startPathData, endPathData)) {
            throw new IllegalArgumentException("Can't interpolate between two incompatible pathData");
        }
        // The cache is rebuilt only when its shape stops matching the start data, so the same
        // array comes back every frame and each call overwrites the value an earlier frame
        // returned.
        if (nodeArray == null || !PathParser.canMorph(nodeArray, startPathData)) {
            nodeArray = PathParser.deepCopyNodes(startPathData);
        }
        for (int i = 0; i < startPathData.length; i++) {
            nodeArray[i].interpolatePathDataNode(startPathData[i], endPathData[i], fraction);
        }
        return nodeArray;
    }
}
