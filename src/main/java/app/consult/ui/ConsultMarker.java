/*
 * Empty marker interface with no members to implement.
 */
package app.consult.ui;

public interface ConsultMarker {
}
