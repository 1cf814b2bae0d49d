/*
 * Marker interface for the codeword lists' parent adapter; it declares no methods.
 */
package app.program.list;

public interface CodewordCallback extends ItemCallback {
}
