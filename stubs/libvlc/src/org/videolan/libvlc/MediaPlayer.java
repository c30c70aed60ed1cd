/*
 * Stand-in for LibVLC's org.videolan.libvlc.MediaPlayer with its Event, EventListener and
 * TrackDescription, used by tests and runs on the JVM, where the real LibVLC can't load its native
 * engine. It is compiled into target/test-classes (pom.xml, build-helper add-test-source of
 * stubs/libvlc/src), ahead of the real jar's classes. Only the members the app calls; the event
 * constants keep the real values.
 *
 * It renders nothing. play() opens the media off the main thread (Media reads its resource) and
 * then fires, on the main looper as LibVLC does, Opening, Buffering, LengthChanged, Vout, ESAdded
 * and Playing, or EncounteredError when the resource can't be read. While playing, the time
 * follows the clock (SystemClock.uptimeMillis) with TimeChanged every 250 ms, and an item with a
 * length reaches EndReached at its end. pause(), stop(), setTime(), track choices, delays and
 * external subtitles (addSlave) change the state the getters report.
 */
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import org.videolan.libvlc.interfaces.AbstractVLCEvent;
import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Plays one media at a time and reports its state through events. */
public class MediaPlayer {

    public static class Event extends AbstractVLCEvent {
        public static final int MediaChanged = 256;
        public static final int Opening = 258;
        public static final int Buffering = 259;
        public static final int Playing = 260;
        public static final int Paused = 261;
        public static final int Stopped = 262;
        public static final int EndReached = 265;
        public static final int EncounteredError = 266;
        public static final int TimeChanged = 267;
        public static final int PositionChanged = 268;
        public static final int LengthChanged = 273;
        public static final int Vout = 274;
        public static final int ESAdded = 276;
        public static final int ESDeleted = 277;
        public static final int ESSelected = 278;

        protected Event(int type) {
            super(type);
        }

        protected Event(int type, long arg1) {
            super(type, arg1);
        }

        protected Event(int type, long arg1, long arg2) {
            super(type, arg1, arg2);
        }

        protected Event(int type, float argf) {
            super(type, argf);
        }

        public long getTimeChanged() {
            return arg1;
        }

        public long getLengthChanged() {
            return arg1;
        }

        public int getVoutCount() {
            return (int) arg1;
        }

        public int getEsChangedType() {
            return (int) arg1;
        }

        public int getEsChangedID() {
            return (int) arg2;
        }

        public float getBuffering() {
            return argf1;
        }
    }

    public interface EventListener extends AbstractVLCEvent.Listener<MediaPlayer.Event> {
    }

    /** An audio, video or subtitle track as the player lists it; id -1 is "Disable". */
    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final long TICK_MS = 250L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final StandInVout vout = new StandInVout();
    private final List<IMedia.Track> slaveSubtitles = new ArrayList<>();
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };
    private IMedia media;
    private EventListener listener;
    private int generation;
    private boolean opened;
    private boolean playing;
    private boolean released;
    private long time;
    private long length;
    private long lastTickAt;
    private int audioTrack = -1;
    private int spuTrack = -1;
    private long audioDelay;
    private long spuDelay;
    private float scale;
    private String aspectRatio;

    /**
     * The ILibVLC argument is ignored in this stub, whereas LibVLC's constructor creates the
     * native player bound to that instance.
     */
    public MediaPlayer(ILibVLC libVLC) {
    }

    public MediaPlayer(IMedia media) {
        setMedia(media);
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public synchronized void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(IMedia media) {
        mainHandler.removeCallbacks(ticker);
        this.media = media;
        generation++;
        opened = false;
        playing = false;
        time = 0L;
        length = 0L;
        audioTrack = -1;
        spuTrack = -1;
        slaveSubtitles.clear();
        fire(new Event(Event.MediaChanged));
    }

    public synchronized IMedia getMedia() {
        return media;
    }

    public void play() {
        if (released || media == null || playing) {
            return;
        }
        if (opened) {
            startPlaying();
            return;
        }
        final int openGeneration = generation;
        final IMedia opening = media;
        fire(new Event(Event.Opening));
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = !(opening instanceof Media) || ((Media) opening).open();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onOpened(openGeneration, opening, ok);
                    }
                });
            }
        }, "LibVLC stand-in open");
        reader.setDaemon(true);
        reader.start();
    }

    private void onOpened(int openGeneration, IMedia opened, boolean ok) {
        if (released || openGeneration != generation) {
            return;
        }
        if (!ok) {
            fire(new Event(Event.EncounteredError));
            return;
        }
        this.opened = true;
        fire(new Event(Event.Buffering, 0f));
        fire(new Event(Event.Buffering, 100f));
        long duration = opened.getDuration();
        length = Math.max(duration, 0L);
        if (length > 0) {
            fire(new Event(Event.LengthChanged, length));
        }
        int videoOutputs = 0;
        for (int i = 0; i < opened.getTrackCount(); i++) {
            IMedia.Track track = opened.getTrack(i);
            if (track.type == IMedia.Track.Type.Video) {
                videoOutputs++;
            }
            if (track.type == IMedia.Track.Type.Audio && audioTrack == -1) {
                audioTrack = track.id;
            }
            fire(new Event(Event.ESAdded, track.type, track.id));
        }
        if (videoOutputs > 0) {
            fire(new Event(Event.Vout, videoOutputs));
        }
        startPlaying();
    }

    private void startPlaying() {
        if (length > 0 && time >= length) {
            time = 0L;
        }
        playing = true;
        lastTickAt = SystemClock.uptimeMillis();
        fire(new Event(Event.Playing));
        mainHandler.removeCallbacks(ticker);
        mainHandler.postDelayed(ticker, TICK_MS);
    }

    private void tick() {
        if (!playing) {
            return;
        }
        advance();
        fire(new Event(Event.TimeChanged, time));
        if (length > 0 && time >= length) {
            playing = false;
            fire(new Event(Event.EndReached));
            return;
        }
        mainHandler.postDelayed(ticker, TICK_MS);
    }

    private void advance() {
        long now = SystemClock.uptimeMillis();
        if (playing) {
            time += now - lastTickAt;
            if (length > 0 && time > length) {
                time = length;
            }
        }
        lastTickAt = now;
    }

    public void pause() {
        if (!playing) {
            return;
        }
        advance();
        playing = false;
        mainHandler.removeCallbacks(ticker);
        fire(new Event(Event.Paused));
    }

    public void stop() {
        mainHandler.removeCallbacks(ticker);
        boolean wasActive = playing || opened;
        playing = false;
        opened = false;
        generation++;
        time = 0L;
        if (wasActive) {
            fire(new Event(Event.Stopped));
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isSeekable() {
        return length > 0;
    }

    public long getTime() {
        advance();
        return time;
    }

    public long getLength() {
        return length;
    }

    public long setTime(long time) {
        this.time = Math.max(0L, length > 0 ? Math.min(time, length) : time);
        lastTickAt = SystemClock.uptimeMillis();
        fire(new Event(Event.TimeChanged, this.time));
        return this.time;
    }

    public float getScale() {
        return scale;
    }

    /**
     * The scale here, like the aspect ratio below, is only stored and read back and never resizes
     * anything, unlike LibVLC, where it changes how the video is drawn.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(String aspect) {
        this.aspectRatio = aspect;
    }

    public TrackDescription[] getAudioTracks() {
        return describe(IMedia.Track.Type.Audio);
    }

    public TrackDescription[] getSpuTracks() {
        return describe(IMedia.Track.Type.Text);
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public boolean setAudioTrack(int index) {
        if (index != -1 && !hasTrack(IMedia.Track.Type.Audio, index)) {
            return false;
        }
        audioTrack = index;
        return true;
    }

    public boolean setSpuTrack(int index) {
        if (index != -1 && !hasTrack(IMedia.Track.Type.Text, index)) {
            return false;
        }
        spuTrack = index;
        return true;
    }

    public long getAudioDelay() {
        return audioDelay;
    }

    /**
     * This only stores the value and always returns true, whereas LibVLC passes the delay to its
     * native player and returns whether it was applied; setSpuDelay below does the same.
     */
    public boolean setAudioDelay(long delay) {
        audioDelay = delay;
        return true;
    }

    public long getSpuDelay() {
        return spuDelay;
    }

    public boolean setSpuDelay(long delay) {
        spuDelay = delay;
        return true;
    }

    /** An external subtitle file becomes a new subtitle track, named after the file. */
    public boolean addSlave(int type, Uri uri, boolean select) {
        // Unlike LibVLC, which hands the slave to its native player to open and read, this stub
        // builds one subtitle track from the URI alone. It accepts only subtitle slaves, and only
        // when a media is set.
        if (media == null || type != IMedia.Slave.Type.Subtitle) {
            return false;
        }
        String path = uri.getPath();
        if ("file".equals(uri.getScheme()) && (path == null || !new File(path).exists())) {
            return false;
        }
        String name = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        // The language is the part of the name after the last underscore, so ".../movie_en.srt"
        // gives base "movie_en" and language "en". The first slave gets id 1000 and the next 1001,
        // ids that LibVLC itself would not assign this way.
        String language = base.substring(base.lastIndexOf('_') + 1);
        int id = 1000 + slaveSubtitles.size();
        slaveSubtitles.add(new IMedia.SubtitleTrack("subt", id, language, base));
        if (select) {
            spuTrack = id;
        }
        fire(new Event(Event.ESAdded, IMedia.Track.Type.Text, id));
        return true;
    }

    public void release() {
        // This only marks the player released, stops the ticker and drops the listener, while
        // LibVLC's release also frees the native player. After it, play() returns at once.
        released = true;
        playing = false;
        mainHandler.removeCallbacks(ticker);
        setEventListener(null);
    }

    public boolean isReleased() {
        return released;
    }

    private List<IMedia.Track> tracksOf(int type) {
        List<IMedia.Track> result = new ArrayList<>();
        IMedia current = media;
        if (current != null && opened) {
            for (int i = 0; i < current.getTrackCount(); i++) {
                IMedia.Track track = current.getTrack(i);
                if (track.type == type) {
                    result.add(track);
                }
            }
        }
        if (type == IMedia.Track.Type.Text) {
            result.addAll(slaveSubtitles);
        }
        return result;
    }

    private boolean hasTrack(int type, int id) {
        for (IMedia.Track track : tracksOf(type)) {
            if (track.id == id) {
                return true;
            }
        }
        return false;
    }

    /** LibVLC lists "Disable" first, then "Track n - [language]"; null when there is no track. */
    private TrackDescription[] describe(int type) {
        List<IMedia.Track> list = tracksOf(type);
        if (list.isEmpty()) {
            return null;
        }
        TrackDescription[] result = new TrackDescription[list.size() + 1];
        result[0] = new TrackDescription(-1, "Disable");
        for (int i = 0; i < list.size(); i++) {
            IMedia.Track track = list.get(i);
            String label = track.language != null ? track.language : track.description;
            result[i + 1] = new TrackDescription(track.id, "Track " + (i + 1) + (label != null ? " - [" + label + "]" : ""));
        }
        return result;
    }

    /** Delivered on the main looper, to the listener set at delivery time, as LibVLC does. */
    private void fire(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventListener current;
                synchronized (MediaPlayer.this) {
                    current = listener;
                }
                if (current != null) {
                    current.onEvent(event);
                }
            }
        });
    }

    /** The video output; it only records the views it was given. */
    private static final class StandInVout implements IVLCVout {
        private SurfaceView view;
        private boolean attached;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            view = videoSurfaceView;
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void attachViews() {
            // This only records whether a view was set, whereas LibVLC attaches the view's surface
            // to its native video output. Nothing is ever drawn into the view.
            attached = view != null;
        }

        @Override
        public void detachViews() {
            attached = false;
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }
    }
}
