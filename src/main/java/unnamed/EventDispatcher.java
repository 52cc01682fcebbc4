package unnamed;

import org.greenrobot.eventbus.EventBus;

/** Posts events to the app's subscribers through the default EventBus. */
public final class EventDispatcher {

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    public static EventDispatcher instance() {
        return INSTANCE;
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
