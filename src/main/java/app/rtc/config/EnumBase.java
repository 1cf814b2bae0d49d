/*
 * The constructor accepts ordinal, name, reason and description but stores none of them.
 */
package app.rtc.config;

public class EnumBase {

    public EnumBase(int ordinal, String name, int reason, String description) {
        // Intentionally empty
    }
}
