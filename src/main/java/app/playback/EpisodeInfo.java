/*
 * Immutable record of one episode: a file id, episode and season numbers, a title and a series
 * number string, with value equality over all five fields. Null strings are rejected at
 * construction, so equals and hashCode never meet a null field.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;

public final class EpisodeInfo {

    public final String fileId;
    public final int episodeId;
    public final int seasonId;
    public final String title;
    public final String seriesNumber;

    /**
     * Parameter order differs from field order: title comes second and the two ints follow it, so
     * positional calls must match this signature.
     */
    public EpisodeInfo(String fileId, String title, int episodeId, int seasonId, String seriesNumber) {
        Intrinsics.checkNotNullParameter(fileId, "fileId");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(seriesNumber, "seriesNumber");
        this.fileId = fileId;
        this.episodeId = episodeId;
        this.seasonId = seasonId;
        this.title = title;
        this.seriesNumber = seriesNumber;
    }

    @Override public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EpisodeInfo)) {
            return false;
        }
        EpisodeInfo other = (EpisodeInfo) o;
        String otherFileId = other.fileId ;
        if (!Intrinsics.areEqual(this.fileId, otherFileId)) {
            return false;
        }
        if (episodeId != other.episodeId) {
            return false;
        }
        if (seasonId != other.seasonId) {
            return false;
        }
        if (!Intrinsics.areEqual(title, other.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(seriesNumber, other.seriesNumber)) {
            return false;
        }
        return true;
    }

    @Override public final int hashCode() {
        // Folds the fields in the order fileId, episodeId, seasonId, title, seriesNumber with
        // multiplier 31, and int overflow simply wraps. Equal objects get equal hashes because
        // equals compares the same five fields.
        int hash = this.fileId.hashCode() * 31;
        int hashWithEpisode = (hash + this.episodeId) * 31;
        int hashWithSeason = (hashWithEpisode + seasonId) * 31;
        int hashWithTitle = (hashWithSeason + title.hashCode()) * 31;
        return seriesNumber.hashCode() + hashWithTitle;
    }

    @Override public final String toString() {
        return "EpisodeInfo(fileId=" + fileId + ", episodeId=" + episodeId + ", seasonId=" + seasonId + ", title=" + title
                + ", seriesNumber=" + seriesNumber + ")";
    }
}
