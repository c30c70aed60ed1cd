/*
 * Declares the HTTP calls to a Ministra portal, all sent to the single load.php path and told
 * apart by their type and action values, plus static helpers that fill those values and fixed
 * defaults before delegating to the matching endpoint. Each endpoint is a suspending Retrofit
 * call: it takes a Kotlin Continuation, returns Object, and yields a retrofit2 Response wrapping
 * the parsed body, so a non-success HTTP status comes back as a Response rather than an exception.
 * Most calls carry the session as an Authorization header. Handshake and login take no such
 * header, and login sends its credentials as form fields.
 */
package com.elrenix.mobile.api;

import com.elrenix.mobile.data.models.AudioCategoryResponse;
import com.elrenix.mobile.data.models.BeldaTixResponse;
import com.elrenix.mobile.data.models.AudioTrackResponse;
import com.elrenix.mobile.data.models.AuthResponse;
import com.elrenix.mobile.data.models.CategoriesResponse;
import com.elrenix.mobile.data.models.ChannelsResponse;
import com.elrenix.mobile.data.models.GenresResponse;
import com.elrenix.mobile.data.models.KaraokeAbcResponse;
import com.elrenix.mobile.data.models.KaraokeResponse;
import com.elrenix.mobile.data.models.PlaybackLinkResponse;
import com.elrenix.mobile.data.models.ProfileResponse;
import com.elrenix.mobile.data.models.RadioListResponse;
import com.elrenix.mobile.data.models.VodFileOptionsResponse;
import com.elrenix.mobile.data.models.VodGenresResponse;
import com.elrenix.mobile.data.models.VodInfoResponse;
import com.elrenix.mobile.data.models.VodResponse;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import kotlin.coroutines.Continuation;

/**
 * Retrofit API interface for the Ministra portal (load.php).
 */
public interface MinistraApiService {

    // The *WithDefaults helpers fill in the default value of every argument whose bit is set in defaultsMask.

    static Object searchVodWithDefaults(
            MinistraApiService service,
            int movieId,
            String category,
            String sortBy,
            int hd,
            int notEnded,
            int page,
            String abc,
            String genre,
            String year,
            String search,
            String bearerToken,
            Continuation continuation,
            int defaultsMask
    ) {
        // Bit i of defaultsMask stands for parameter i of searchVod, counting type as 0. A set bit
        // swaps in the default. A clear bit passes the caller's value, or null for type, action
        // and JsHttpRequest, which Retrofit then leaves out of the query. Season, episode, row and
        // fav have no argument and are always 0, so bits 0x8, 0x10, 0x20 and 0x80 are never read.
        // Example: mask 0x1803 sends type=vod, action=get_ordered_list, JsHttpRequest=1-xml and
        // p=1, while movieId, category and the filters keep the caller's values.
        return service.searchVod((defaultsMask & 1) != 0 ? "vod" : null,
                (defaultsMask & 2) != 0 ? "get_ordered_list" : null,
                (defaultsMask & 4) != 0 ? 0 : movieId, 0, 0, 0,
                (defaultsMask & 0x40) != 0 ? "*" : category, 0,
                (defaultsMask & 0x100) != 0 ? "added" : sortBy,
                (defaultsMask & 0x200) != 0 ? 0 : hd,
                (defaultsMask & 0x400) != 0 ? 0 : notEnded,
                (defaultsMask & 0x800) != 0 ? 1 : page,
                (defaultsMask & 0x1000) != 0 ? "1-xml" : null,
                (defaultsMask & 0x2000) != 0 ? "*" : abc,
                (defaultsMask & 0x4000) != 0 ? "*" : genre,
                (defaultsMask & 0x8000) != 0 ? "*" : year,
                search, bearerToken, continuation);
    }

    /**
     * Only bits 1, 2 and 8 are read. Bits 1 and 2 supply type=vod and action=get_categories, and
     * bit 8 replaces probeBypass with null so Retrofit drops the X-Probe-Bypass header. The
     * bearerToken always passes through unchanged.
     */
    static Object getVodCategoriesWithDefaults(
            MinistraApiService service,
            String bearerToken,
            String probeBypass,
            Continuation continuation,
            int defaultsMask
    ) {
        return service.getVodCategories((defaultsMask & 1) != 0 ? "vod" : null,
                (defaultsMask & 2) != 0 ? "get_categories" : null, bearerToken,
                (defaultsMask & 8) != 0 ? null : probeBypass, continuation);
    }

    /**
     * Sends the fixed watchdog get_events request with event_active_id=0, init=0, cur_play_type=1
     * and JsHttpRequest=1-xml. Only the bearer token varies.
     */
    static Object sendWatchdogWithDefaults(
            MinistraApiService service,
            String bearerToken,
            Continuation continuation
    ) {
        return service.sendWatchdog("watchdog", "get_events", 0, 0, 1, "1-xml", bearerToken, continuation);
    }

    /**
     * Builds the handshake with type=stb, action=handshake, an empty token and prehash=0. No
     * caller input is needed besides the continuation.
     */
    static Object handshakeWithDefaults(
            MinistraApiService service,
            Continuation continuation
    ) {
        return service.handshake("stb", "handshake", "", "0", "1-xml", continuation);
    }

    static Object getVodFileOptionsWithDefaults(
            MinistraApiService service,
            String movieId,
            int seasonId,
            int episodeId,
            int page,
            String bearerToken,
            Continuation continuation,
            int defaultsMask
    ) {
        // Uses the same bit-per-parameter scheme as searchVodWithDefaults, indexed against
        // getVodFileOptions. Bit 0x8 zeroes seasonId and 0x10 zeroes episodeId. Bits 0x20 and 0x80
        // send category=* and sortby=added, and when clear those are null and omitted. Bit 0x400
        // forces p=1. Fav, hd, not_ended and row are always 0, and movieId always passes through.
        // Example: mask 0x1403 with page 3 still requests p=1.
        return service.getVodFileOptions((defaultsMask & 1) != 0 ? "vod" : null,
                (defaultsMask & 2) != 0 ? "get_ordered_list" : null, movieId,
                (defaultsMask & 8) != 0 ? 0 : seasonId,
                (defaultsMask & 0x10) != 0 ? 0 : episodeId,
                (defaultsMask & 0x20) != 0 ? "*" : null, 0,
                (defaultsMask & 0x80) != 0 ? "added" : null, 0, 0,
                (defaultsMask & 0x400) != 0 ? 1 : page, 0,
                (defaultsMask & 0x1000) != 0 ? "1-xml" : null, bearerToken, continuation);
    }

    /**
     * Sends the profile request as form fields with fixed auth_second_step=1, video_out=hdmi, hd=1
     * and not_valid_token=0. The mac, token, metrics and hw_version_2 values come from the caller
     * unchanged.
     */
    static Object getProfileWithDefaults(
            MinistraApiService service,
            String mac,
            String token,
            String metrics,
            String hwVersion2,
            String bearerToken,
            Continuation continuation
    ) {
        return service.getProfile("stb", "get_profile", mac, token, metrics, hwVersion2, 1, "hdmi", 1, 0,
                bearerToken, continuation);
    }

    /**
     * Mirrors getVodCategoriesWithDefaults for live TV. Bits 1 and 2 give type=itv and
     * action=get_genres, and bit 8 drops the X-Probe-Bypass header.
     */
    static Object getTvGenresWithDefaults(
            MinistraApiService service,
            String bearerToken,
            String probeBypass,
            Continuation continuation,
            int defaultsMask
    ) {
        return service.getTvGenres((defaultsMask & 1) != 0 ? "itv" : null,
                (defaultsMask & 2) != 0 ? "get_genres" : null, bearerToken,
                (defaultsMask & 8) != 0 ? null : probeBypass, continuation);
    }

    /**
     * Takes no Authorization header, so it can be sent before any bearer token exists.
     */
    @GET("load.php")
    Object handshake(
            @Query("type") String type,
            @Query("action") String action,
            @Query("token") String token,
            @Query("prehash") String prehash,
            @Query("JsHttpRequest") String jsHttpRequest,
            Continuation<? super Response<AuthResponse>> continuation
    );

    @FormUrlEncoded
    @POST("load.php")
    Object login(
            @Query("type") String type,
            @Query("action") String action,
            @Query("token") String token,
            @Query("JsHttpRequest") String jsHttpRequest,
            @Query("hw_version") String hwVersion,
            @Query("image_version") String imageVersion,
            @Field("login") String login,
            @Field("password") String password,
            @Field("device_id") String deviceId,
            @Field("device_id2") String deviceId2,
            Continuation<? super Response<AuthResponse>> continuation
    );

    /**
     * A null probeBypass leaves the X-Probe-Bypass header out entirely, and
     * getTvGenresWithDefaults depends on this when bit 8 is set.
     */
    @GET("load.php")
    Object getTvGenres(
            @Query("type") String type,
            @Query("action") String action,
            @Header("Authorization") String bearerToken,
            @Header("X-Probe-Bypass") String probeBypass,
            Continuation<? super Response<GenresResponse>> continuation
    );

    @GET("load.php")
    Object getVodCategories(
            @Query("type") String type,
            @Query("action") String action,
            @Header("Authorization") String bearerToken,
            @Header("X-Probe-Bypass") String probeBypass,
            Continuation<? super Response<CategoriesResponse>> continuation
    );

    /**
     * Unlike getVodCategories, it sends neither JsHttpRequest nor the probe header.
     */
    @GET("load.php")
    Object getVodGenres(
            @Query("type") String type,
            @Query("action") String action,
            @Header("Authorization") String bearerToken,
            Continuation<? super Response<VodGenresResponse>> continuation
    );

    /**
     * Paging is split across p for the page number and row, which carries the Java parameter
     * limit.
     */
    @GET("load.php")
    Object getAudioGenres(
            @Query("type") String type,
            @Query("action") String action,
            @Query("performer_id") int performerId,
            @Query("genre_id") int genreId,
            @Query("year_id") int yearId,
            @Query("category") String category,
            @Query("p") int p,
            @Query("row") int limit,
            @Query("JsHttpRequest") String jsHttpRequest,
            @Header("Authorization") String bearerToken,
            Continuation<? super Response<AudioCategoryResponse>> continuation
    );

    /**
     * Builds the same request shape and response type as getAudioGenres, so the caller's type and
     * action values are what distinguish the two requests.
     */
    @GET("load.php")
    Object getAudioPerformers(
            @Query("type") String type,
            @Query("action") String action,
            @Query("performer_id") int performerId,
            @Query("genre_id") int genreId,
            @Query("year_id") int yearId,
            @Query("category") String category,
            @Query("p") int p,
            @Query("row") int limit,
            @Query("JsHttpRequest") String jsHttpRequest,
            @Header("Authorization") String bearerToken,
            Continuation<? super Response<AudioCategoryResponse>> continuation
    );

    /**
     * Same query shape as getAudioGenres, but the response is parsed as BeldaTixResponse.
     */
    @GET("load.php")
    Object getAudioAlbums(
            @Query("type") String type,
            @Query("action") String action,
            @Query("performer_id") int performerId,
            @Query("genre_id") int genreId,
            @Query("year_id") int yearId,
            @Query("category") String category,
            @Query("p") int p,
            @Query("row") int limit,
            @Query("JsHttpRequest") String jsHttpRequest,
            @Header("Authorization") String bearerToken,
            Continuation<? super Response<BeldaTixResponse>> continuation
    );

    /**
     * The album_id here is a String, unlike the int ids of the audio category calls. There is no
     * row parameter, so only p is sent for paging.
     */
    @GET("load.php")
    Object getAudioTracks(
            @Query("type") String type,
            @Query("action") String action,
            @Query("album_id") String albumId,
            @Query("p") int p,
            @Query("JsHttpRequest") String jsHttpRequest,
            @Header("Authorization") String bearerToken,
            Continuation<? super Response<AudioTrackResponse>> continuation
    );

    /**
     * Sends as_playlist as an int flag alongside album_id and playlist_id, and returns the same
     * AudioTrackResponse type as getAudioTracks.
     */
    @GET("load.php")
    Object getAudioPlaylist(
            @Query("type") String type,
            @Query("action") String action,
            @Query("album_id") String albumId,
            @Query("playlist_id") String playlistId,
            @Query("as_playlist") int asPlaylist,
            @Query("JsHttpRequest") String jsHttpRequest,
            @Header("Authorization") String bearerToken,
            Continuation<? super Response<AudioTrackResponse>> continuation
    );

    /**
     * Both all and p are ints. searchRadioStations is the same request with an extra search query.
     */
    @GET("load.php")
    Object getRadioStations(
            @Query("type") String type,
            @Query("action") String action,
            @Query("all") int all,
            @Query("p") int p,
            @Query("JsHttpRequest") String jsHttpRequest,
            @Header("Authorization") String bearerToken,
            Continuation<? super Response<RadioListResponse>> continuation
    );

    @GET("load.php")
    Object searchRadioStations(
            @Query("type") String type,
            @Query("action") String action,
            @Query("all") int all,
            @Query("p") int p,
            @Query("search") String search,
            @Query("JsHttpRequest") String jsHttpRequest,
            @Header("Authorization") String bearerToken,
            Continuation<? super Response<RadioListResponse>> continuation
    );

    /**
     * Parameter order matters here because searchVodWithDefaults indexes these parameters with its
     * mask bits, and adding or reordering one would shift every bit after it. A null abc, genre,
     * years or search value is left out of the URL.
     */
    @GET("load.php")
    Object searchVod(
            @Query("type") String type,
            @Query("action") String action,
            @Query("movie_id") int movieId,
            @Query("season_id") int seasonId,
            @Query("episode_id") int episodeId,
            @Query("row") int row,
            @Query("category") String category,
            @Query("fav") int fav,
            @Query("sortby") String sortBy,
            @Query("hd") int hd,
            @Query("not_ended") int notEnded,
            @Query("p") int p,
            @Query("JsHttpRequest") String jsHttpRequest,
            @Query("abc") String abc,
            @Query("genre") String genre,
            @Query("years") String year,
            @Query("search") String search,
            @Header("Authorization") String bearerToken,
            Continuation<? super Response<VodResponse>> continuation
    );

    /**
     * Returns AuthResponse like handshake and login. Fixed values for it are supplied by
     * sendWatchdogWithDefaults.
     */
    @GET("load.php")
    Object sendWatchdog(
            @Query("type") String type,
            @Query("action") String action,
            @Query("event_active_id") int eventId,
            @Query("init") int init,
            @Query("cur_play_type") int curPlayType,
            @Query("JsHttpRequest") String jsHttpRequest,
            @Header("Authorization") String bearerToken,
            Continuation<? super Response<AuthResponse>> continuation
    );

    /**
     * Posted as form fields rather than query parameters, yet it still carries the bearer token as
     * a header. getProfileWithDefaults supplies the fixed fields.
     */
    @FormUrlEncoded
    @POST("load.php")
    Object getProfile(
            @Field("type") String type,
            @Field("action") String action,
            @Field("mac") String mac,
            @Field("token") String token,
            @Field("metrics") String metrics,
            @Field("hw_version_2") String hwVersion2,
            @Field("auth_second_step") int authSecondStep,
            @Field("video_out") String videoOut,
            @Field("hd") int hd,
            @Field("not_valid_token") int notValidToken,
            @Header("Authorization") String bearerToken,
            Continuation<? super Response<ProfileResponse>> continuation
    );

    /**
     * Shares the form-field layout of getProfile, including mac, token and not_valid_token, and
     * adds fav, hd and sortby.
     */
    @FormUrlEncoded
    @POST("load.php")
    Object getTvChannels(
            @Field("type") String type,
            @Field("action") String action,
            @Field("mac") String mac,
            @Field("token") String token,
            @Field("fav") int fav,
            @Field("hd") int hd,
            @Field("not_valid_token") int notValidToken,
            @Field("sortby") String sortBy,
            @Header("Authorization") String bearerToken,
            Continuation<? super Response<ChannelsResponse>> continuation
    );

    /**
     * The cmd value travels as a query value, so Retrofit URL-encodes it. disable_ad is an int
     * flag.
     */
    @GET("load.php")
    Object getTvLink(
            @Query("type") String type,
            @Query("action") String action,
            @Query("cmd") String cmd,
            @Query("forced_storage") String forcedStorage,
            @Query("disable_ad") int disableAd,
            @Query("JsHttpRequest") String jsHttpRequest,
            @Header("Authorization") String bearerToken,
            Continuation<? super Response<PlaybackLinkResponse>> continuation
    );

    /**
     * Page size goes out as cnt here, not as row like in searchVod and getVodFileOptions.
     */
    @GET("load.php")
    Object getVodList(
            @Query("type") String type,
            @Query("action") String action,
            @Query("category") String category,
            @Query("genre") String genre,
            @Query("sortby") String sortBy,
            @Query("p") int p,
            @Query("cnt") int count,
            @Query("fav") int fav,
            @Query("JsHttpRequest") String jsHttpRequest,
            @Header("Authorization") String bearerToken,
            Continuation<? super Response<VodResponse>> continuation
    );

    @GET("load.php")
    Object getVodInfo(
            @Query("type") String type,
            @Query("action") String action,
            @Query("vod_id") String vodId,
            @Query("JsHttpRequest") String jsHttpRequest,
            @Header("Authorization") String bearerToken,
            Continuation<? super Response<VodInfoResponse>> continuation
    );

    /**
     * getVodFileOptionsWithDefaults indexes these parameters with its mask bits, so inserting one
     * before JsHttpRequest would shift bits 0x8 through 0x1000.
     */
    @GET("load.php")
    Object getVodFileOptions(
            @Query("type") String type,
            @Query("action") String action,
            @Query("movie_id") String movieId,
            @Query("season_id") int seasonId,
            @Query("episode_id") int episodeId,
            @Query("category") String category,
            @Query("fav") int fav,
            @Query("sortby") String sortBy,
            @Query("hd") int hd,
            @Query("not_ended") int notEnded,
            @Query("p") int p,
            @Query("row") int limit,
            @Query("JsHttpRequest") String jsHttpRequest,
            @Header("Authorization") String bearerToken,
            Continuation<? super Response<VodFileOptionsResponse>> continuation
    );

    /**
     * Shares PlaybackLinkResponse with getTvLink and adds a series query value alongside cmd.
     */
    @GET("load.php")
    Object getVodLink(
            @Query("type") String type,
            @Query("action") String action,
            @Query("cmd") String cmd,
            @Query("series") String series,
            @Query("JsHttpRequest") String jsHttpRequest,
            @Header("Authorization") String bearerToken,
            Continuation<? super Response<PlaybackLinkResponse>> continuation
    );

    /**
     * The sortby and letter values are Strings, while fav and p are ints, and none of them have
     * defaults here.
     */
    @GET("load.php")
    Object getKaraokeSongs(
            @Query("type") String type,
            @Query("action") String action,
            @Query("sortby") String sortBy,
            @Query("letter") String letter,
            @Query("fav") int fav,
            @Query("p") int p,
            @Query("JsHttpRequest") String jsHttpRequest,
            @Header("Authorization") String bearerToken,
            Continuation<? super Response<KaraokeResponse>> continuation
    );

    @GET("load.php")
    Object getKaraokeAbc(
            @Query("type") String type,
            @Query("action") String action,
            @Query("JsHttpRequest") String jsHttpRequest,
            @Header("Authorization") String bearerToken,
            Continuation<? super Response<KaraokeAbcResponse>> continuation
    );
}
