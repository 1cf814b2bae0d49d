/*
 * Styleable attribute arrays for parsing animator XML. A TypedArray obtained with one of these
 * arrays is read by position, so an attribute's index is its place in the array.
 */
package app.util;

/**
 * Attribute arrays for the animator parsing in AgeFormatter, in the order androidx's (package-private)
 * AndroidResources declares them, so the indexes read there stay valid.
 */
public class AnimatorStyleables {

    /**
     * Index 0 is interpolator and index 7 is valueType; inserting or reordering an entry shifts
     * every later index the parser reads.
     */
    public static final int[] ANIMATOR = {
            android.R.attr.interpolator, android.R.attr.duration, android.R.attr.startOffset,
            android.R.attr.repeatCount, android.R.attr.repeatMode, android.R.attr.valueFrom,
            android.R.attr.valueTo, android.R.attr.valueType};

    public static final int[] ANIMATOR_SET = {android.R.attr.ordering};

    public static final int[] PROPERTY_VALUES_HOLDER = {
            android.R.attr.valueFrom, android.R.attr.valueTo, android.R.attr.valueType,
            android.R.attr.propertyName};

    /**
     * Here and in PROPERTY_VALUES_HOLDER, valueType sits at index 2, not at the index 7 it has in
     * ANIMATOR.
     */
    public static final int[] KEYFRAME = {
            android.R.attr.value, android.R.attr.interpolator, android.R.attr.valueType,
            android.R.attr.fraction};

    public static final int[] PROPERTY_ANIMATOR = {
            android.R.attr.propertyName, android.R.attr.pathData, android.R.attr.propertyXName,
            android.R.attr.propertyYName};
}
