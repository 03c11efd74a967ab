package nts.app.core.event;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's event bus: MainActivity registers for PushEvent and PkiEvent; events may be posted
 * from any thread.
 */
public final class AppEvents extends Bus {

    public static final AppEvents instance = new AppEvents();

    private AppEvents() {
        super(ThreadEnforcer.ANY, "nts");
    }
}
