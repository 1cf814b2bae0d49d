/*
 * One tag string shared by the log calls of the map code.
 */
package app.util;

/**
 * Log tag shared by the map code.
 */
public class LogTags {

    public static final String tag = "MapManager";
}
