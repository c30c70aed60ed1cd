/*
 * When invoked, gets the host's delegate and calls prepare. It then passes the
 * "androidx:appcompat" key to a member of the host, and only then calls the delegate's onCreate.
 */
package app.ui.deferred;

public final class DelegateStartCallback implements e.b_2 {
    public final HostActivity host;

    public DelegateStartCallback(HostActivity hostActivity) {
        this.host = hostActivity;
    }

    @Override
    public final void a() {
        AppDelegate delegate = this.host.getDelegate();
        delegate.prepare();
        this.host.h.b.a("androidx:appcompat");
        delegate.onCreate();
    }
}
