/*
 * Stand-in for LibVLC's org.videolan.libvlc.LibVLC, used by tests and runs on the JVM: the real
 * class loads the native engine and calls System.exit(1) when it can't. It is compiled into
 * target/test-classes (pom.xml, build-helper add-test-source of stubs/libvlc/src), ahead of the
 * real jar's classes. Only the members the app calls.
 */
package org.videolan.libvlc;

import android.content.Context;

import org.videolan.libvlc.interfaces.ILibVLC;

import java.util.List;

/** The engine instance that media and players are created from; it plays nothing itself. */
public class LibVLC implements ILibVLC {
    private final Context appContext;
    private boolean released;

    public LibVLC(Context context, List<String> options) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public LibVLC(Context context) {
        this(context, null);
    }

    @Override
    public Context getAppContext() {
        return appContext;
    }

    @Override
    public boolean retain() {
        return !released;
    }

    @Override
    public void release() {
        released = true;
    }

    @Override
    public boolean isReleased() {
        return released;
    }

    @Override
    public ILibVLC getLibVLC() {
        return this;
    }
}
