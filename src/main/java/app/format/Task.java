/*
 * Abstract unit of work with a single execute() method that subclasses implement.
 */
package app.format;

public abstract class Task {
    public abstract void execute();
}
