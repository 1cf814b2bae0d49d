package com.redmadrobot.inputmask.model;

/**
 * Stand-in for input-mask's AffinityCalculationStrategy: how the best of several masks is chosen for
 * the text. The app gives one mask only, so the choice never arises.
 */
public enum AffinityCalculationStrategy {
    /**
     * The library's other strategies, such as PREFIX, are missing here.
     */
    WHOLE_STRING
}
