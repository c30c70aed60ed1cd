/*
 * Stand-in for LibVLC's org.videolan.libvlc.Media, used by tests and runs on the JVM, where the
 * real LibVLC can't load its native engine. It is compiled into target/test-classes (pom.xml,
 * build-helper add-test-source of stubs/libvlc/src), ahead of the real jar's classes. Only the
 * members the app calls. It decodes nothing: when a player opens it, it reads the resource its URI
 * names (http(s) or a file) and takes the length and the tracks from what it finds there, an HLS
 * playlist, the boxes of an MP4 file or the tables and time stamps of an MPEG transport stream;
 * anything else opens with no tracks and no length, like a live stream, after a look at its head.
 */
package org.videolan.libvlc;

import android.net.Uri;

import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One playable item: its URI and options, and once opened, its length and tracks. */
public class Media implements IMedia {
    private static final int MAX_BYTES = 4 * 1024 * 1024;
    private static final int TS_PACKET = 188;

    private final Uri uri;
    private final List<String> options = new ArrayList<>();
    private volatile List<Track> tracks = Collections.emptyList();
    private volatile long duration = -1L;
    private boolean released;

    public Media(ILibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public Media(ILibVLC libVLC, String path) {
        this(libVLC, Uri.fromFile(new File(path)));
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    /** The length in ms, -1 until opened or when the media has none (live). */
    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getTrackCount() {
        return tracks.size();
    }

    @Override
    public Track getTrack(int idx) {
        List<Track> current = tracks;
        return idx >= 0 && idx < current.size() ? current.get(idx) : null;
    }

    @Override
    public void addOption(String option) {
        options.add(option);
    }

    @Override
    public void release() {
        released = true;
    }

    /**
     * Reads the resource and fills the length and tracks. Blocking: MediaPlayer calls it off the
     * main thread. False when the resource can't be read (the player then reports an error).
     */
    boolean open() {
        byte[] data;
        long[] size = {-1L};
        try {
            data = read(uri, size);
        } catch (IOException e) {
            return false;
        }
        try {
            describe(data, size[0] >= 0);
        } catch (RuntimeException malformed) {
            // A truncated or odd file opens with what was read before the fault.
        }
        return true;
    }

    /** The resource's bytes; size[0] gets its size, -1 when unknown (a stream that may have no end). */
    private static byte[] read(Uri uri, long[] size) throws IOException {
        String scheme = uri.getScheme() == null ? "file" : uri.getScheme().toLowerCase(Locale.ROOT);
        if (scheme.equals("http") || scheme.equals("https")) {
            return fetch(uri.toString(), size);
        } else if (scheme.equals("file")) {
            size[0] = new File(uri.getPath()).length();
            return readAll(new FileInputStream(uri.getPath()), size[0]);
        }
        // rtsp, udp and the like: a stream that can't be looked into here.
        return new byte[0];
    }

    private static byte[] fetch(String url, long[] size) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            size[0] = connection.getContentLengthLong();
            return readAll(connection.getInputStream(), size[0]);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in, long size) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int n;
            boolean headSeen = false;
            while (out.size() < MAX_BYTES && (n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                if (!headSeen && out.size() > TS_PACKET) {
                    headSeen = true;
                    byte[] head = out.toByteArray();
                    if (!isHls(head) && !isMp4(head) && !(isTs(head) && size >= 0)) {
                        break; // only the head of anything else, or of a transport stream of unknown size: it may be a live stream with no end
                    }
                }
            }
            return out.toByteArray();
        }
    }

    private static boolean isHls(byte[] data) {
        return new String(data, 0, Math.min(data.length, 7), StandardCharsets.ISO_8859_1).equals("#EXTM3U");
    }

    private static boolean isMp4(byte[] data) {
        return data.length >= 8 && new String(data, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp");
    }

    private static boolean isTs(byte[] data) {
        return data.length > TS_PACKET && data[0] == 0x47 && data[TS_PACKET] == 0x47;
    }

    private void describe(byte[] data, boolean finite) {
        if (isHls(data)) {
            describeHls(new String(data, StandardCharsets.UTF_8), uri.toString(), true);
        } else if (isMp4(data)) {
            List<Track> found = new ArrayList<>();
            long[] movieDuration = {-1L};
            readBoxes(data, 0, data.length, found, movieDuration, new TrackBuilder());
            tracks = found;
            duration = movieDuration[0];
        } else if (isTs(data)) {
            describeTs(data, finite);
        }
    }

    // HLS: a master playlist names the variants (codecs, resolution) and the audio and subtitle
    // renditions; a media playlist with #EXT-X-ENDLIST is on demand and its segments sum to the
    // length, one without it is live.

    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    private void describeHls(String text, String baseUrl, boolean followVariant) {
        List<Track> found = new ArrayList<>();
        String firstVariant = null;
        boolean variantAttributes = false;
        double seconds = 0;
        boolean ended = false;
        for (String rawLine : text.split("\n")) {
            String line = rawLine.trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                variantAttributes = firstVariant == null;
                if (variantAttributes) {
                    String codecs = attribute(line, "CODECS");
                    String resolution = attribute(line, "RESOLUTION");
                    int width = 0;
                    int height = 0;
                    if (resolution != null && resolution.contains("x")) {
                        width = parseInt(resolution.substring(0, resolution.indexOf('x')));
                        height = parseInt(resolution.substring(resolution.indexOf('x') + 1));
                    }
                    String codecList = codecs == null ? "" : codecs;
                    found.add(new VideoTrack(codecName(codecList), found.size(), width, height));
                    if (codecList.contains("mp4a") && !text.contains("TYPE=AUDIO")) {
                        found.add(new AudioTrack("mp4a", found.size(), null, null));
                    }
                }
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                String type = attribute(line, "TYPE");
                String language = attribute(line, "LANGUAGE");
                String name = attribute(line, "NAME");
                if ("AUDIO".equals(type)) {
                    found.add(new AudioTrack("mp4a", found.size(), language, name));
                } else if ("SUBTITLES".equals(type)) {
                    found.add(new SubtitleTrack("wvtt", found.size(), language, name));
                }
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8);
                int comma = value.indexOf(',');
                try {
                    seconds += Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value);
                } catch (NumberFormatException ignored) {
                    // A malformed segment length counts as zero.
                }
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            } else if (!line.isEmpty() && !line.startsWith("#") && variantAttributes && firstVariant == null) {
                firstVariant = line;
            }
        }
        tracks = found;
        duration = ended ? Math.round(seconds * 1000) : -1L;
        if (firstVariant != null && followVariant) {
            try {
                String variantUrl = new URL(new URL(baseUrl), firstVariant).toString();
                String variant = new String(read(Uri.parse(variantUrl), new long[1]), StandardCharsets.UTF_8);
                List<Track> masterTracks = found;
                describeHls(variant, variantUrl, false);
                tracks = masterTracks;
            } catch (IOException ignored) {
                // Without the variant the length stays unknown, as for a live stream.
            }
        }
    }

    private static String attribute(String line, String name) {
        Matcher m = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (m.find()) {
            if (m.group(1).equals(name)) {
                String value = m.group(2);
                return value.startsWith("\"") ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** LibVLC's name for a codec: "h264" for avc1/avc3, "hevc" for hvc1/hev1, else the four-cc. */
    private static String codecName(String fourcc) {
        String c = fourcc.toLowerCase(Locale.ROOT);
        if (c.startsWith("avc")) {
            return "h264";
        }
        if (c.startsWith("hvc") || c.startsWith("hev")) {
            return "hevc";
        }
        if (c.startsWith("vp09")) {
            return "vp9";
        }
        int dot = c.indexOf('.');
        return dot > 0 ? c.substring(0, dot) : c;
    }

    // MP4: moov/mvhd gives the length; each trak's hdlr gives its kind, mdhd its language, tkhd
    // the picture size and the first stsd entry the codec.

    private static final class TrackBuilder {
        String handler;
        String codec = "";
        String language;
        int width;
        int height;
    }

    private static void readBoxes(byte[] d, int start, int end, List<Track> found, long[] movieDuration, TrackBuilder trak) {
        int pos = start;
        while (pos + 8 <= end) {
            long size = u32(d, pos);
            String type = new String(d, pos + 4, 4, StandardCharsets.ISO_8859_1);
            int header = 8;
            if (size == 1 && pos + 16 <= end) {
                size = (u32(d, pos + 8) << 32) | u32(d, pos + 12);
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header || pos + size > end) {
                return;
            }
            int body = pos + header;
            int boxEnd = (int) (pos + size);
            switch (type) {
                case "moov":
                case "mdia":
                case "minf":
                case "stbl":
                    readBoxes(d, body, boxEnd, found, movieDuration, trak);
                    break;
                case "trak": {
                    TrackBuilder t = new TrackBuilder();
                    readBoxes(d, body, boxEnd, found, movieDuration, t);
                    addTrack(t, found);
                    break;
                }
                case "mvhd": {
                    boolean v1 = d[body] == 1;
                    long timescale = u32(d, body + (v1 ? 20 : 12));
                    long units = v1 ? (u32(d, body + 24) << 32) | u32(d, body + 28) : u32(d, body + 16);
                    if (timescale > 0) {
                        movieDuration[0] = units * 1000 / timescale;
                    }
                    break;
                }
                case "tkhd": {
                    int at = body + (d[body] == 1 ? 88 : 76);
                    if (at + 8 <= boxEnd) {
                        trak.width = (int) (u32(d, at) >> 16);
                        trak.height = (int) (u32(d, at + 4) >> 16);
                    }
                    break;
                }
                case "mdhd": {
                    int at = body + (d[body] == 1 ? 32 : 20);
                    int packed = ((d[at] & 0xff) << 8) | (d[at + 1] & 0xff);
                    String lang = "" + (char) (((packed >> 10) & 0x1f) + 0x60) + (char) (((packed >> 5) & 0x1f) + 0x60)
                            + (char) ((packed & 0x1f) + 0x60);
                    trak.language = lang.equals("und") ? null : lang;
                    break;
                }
                case "hdlr":
                    trak.handler = new String(d, body + 8, 4, StandardCharsets.ISO_8859_1);
                    break;
                case "stsd":
                    if (body + 16 <= boxEnd) {
                        trak.codec = codecName(new String(d, body + 12, 4, StandardCharsets.ISO_8859_1));
                    }
                    break;
                default:
                    break;
            }
            pos = boxEnd;
        }
    }

    private static void addTrack(TrackBuilder t, List<Track> found) {
        if ("vide".equals(t.handler)) {
            found.add(new VideoTrack(t.codec, found.size(), t.width, t.height));
        } else if ("soun".equals(t.handler)) {
            found.add(new AudioTrack(t.codec, found.size(), t.language, null));
        } else if ("sbtl".equals(t.handler) || "text".equals(t.handler) || "subt".equals(t.handler)) {
            found.add(new SubtitleTrack(t.codec, found.size(), t.language, null));
        }
    }

    // MPEG-TS: the PAT names the programme's PMT, whose elementary streams are the tracks (the
    // stream type, and the descriptors for the language and a private stream's kind); a file of
    // known size lasts from its first to its last PES time stamp (PTS, 90 kHz), a stream of unknown
    // size is live.

    private void describeTs(byte[] d, boolean finite) {
        List<Track> found = new ArrayList<>();
        int pmtPid = -1;
        long first = Long.MAX_VALUE;
        long last = Long.MIN_VALUE;
        for (int pos = 0; pos + TS_PACKET <= d.length && d[pos] == 0x47; pos += TS_PACKET) {
            int pid = u16(d, pos + 1) & 0x1fff;
            int at = pos + 4 + ((d[pos + 3] & 0x20) != 0 ? 1 + (d[pos + 4] & 0xff) : 0);
            if ((d[pos + 1] & 0x40) == 0 || at + 14 > pos + TS_PACKET) {
                continue; // only the packets that start a table or a PES packet
            }
            if (pid == 0 || pid == pmtPid) {
                int section = at + 1 + (d[at] & 0xff);
                int sectionEnd = section + 3 + (u16(d, section + 1) & 0x0fff) - 4;
                if (pid == 0) {
                    for (int p = section + 8; p + 4 <= sectionEnd && pmtPid < 0; p += 4) {
                        if (u16(d, p) != 0) { // programme 0 names the network table
                            pmtPid = u16(d, p + 2) & 0x1fff;
                        }
                    }
                } else {
                    found.clear(); // the programme's streams as its latest table lists them
                    for (int p = section + 12 + (u16(d, section + 10) & 0x0fff); p + 5 <= sectionEnd; ) {
                        int next = p + 5 + (u16(d, p + 3) & 0x0fff);
                        addTsTrack(d[p] & 0xff, d, p + 5, next, found);
                        p = next;
                    }
                }
            } else if (u16(d, at) == 0 && d[at + 2] == 1 && (d[at + 6] & 0xc0) == 0x80 && (d[at + 7] & 0x80) != 0) {
                long pts = ((long) (d[at + 9] & 0x0e) << 29) | ((long) (u16(d, at + 10) >> 1) << 15) | (u16(d, at + 12) >> 1);
                first = Math.min(first, pts);
                last = Math.max(last, pts);
            }
        }
        tracks = found;
        duration = finite && last > first ? (last - first) / 90 : -1L;
    }

    private static void addTsTrack(int streamType, byte[] d, int from, int to, List<Track> found) {
        String language = null;
        int type = streamType;
        for (int p = from; p + 2 <= to; p += 2 + (d[p + 1] & 0xff)) {
            int tag = d[p] & 0xff;
            if (tag == 0x0a && (d[p + 1] & 0xff) >= 3) {
                language = new String(d, p + 2, 3, StandardCharsets.ISO_8859_1);
            } else if (streamType == 0x06 && (tag == 0x6a || tag == 0x59)) {
                type = tag; // a private stream's AC-3 or DVB subtitle descriptor
            }
        }
        switch (type) {
            case 0x01:
            case 0x02:
                found.add(new VideoTrack("mpgv", found.size(), 0, 0));
                break;
            case 0x1b:
                found.add(new VideoTrack("h264", found.size(), 0, 0));
                break;
            case 0x24:
                found.add(new VideoTrack("hevc", found.size(), 0, 0));
                break;
            case 0x03:
            case 0x04:
                found.add(new AudioTrack("mpga", found.size(), language, null));
                break;
            case 0x0f:
            case 0x11:
                found.add(new AudioTrack("mp4a", found.size(), language, null));
                break;
            case 0x6a:
            case 0x81:
                found.add(new AudioTrack("a52", found.size(), language, null));
                break;
            case 0x59:
                found.add(new SubtitleTrack("dvbs", found.size(), language, null));
                break;
            case 0x15: // timed metadata (ID3 tags), a data stream LibVLC lists with no type
                found.add(new Track(Track.Type.Unknown, "ID3 ", found.size(), null, null) {
                });
                break;
            default:
                break;
        }
    }

    private static int u16(byte[] d, int at) {
        return ((d[at] & 0xff) << 8) | (d[at + 1] & 0xff);
    }

    private static long u32(byte[] d, int at) {
        return ((long) (d[at] & 0xff) << 24) | ((d[at + 1] & 0xff) << 16) | ((d[at + 2] & 0xff) << 8) | (d[at + 3] & 0xff);
    }
}
