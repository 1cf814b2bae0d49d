package ru.valvator.doctor.utils.pojo.wss.response.events;

import app.data.ApiRequests;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;

/**
 * Event for a program being attached to the user or activated; the user's program list is
 * reloaded. The same class serves both event names.
 */
public class ProgramListChanged extends BasicWssEvent implements Processor {

    @Override
    public void process(final Dispatcher dispatcher) {
        dispatcher.handler.post(new Runnable() {
            @Override
            public void run() {
                new ApiRequests(dispatcher.context).loadProgramsList();
            }
        });
    }
}
