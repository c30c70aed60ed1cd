/*
 * Installs a platform MediaStyle on the holder's notification builder. apply builds a fresh style
 * each time and adds the compact actions and the session token only when each is set. onStop and
 * onDestroy do nothing.
 */
package mediastyle;

import android.app.Notification;
import android.support.v4.media.session.MediaSessionCompat;

import notification.DeviceIdProvider;
import notification.NotificationBuilderHolder;

public final class MediaStyleExtender extends DeviceIdProvider {
    public MediaSessionCompat.Token mediaToken;
    public int[] compactActions;

    @Override
    public final void apply(NotificationBuilderHolder holder) {
        int[] actions = this.compactActions;
        MediaSessionCompat.Token token = this.mediaToken;
        Notification.MediaStyle applyMediaSession = MediaStyleHelper.applyMediaSession(MediaStyleHelper.createMediaStyle(), actions, token);
        MediaStyleHelper.setStyle(holder.builder, applyMediaSession);
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onDestroy() {
    }

    public MediaStyleExtender() {
        // Both fields start null, so until they are assigned, apply installs a bare style.
        this.compactActions = null;
    }
}
