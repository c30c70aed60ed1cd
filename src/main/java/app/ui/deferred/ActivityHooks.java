/*
 * Three callbacks that an implementer receives for recreate, start and stop.
 */
package app.ui.deferred;

public interface ActivityHooks {
    void onRecreateHook();

    void onStartHook();

    void onStopHook();
}
