package app.playback;

import app.network.ApiAuthenticator;
import kotlin.jvm.internal.Intrinsics;

/**
 * Value type: equals and hashCode both use all five fields.
 */
public final class EpisodeInfo {

    public final String fileId;
    public final int episodeId;
    public final int seasonId;
    public final String title;
    public final String seriesNumber;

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

    /**
     * Two infos are equal only when every field matches, which keeps this consistent with
     * hashCode.
     */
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
        // hashCode is called directly on fileId and seriesNumber, so a null in either would throw
        // here.
        int hash = this.fileId.hashCode() * 31;
        int hashWithEpisode = ApiAuthenticator.hashCombineInt(this.episodeId, hash, 31);
        int hashWithSeason = ApiAuthenticator.hashCombineInt(seasonId, hashWithEpisode, 31);
        int hashWithTitle = android.support.v4.media.a_2.b(title, hashWithSeason, 31);
        return seriesNumber.hashCode() + hashWithTitle;
    }

    @Override public final String toString() {
        return android.support.v4.media.a_2.f(new StringBuilder("EpisodeInfo(fileId=").append(fileId).append(", episodeId=")
                .append(episodeId).append(", seasonId=").append(seasonId).append(", title=").append(title).append(", seriesNumber="), seriesNumber,
                ")");
    }
}
