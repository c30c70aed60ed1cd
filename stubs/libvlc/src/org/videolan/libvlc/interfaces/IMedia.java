/*
 * Stand-in for LibVLC's org.videolan.libvlc.interfaces.IMedia and the track types nested in it,
 * used by tests and runs on the JVM, where the real LibVLC can't load its native engine. It is
 * compiled into target/test-classes (pom.xml, build-helper add-test-source of stubs/libvlc/src),
 * ahead of the real jar's classes. Only the members the app calls; constants keep the real values.
 */
package org.videolan.libvlc.interfaces;

import android.net.Uri;

/** A playable item: its URI, options, length and elementary stream tracks. */
public interface IMedia {

    /** One elementary stream of a media. */
    abstract class Track {
        public static class Type {
            public static final int Unknown = -1;
            public static final int Audio = 0;
            public static final int Video = 1;
            public static final int Text = 2;
        }

        public final int type;
        public final String codec;
        public final int id;
        public final String language;
        public final String description;

        protected Track(int type, String codec, int id, String language, String description) {
            this.type = type;
            this.codec = codec;
            this.id = id;
            this.language = language;
            this.description = description;
        }
    }

    class VideoTrack extends Track {
        public final int width;
        public final int height;

        public VideoTrack(String codec, int id, int width, int height) {
            super(Track.Type.Video, codec, id, null, null);
            this.width = width;
            this.height = height;
        }
    }

    class AudioTrack extends Track {
        public AudioTrack(String codec, int id, String language, String description) {
            super(Track.Type.Audio, codec, id, language, description);
        }
    }

    class SubtitleTrack extends Track {
        public SubtitleTrack(String codec, int id, String language, String description) {
            super(Track.Type.Text, codec, id, language, description);
        }
    }

    /** Extra inputs (external subtitle or audio files) added to a playing media. */
    class Slave {
        public static class Type {
            public static final int Subtitle = 0;
            public static final int Audio = 1;
        }
    }

    Uri getUri();

    long getDuration();

    int getTrackCount();

    Track getTrack(int idx);

    void addOption(String option);

    void release();
}
