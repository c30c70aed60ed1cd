package com.elrenix.mobile.api

import com.elrenix.mobile.data.models.AudioCategoryResponse
import com.elrenix.mobile.data.models.AudioTrackResponse
import com.elrenix.mobile.data.models.AuthResponse
import com.elrenix.mobile.data.models.BeldaTixResponse
import com.elrenix.mobile.data.models.CategoriesResponse
import com.elrenix.mobile.data.models.ChannelsResponse
import com.elrenix.mobile.data.models.GenresResponse
import com.elrenix.mobile.data.models.KaraokeAbcResponse
import com.elrenix.mobile.data.models.KaraokeResponse
import com.elrenix.mobile.data.models.PlaybackLinkResponse
import com.elrenix.mobile.data.models.ProfileResponse
import com.elrenix.mobile.data.models.RadioListResponse
import com.elrenix.mobile.data.models.VodFileOptionsResponse
import com.elrenix.mobile.data.models.VodInfoResponse
import com.elrenix.mobile.data.models.VodResponse
import retrofit2.Response

/*
 * The portal calls in the form the Kotlin callers use. Each one calls the Java Retrofit method,
 * whose trailing Continuation makes it a suspend call for Kotlin and for Retrofit. The callers'
 * argument names line up by position with the Java parameters; where a caller's name differs,
 * the comment names the query it fills.
 */

/** stb/handshake with an empty token and prehash=0; sent without Authorization. */
suspend fun MinistraApiService.handshake(): Response<AuthResponse> =
    handshake("stb", "handshake", "", "0", "1-xml")

/** watchdog/get_events with event_active_id=0, init=0, cur_play_type=1. */
suspend fun MinistraApiService.watchdog(bearer: String?): Response<AuthResponse> =
    sendWatchdog("watchdog", "get_events", 0, 0, 1, "1-xml", bearer)

/** The watchdog sent right after a token refresh, the same request as [watchdog]. */
suspend fun MinistraApiService.watchdogBroadcastRecovery(bearer: String?): Response<AuthResponse> =
    watchdog(bearer)

/** watchdog/get_events; the same request as [watchdog]. */
suspend fun MinistraApiService.sendWatchdog(authorization: String?): Response<AuthResponse> =
    watchdog(authorization)

/**
 * stb/get_profile as a form POST with auth_second_step=1, video_out=hdmi, hd=1,
 * not_valid_token=0. The caller's serial number fills metrics and its signature hw_version_2.
 */
suspend fun MinistraApiService.fetchProfile(
    mac: String?,
    token: String?,
    metrics: String?,
    hwVersion2: String?,
    bearerToken: String?
): Response<ProfileResponse> = getProfile("stb", "get_profile", mac, token, metrics, hwVersion2, 1, "hdmi", 1, 0, bearerToken)

/** itv/get_genres; [sign] goes out as the X-Probe-Bypass header (none when null). */
suspend fun MinistraApiService.fetchTvGenres(bearer: String?, sign: String? = null): Response<GenresResponse> =
    getTvGenres("itv", "get_genres", bearer, sign)

/** itv/get_genres; [vodFlag] goes out as the X-Probe-Bypass header (none when null). */
suspend fun MinistraApiService.getGenres(authorization: String?, vodFlag: String? = null): Response<GenresResponse> =
    fetchTvGenres(authorization, vodFlag)

/** vod/get_categories; [vodFlag] goes out as the X-Probe-Bypass header (none when null). */
suspend fun MinistraApiService.getCategories(authorization: String?, vodFlag: String? = null): Response<CategoriesResponse> =
    getVodCategories("vod", "get_categories", authorization, vodFlag)

/**
 * vod/get_ordered_list for one title's seasons, episodes or files: movie_id, season_id,
 * episode_id and p from the caller, category=*, sortby=added, fav, hd, not_ended and row 0.
 * [vodFlag] has no slot in this request.
 */
@Suppress("UNUSED_PARAMETER")
suspend fun MinistraApiService.getFileOptions(
    movieId: String,
    seasonId: Int = 0,
    episodeId: Int = 0,
    vodFlag: Int = 1,
    p: Int = 1,
    authorization: String?
): Response<VodFileOptionsResponse> = getVodFileOptions(
    "vod", "get_ordered_list", movieId, seasonId, episodeId, "*", 0, "added", 0, 0, p, 0, "1-xml",
    authorization
)

/**
 * vod/get_ordered_list in its search form. [season] fills years and [text] search; a null
 * value leaves its query out. season_id, episode_id, row and fav are always 0.
 */
suspend fun MinistraApiService.getOrderedList(
    movieId: Int = 0,
    category: String? = "*",
    sortby: String? = "added",
    hd: Int = 0,
    notEnded: Int = 0,
    p: Int = 1,
    abc: String? = "*",
    genre: String? = "*",
    season: String? = "*",
    text: String?,
    authorization: String?
): Response<VodResponse> = searchVod(
    "vod", "get_ordered_list", movieId, 0, 0, 0, category, 0, sortby, hd, notEnded, p, "1-xml",
    abc, genre, season, text, authorization
)

/** vod/get_vod_info; [videoId] fills vod_id and [format] JsHttpRequest. */
suspend fun MinistraApiService.getVodInfo(
    type: String?,
    action: String?,
    videoId: String?,
    format: String?,
    authorization: String?
): Response<VodInfoResponse> = getVodInfo(type, action, videoId, format, authorization)

/**
 * vod/get_ordered_list in its list form. By position [search] fills sortby, [pageSize] cnt,
 * [sortby] fav and [format] JsHttpRequest.
 */
suspend fun MinistraApiService.getVodList(
    type: String?,
    action: String?,
    category: String?,
    genre: String?,
    search: String?,
    p: Int,
    pageSize: Int,
    sortby: Int,
    format: String?,
    authorization: String?
): Response<VodResponse> = getVodList(type, action, category, genre, search, p, pageSize, sortby, format, authorization)

/** vod/create_link; [forced_storage] fills JsHttpRequest and a null [series] is left out. */
@Suppress("FunctionParameterNaming")
suspend fun MinistraApiService.getVodLink(
    type: String?,
    action: String?,
    cmd: String?,
    series: String?,
    forced_storage: String?,
    authorization: String?
): Response<PlaybackLinkResponse> = getVodLink(type, action, cmd, series, forced_storage, authorization)

/**
 * itv/get_all_channels as a form POST. By position [p] fills fav, [limit] hd and [post]
 * not_valid_token.
 */
suspend fun MinistraApiService.getTvChannels(
    type: String?,
    action: String?,
    macAddress: String?,
    rawToken: String?,
    p: Int,
    limit: Int,
    post: Int,
    sortby: String?,
    authHeader: String?
): Response<ChannelsResponse> = getTvChannels(type, action, macAddress, rawToken, p, limit, post, sortby, authHeader)

/** radio/get_ordered_list; [genreId] fills all. */
suspend fun MinistraApiService.getRadioStations(
    type: String?,
    action: String?,
    genreId: Int,
    page: Int,
    jsHttpRequest: String?,
    authorization: String?
): Response<RadioListResponse> = getRadioStations(type, action, genreId, page, jsHttpRequest, authorization)

/** karaoke/get_abc; [event] fills type and [version] JsHttpRequest. */
suspend fun MinistraApiService.getKaraokeAbc(
    event: String?,
    action: String?,
    version: String?,
    authorization: String?
): Response<KaraokeAbcResponse> = getKaraokeAbc(event, action, version, authorization)

/** karaoke/get_ordered_list; [sort] fills sortby and [text] letter. */
suspend fun MinistraApiService.getKaraokeSongs(
    event: String?,
    action: String?,
    sort: String?,
    text: String?,
    fav: Int,
    page: Int,
    version: String?,
    authorization: String?
): Response<KaraokeResponse> = getKaraokeSongs(event, action, sort, text, fav, page, version, authorization)

/** The audio club's albums; by position the *FromParams fill performer_id, genre_id, year_id, category and p, [sort] row. */
suspend fun MinistraApiService.getAudioAlbums(
    event: String?,
    action: String?,
    performerFromParams: Int,
    genreFromParams: Int,
    yearFromParams: Int,
    tabFromParams: String?,
    pageFromParams: Int,
    sort: Int,
    version: String?,
    authorization: String?
): Response<BeldaTixResponse> = getAudioAlbums(
    event, action, performerFromParams, genreFromParams, yearFromParams, tabFromParams, pageFromParams,
    sort, version, authorization
)

/** The audio club's genres, the same query form as [getAudioAlbums]. */
suspend fun MinistraApiService.getAudioGenres(
    event: String?,
    action: String?,
    performerFromParams: Int,
    genreFromParams: Int,
    yearFromParams: Int,
    tabFromParams: String?,
    pageFromParams: Int,
    sort: Int,
    version: String?,
    authorization: String?
): Response<AudioCategoryResponse> = getAudioGenres(
    event, action, performerFromParams, genreFromParams, yearFromParams, tabFromParams, pageFromParams,
    sort, version, authorization
)

/** An album's tracks; [albumFromParams] fills album_id and [pageFromParams] p. */
suspend fun MinistraApiService.getAudioTracks(
    event: String?,
    action: String?,
    albumFromParams: String?,
    pageFromParams: Int,
    version: String?,
    authorization: String?
): Response<AudioTrackResponse> = getAudioTracks(event, action, albumFromParams, pageFromParams, version, authorization)

/** An album as a playlist; by position [trackFromParams] fills playlist_id and [pageFromParams] as_playlist. */
suspend fun MinistraApiService.getAudioPlaylist(
    event: String?,
    action: String?,
    albumFromParams: String?,
    trackFromParams: String?,
    pageFromParams: Int,
    version: String?,
    authorization: String?
): Response<AudioTrackResponse> = getAudioPlaylist(event, action, albumFromParams, trackFromParams, pageFromParams, version, authorization)
