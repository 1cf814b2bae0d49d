/*
 * Empty interface that declares no methods or constants.
 */
package app.program.subscribe;

public interface ProgramDialogTag {
}
