/*
 * Empty marker interface that the program adapters implement and that row holders receive.
 */
package app.program.list;

public interface ItemCallback {
}
