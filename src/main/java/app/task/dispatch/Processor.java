/*
 * A unit of work run with a Dispatcher's shared context, Gson and handler.
 */
package app.task.dispatch;

public interface Processor {
	void process(Dispatcher dispatcher);
}
