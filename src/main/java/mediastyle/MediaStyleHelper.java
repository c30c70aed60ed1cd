/*
 * Static wrappers over Notification.MediaStyle and Notification.Builder. applyMediaSession sets
 * the compact-view actions and the session token only when each is non-null, and returns the same
 * style instance, ready to pass to setStyle.
 */
package mediastyle;

import android.app.Notification;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;

public final class MediaStyleHelper {
    public static Notification.MediaStyle createMediaStyle() {
        return new Notification.MediaStyle();
    }

    public static Notification.MediaStyle applyMediaSession(Notification.MediaStyle mediaStyle, int[] compactActions, MediaSessionCompat.Token token) {
        if (compactActions != null) {
            setCompactActions(mediaStyle, compactActions);
        }
        if (token != null) {
            // The compat token's field e is cast to MediaSession.Token; any other type stored
            // there throws ClassCastException.
            setMediaSession(mediaStyle, (MediaSession.Token) token.e);
        }
        return mediaStyle;
    }

    public static void setMediaSession(Notification.MediaStyle mediaStyle, MediaSession.Token token) {
        mediaStyle.setMediaSession(token);
    }

    public static void setStyle(Notification.Builder builder, Notification.MediaStyle mediaStyle) {
        builder.setStyle(mediaStyle);
    }

    public static void setCompactActions(Notification.MediaStyle mediaStyle, int... actions) {
        // The values are indices into the builder's actions, naming those shown in the compact
        // notification view.
        mediaStyle.setShowActionsInCompactView(actions);
    }
}
