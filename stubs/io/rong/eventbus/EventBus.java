// Stand-in for the IM kit's bundled EventBus: hands every call on to greenrobot's EventBus 2.4.0,
// which calls the subscribers' onEvent*/onEventMainThread methods by name.
package io.rong.eventbus;

public class EventBus
{
    private static final EventBus defaultInstance = new EventBus();

    private final de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();

    public static EventBus getDefault()
    {
        return defaultInstance;
    }

    public void register(Object subscriber)
    {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber)
    {
        bus.unregister(subscriber);
    }

    public void post(Object event)
    {
        bus.post(event);
    }
}
