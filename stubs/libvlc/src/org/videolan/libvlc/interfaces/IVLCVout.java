/*
 * Stand-in for LibVLC's org.videolan.libvlc.interfaces.IVLCVout, used by tests and runs on the
 * JVM, where the real LibVLC can't load its native engine. It is compiled into target/test-classes
 * (pom.xml, build-helper add-test-source of stubs/libvlc/src), ahead of the real jar's classes.
 * Only the members the app calls.
 */
package org.videolan.libvlc.interfaces;

import android.view.SurfaceView;

/** The video output of a MediaPlayer: the views it draws into. */
public interface IVLCVout {
    void setVideoView(SurfaceView videoSurfaceView);

    void setWindowSize(int width, int height);

    void attachViews();

    void detachViews();

    boolean areViewsAttached();
}
