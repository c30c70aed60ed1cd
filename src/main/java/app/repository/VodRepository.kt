package app.repository

import app.api.ApiClient
import logging.AppLogger
import com.elrenix.mobile.data.models.SubtitleFile
import com.elrenix.mobile.data.models.VodFileOption
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import android.util.Log
import app.api.BillingApiClient
import app.session.SessionManager
import com.elrenix.mobile.data.models.ActorFilterRequest
import com.elrenix.mobile.data.models.ActorFilterResponse
import com.elrenix.mobile.data.models.DirectorFilterRequest
import com.elrenix.mobile.data.models.DirectorFilterResponse
import com.elrenix.mobile.data.models.FilterException
import com.elrenix.mobile.data.models.PlaybackResult
import com.elrenix.mobile.data.models.VodCategory
import com.elrenix.mobile.data.models.VodFile
import com.elrenix.mobile.data.models.VodFilesWithSubtitles
import com.elrenix.mobile.data.models.VodItem
import com.elrenix.mobile.data.models.VodListResult
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import kotlinx.coroutines.delay
import com.elrenix.mobile.api.getCategories
import com.elrenix.mobile.api.getFileOptions
import com.elrenix.mobile.api.getGenres
import com.elrenix.mobile.api.getOrderedList
import com.elrenix.mobile.api.getVodInfo
import com.elrenix.mobile.api.getVodLink
import com.elrenix.mobile.api.getVodList
import com.elrenix.mobile.api.sendWatchdog

/**
 * Each API call reads the token from SessionManager at call time and fails without a request when
 * it is null. The billing filters send no token. Every public fetch returns app.session.Result,
 * and exceptions are turned into Failure values except in probeVodAccess.
 */
class VodRepository(private val sessionManager: SessionManager) {

    private val subtitleLanguage: (SubtitleFile) -> Any? = { it.language }

    /**
     * Resolve a playable file for an episode of a series.
     *
     *   1. get_file_options for the series ID with the season and episode IDs
     *   2. Take the first non-season, non-episode option
     *   3. With a file id: create_link with /media/file_<fileId>.mpg returns the playable URL
     *   4. Without a file id: the option's cmd is returned as the playback link
     */
    suspend fun resolveEpisodeFile(
        seasonId: Int,
        episodeId: Int,
        seriesId: String,
        mac: String?
    ): app.session.Result<PlaybackResult> {
        // Zero is rejected here because getVodFileOptions treats 0 as "no season/episode". A zero
        // id would therefore fetch the series-level options instead of one episode's files.
        if (seriesId.isBlank() || seasonId == 0 || episodeId == 0) {
            return app.session.Result.Failure(
                IllegalArgumentException("Missing IDs: seriesId=$seriesId seasonId=$seasonId episodeId=$episodeId")
            )
        }
        AppLogger.getInstance().info("VodRepository: Resolving episode file: series=$seriesId season=$seasonId episode=$episodeId")

        // A failure while listing options passes its original exception through.
        return when (val optsResult = getVodFileOptions(seriesId, seasonId, episodeId)) {
            is app.session.Result.Failure -> app.session.Result.Failure(optsResult.exception)
            is app.session.Result.Success -> {
                val options = optsResult.data
                // Among the non-season, non-episode options, prefer the first one with a file id;
                // otherwise take the first one with a cmd.
                val fileOptions = options.filter { !it.isSeason && !it.isEpisode }
                // Options with a file id win because they go through create_link and get
                // subtitles. A cmd-only option is the fallback, and it plays without subtitles.
                val playableFile = fileOptions.firstOrNull { it.id.isNotBlank() }
                    ?: fileOptions.firstOrNull { it.cmd.isNotBlank() }

                if (playableFile != null) {
                    val fid = playableFile.id
                    if (fid.isBlank()) {
                        // No file id: return the option's cmd as the playback link, without subtitles.
                        AppLogger.getInstance().info("VodRepository: Episode $episodeId resolved → direct cmd (no file_id)")
                        app.session.Result.Success(
                            PlaybackResult(playableFile.cmd, emptyList())
                        )
                    } else {
                        AppLogger.getInstance().info("VodRepository: Episode $episodeId resolved → file $fid")
                        // The create_link result, including its failures, is returned unchanged;
                        // this step also sends the watchdog first.
                        getVodPlaybackLinkWithSubtitles(fid, mac)
                    }
                } else {
                    app.session.Result.Failure(
                        Exception("No playable file returned for episode $episodeId in series $seriesId")
                    )
                }
            }
            else -> app.session.Result.Failure(IllegalStateException("Unexpected result $optsResult"))
        }
    }

    /**
     * Get available VOD categories/genres
     */
    suspend fun getVodCategories(): app.session.Result<List<VodCategory>> {
        return try {
            val token = sessionManager.getToken()
            if (token == null) {
                AppLogger.getInstance().warning("VodRepository: No token available")
                return app.session.Result.Failure(
                    Exception("No authentication token")
                )
            }

            AppLogger.getInstance().info("VodRepository: Fetching VOD categories")

            val response = app.api.ApiClient.getInstance().getApiService().getCategories(
                authorization = "Bearer $token"
            )

            if (response.isSuccessful && response.body() != null) {
                // Extract categories from MAG response
                val categories = response.body()!!.js ?: emptyList()
                AppLogger.getInstance().info("VodRepository: Fetched ${categories.size} categories: ${categories.map { it.title }}")
                app.session.Result.Success(categories)
            } else {
                val errorMsg = "Failed to fetch categories: ${response.code()} - ${response.errorBody()?.string()}"
                AppLogger.getInstance().warning(errorMsg)
                app.session.Result.Failure(
                    Exception(errorMsg)
                )
            }
        } catch (e: Exception) {
            AppLogger.getInstance().error(e, "VodRepository: Error fetching categories")
            app.session.Result.Failure(e)
        }
    }

    /**
     * Get file options for a movie/series
     *
     * For VOD movies: get_file_options with the movie ID returns the movie's file options.
     * For series: get_file_options with the series ID, season ID and episode ID returns episode files.
     * When the first page does not hold all items, the remaining pages are fetched as well.
     */
    suspend fun getVodFileOptions(
        movieId: String,
        seasonId: Int = 0,
        episodeId: Int = 0
    ): app.session.Result<List<VodFileOption>> {
        return try {
            val token = sessionManager.getToken()
            if (token == null) {
                AppLogger.getInstance().warning("VodRepository: No token available")
                return app.session.Result.Failure(
                    Exception("No authentication token")
                )
            }

            AppLogger.getInstance()
                .info("VodRepository: Fetching file options for movie ID: $movieId, seasonId: $seasonId, episodeId: $episodeId")

            val response = app.api.ApiClient.getInstance().getApiService().getFileOptions(
                movieId = movieId,
                seasonId = seasonId,
                episodeId = episodeId,
                vodFlag = 1,
                authorization = "Bearer $token"
            )

            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                val js = body.js

                // Handle API returning `js: false` (no data available)
                if (js == null) {
                    AppLogger.getInstance().info("VodRepository: No file options available")
                    return app.session.Result.Success(emptyList())
                }

                val firstPageOptions = js.data
                val totalItems = js.totalItems
                // A zero or negative page size from the server falls back to 14, which keeps the
                // page-count division below meaningful. Example: totalItems=30 and maxPerPage=14
                // give ceil(30/14)=3 pages, so pages 2 and 3 are requested.
                val maxPerPage = if (js.maxPageItems > 0) js.maxPageItems else 14
                AppLogger.getInstance()
                    .info("VodRepository: Page 1 returned ${firstPageOptions.size} items, total=$totalItems, maxPerPage=$maxPerPage")

                // If we got all items in one page, return them right away
                if (totalItems <= maxPerPage || firstPageOptions.size >= totalItems) {
                    AppLogger.getInstance()
                        .info("VodRepository: All ${firstPageOptions.size} items fetched in single page")
                    return app.session.Result.Success(firstPageOptions)
                }

                // Need to fetch remaining pages
                val totalPages = kotlin.math.ceil(totalItems.toDouble() / maxPerPage).toInt()
                AppLogger.getInstance()
                    .info("VodRepository: Need to fetch $totalPages total pages for $totalItems items")

                val allOptions = mutableListOf<VodFileOption>()
                allOptions.addAll(firstPageOptions)

                // Fetch pages 2..totalPages concurrently
                coroutineScope {
                    (2..totalPages).map { page ->
                        async {
                            // Pages are fetched concurrently, so pages 2..N are appended in
                            // completion order, not page order; only page 1 is guaranteed to come
                            // first. A page with a non-success status or no data is skipped
                            // silently, so the result can hold fewer than totalItems. A page that
                            // throws makes awaitAll rethrow, and the whole call becomes a Failure
                            // even though page 1 succeeded.
                            val pageResponse = ApiClient.getInstance().getApiService().getFileOptions(
                                movieId = movieId,
                                seasonId = seasonId,
                                episodeId = episodeId,
                                vodFlag = 1,
                                p = page,
                                authorization = "Bearer $token"
                            )
                            val pageOptions = pageResponse.body()?.js?.data
                            if (pageResponse.isSuccessful && pageOptions != null) {
                                // The async blocks may run on several threads, depending on the
                                // caller's dispatcher, and the list is a plain ArrayList, so every
                                // append goes through this lock.
                                synchronized(allOptions) {
                                    allOptions.addAll(pageOptions)
                                }
                            }
                        }
                    }.awaitAll()
                }

                AppLogger.getInstance()
                    .info("VodRepository: Total fetched ${allOptions.size} file options across $totalPages pages")

                // Log each option for debugging
                allOptions.forEach { option ->
                    AppLogger.getInstance().info("VodRepository: FileOption - id='${option.id}', video_id='${option.videoId}', name='${option.name}', quality='${option.quality}', isSeason=${option.isSeason}")
                }

                app.session.Result.Success(allOptions)
            } else {
                val errorMsg = "Failed to fetch file options: ${response.code()}"
                AppLogger.getInstance().warning(errorMsg)
                app.session.Result.Failure(
                    Exception(errorMsg)
                )
            }
        } catch (e: Exception) {
            AppLogger.getInstance().error(e, "VodRepository: Error fetching file options")
            app.session.Result.Failure(e)
        }
    }

    /**
     * Get files and associated subtitles for an individual (non-series) VOD.
     *
     * Notes:
     * - Video files and subtitle files both come from the `get_file_options` response;
     *   subtitle entries have the file type "sub".
     * - If `js` is false (no data), or the VOD turns out to be a series, a default
     *   `VodFilesWithSubtitles` is returned.
     */
    suspend fun getVodFilesWithSubtitles(movieId: String): app.session.Result<VodFilesWithSubtitles> {
        return try {
            val token = sessionManager.getToken()
            if (token == null) {
                AppLogger.getInstance().warning("VodRepository: No token available")
                return app.session.Result.Failure(Exception("No authentication token"))
            }

            AppLogger.getInstance().info("VodRepository: Fetching files with subtitles for movie ID: $movieId")

            val response = ApiClient.getInstance().getApiService().getFileOptions(
                movieId = movieId,
                authorization = "Bearer $token"
            )

            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                val js = body.js
                if (js == null) {
                    AppLogger.getInstance().info("VodRepository: No files available (API returned js:false)")
                    return app.session.Result.Success(VodFilesWithSubtitles())
                }
                val allItems = js.data
                AppLogger.getInstance().info("VodRepository: Received ${allItems.size} items, checking for subtitles")

                // If the API returned season/episode containers rather than video files,
                // treat this movie as a series and return a default result.
                val hasSeason = allItems.any { it.isSeason }
                val hasEpisode = allItems.any { it.isEpisode }

                if (hasSeason || hasEpisode) {
                    AppLogger.getInstance().info("VodRepository: VOD $movieId is a series, returning empty")
                    return app.session.Result.Success(VodFilesWithSubtitles())
                }

                // Extract video files (not subtitles)
                val files = allItems.filter { it.fileType != "sub" }
                // Extract subtitles
                val subtitles = allItems.filter { it.fileType == "sub" }
                AppLogger.getInstance().info("VodRepository: Found ${files.size} video files and ${subtitles.size} subtitle files")

                // Map files; the first path segment of the `name` is used as stream info
                val mappedFiles = files.map { option ->
                    val streamInfo = getFirstPathSegment(option.name)
                    // The arguments are positional, so their order must match the VodFile
                    // constructor; cmd is passed in two positions.
                    VodFile(
                        option.id,
                        option.name,
                        option.videoId,
                        option.cmd,
                        option.protocol,
                        option.quality,
                        streamInfo,
                        1,
                        option.cmd
                    )
                }

                // Map subtitle options to SubtitleFile; the first path segment is the language,
                // the last one the label
                val mappedSubtitles = subtitles.map { option ->
                    val firstSeg = getFirstPathSegment(option.name)
                    // With no slash, substringAfterLast returns the whole name. "en/Movie.srt"
                    // gives language "en" and label "Movie.srt"; for "Movie.srt", language and
                    // label are both the full name.
                    val lastSeg = option.name.substringAfterLast("/").trim()
                    SubtitleFile(
                        id = option.id,
                        url = option.cmd,
                        language = firstSeg.ifEmpty { "Unknown" },
                        fileName = lastSeg.ifEmpty { option.name }
                    )
                }

                mappedSubtitles.forEach { sub ->
                    AppLogger.getInstance().info("VodRepository: Subtitle - id=${sub.id}, lang=${sub.language}, url=${sub.url}")
                }

                app.session.Result.Success(VodFilesWithSubtitles(mappedFiles, mappedSubtitles))
            } else {
                val errorMsg = "Failed to fetch files: ${response.code()} - ${response.errorBody()?.string()}"
                AppLogger.getInstance().warning(errorMsg)
                app.session.Result.Failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            AppLogger.getInstance().error(e, "VodRepository: Error fetching files with subtitles")
            app.session.Result.Failure(e)
        }
    }

    /**
     * Get VOD info / details for an individual VOD.
     *
     * Returns the `info` object as a `VodItem`, with the payload's files and series
     * taking precedence over those inside `info`. Fails if the response has no `info`.
     */
    suspend fun getVodInfo(vodId: String): app.session.Result<VodItem> {
        return try {
            val token = sessionManager.getToken()
            if (token == null) {
                AppLogger.getInstance().warning("VodRepository: No token available")
                return app.session.Result.Failure(Exception("No authentication token"))
            }

            AppLogger.getInstance().info("VodRepository: Fetching VOD info for ID: $vodId")

            val response = ApiClient.getInstance().getApiService().getVodInfo(
                type = "vod",
                action = "get_vod_info",
                videoId = vodId,
                format = "1-xml",
                authorization = "Bearer $token"
            )

            AppLogger.getInstance().info("VodRepository: Response code: ${response.code()}, successful: ${response.isSuccessful}")

            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                val js = body.js
                if (js == null) {
                    AppLogger.getInstance().warning("VOD info not available (API returned js:false)")
                    return app.session.Result.Failure(
                        Exception("VOD info not available (API returned js:false)")
                    )
                }

                // Prefer the payload's top-level files[] over the files inside js.info
                val info = js.info
                if (info != null) {
                    // A non-empty top-level files[] replaces info.files; an empty one falls back
                    // to info.files, or to an empty list. For series, a non-null top-level value
                    // wins.
                    val files = if (js.files.isNotEmpty()) {
                        js.files
                    } else {
                        info.files.orEmpty()
                    }
                    val vodItem = info.copy(
                        series = js.series ?: info.series,
                        files = files
                    )
                    AppLogger.getInstance()
                        .info("VodRepository: Fetched info for '${vodItem.name}' (files=${vodItem.files?.size ?: 0}, seasons=${vodItem.series?.size ?: 0})")
                    app.session.Result.Success(vodItem)
                } else {
                    val errorMsg = "VOD info response did not contain 'info' object"
                    AppLogger.getInstance().warning(errorMsg)
                    return app.session.Result.Failure(Exception(errorMsg))
                }
            } else {
                val errorMsg = "Failed to fetch VOD info: ${response.code()} - ${response.errorBody()?.string()}"
                AppLogger.getInstance().warning(errorMsg)
                app.session.Result.Failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            AppLogger.getInstance().error(e, "VodRepository: Error fetching VOD info")
            app.session.Result.Failure(e)
        }
    }

    /**
     * Get list of VOD items by category/genre with pagination
     */
    suspend fun getVodList(
        page: Int = 1,
        pageSize: Int = 14,
        category: String? = null,
        genre: String? = null,
        abc: String? = null,
        // Kept for the callers that name an order; the portal's list keeps its default order.
        @Suppress("UNUSED_PARAMETER") sortBy: String? = null
    ): app.session.Result<VodListResult> {
        return try {
            val token = sessionManager.getToken()
            if (token == null) {
                AppLogger.getInstance().warning("VodRepository: No token available")
                return app.session.Result.Failure(
                    Exception("No authentication token")
                )
            }

            AppLogger.getInstance()
                .info("VodRepository: Fetching VOD list - category=$category, genre=$genre, page=$page, count=$pageSize")

            val response = app.api.ApiClient.getInstance().getApiService().getVodList(
                type = "vod",
                action = "get_ordered_list",
                category = category ?: "*",
                genre = genre ?: "*",
                search = abc,
                p = page,
                pageSize = pageSize,
                sortby = 0,
                format = "1-xml",
                authorization = "Bearer $token"
            )

            if (response.isSuccessful && response.body() != null) {
                // Wrap JSON parsing in try-catch
                try {
                    val body = response.body()!!
                    // A missing js becomes an empty page with total 0, so callers see "no items"
                    // rather than an error. The same holds in getVodWithPicking.
                    val items = body.js?.data ?: emptyList()
                    val totalItems = body.js?.totalItems ?: 0
                    AppLogger.getInstance().info("VodRepository: Fetched ${items.size} VOD items, total=$totalItems")
                    app.session.Result.Success(VodListResult(items, totalItems))
                } catch (jsonError: Exception) {
                    AppLogger.getInstance().error(jsonError, "VodRepository: Error parsing VOD items JSON")
                    app.session.Result.Failure(
                        Exception("JSON parsing error: ${jsonError.message}", jsonError)
                    )
                }
            } else {
                val errorMsg = "Failed to fetch VOD list: ${response.code()} - ${response.errorBody()?.string()}"
                AppLogger.getInstance().warning(errorMsg)
                app.session.Result.Failure(
                    Exception(errorMsg)
                )
            }
        } catch (e: Exception) {
            AppLogger.getInstance().error(e, "VodRepository: Error fetching VOD list - ${e.javaClass.simpleName}: ${e.message}")
            app.session.Result.Failure(e)
        }
    }

    /**
     * Get VOD by movie_id (poster-recovery path).
     *
     * Looks up a single VOD item through get_ordered_list with the numeric movie id.
     * Fails when there is no token, the id is not numeric, the request fails, or the
     * response holds no item with an id.
     */
    suspend fun getVodByMovieId(movieId: String): app.session.Result<VodItem> {
        return try {
            val token = sessionManager.getToken()
                ?: return app.session.Result.Failure(Exception("No authentication token"))

            // The id must parse as an Int because the movie id is sent as a number; "abc" fails
            // here without a request.
            val intId = movieId.toIntOrNull()
                ?: return app.session.Result.Failure(Exception("Invalid movie id: $movieId"))

            AppLogger.getInstance()
                .info("VodRepository: get_ordered_list?movie_id=$intId (poster recovery)")
            val response = ApiClient.getInstance().getApiService().getOrderedList(
                movieId = intId,
                text = "",
                authorization = "Bearer $token"
            )

            if (!response.isSuccessful) {
                return app.session.Result.Failure(Exception("get_ordered_list?movie_id=$intId HTTP ${response.code()}"))
            }
            val item = response.body()?.js?.data?.firstOrNull()
            // An item whose id is null or blank counts as not found.
            if (item != null && !item.id.isNullOrBlank()) {
                AppLogger.getInstance()
                    .info("VodRepository: recovered '${item.name}' (id=${item.id}) via get_ordered_list")
                app.session.Result.Success(item)
            } else {
                app.session.Result.Failure(
                    Exception("get_ordered_list?movie_id=$intId returned empty data[]")
                )
            }
        } catch (e: Exception) {
            AppLogger.getInstance().logException(e, "VodRepository: getVodByMovieId failed for id=$movieId")
            app.session.Result.Failure(e)
        }
    }

    /**
     * Get list of VOD items with pagination, filtered by category, genre, letter, year, HD or not-ended state.
     *
     * @param category VOD category ID, or null for all categories
     * @param genre Genre ID, or null for all genres
     * @param page Page number
     * @param filterKey Sort key, sent as `sortby`
     * @param abc First letter of title, or null for all
     * @param charCode Year filter, sent as `season`
     * @param hd HD filter: true = 1, false = 0
     * @param notEnded Not-ended filter: true = 1, false = 0
     * @return VodListResult with page data and total count
     */
    suspend fun getVodWithPicking(
        category: String?,
        genre: String? = null,
        page: Int = 1,
        filterKey: String? = "",
        abc: String? = null,
        charCode: String? = null,
        hd: Boolean = false,
        notEnded: Boolean = false
    ): app.session.Result<VodListResult> {
        return try {
            val token = sessionManager.getToken()
            if (token == null) {
                AppLogger.getInstance().warning("VodRepository: No token available")
                return app.session.Result.Failure(
                    Exception("No authentication token")
                )
            }

            val genreFilter = genre ?: "*"

            AppLogger.getInstance()
                .info("VodRepository: Fetching VOD with picking - category=$category, genre=$genreFilter, page=$page, abc=$abc, year=$charCode, hd=$hd, notEnded=$notEnded")

            val response = app.api.ApiClient.getInstance().getApiService().getOrderedList(
                category = category ?: "*",
                sortby = filterKey,
                hd = if (hd) 1 else 0,
                notEnded = if (notEnded) 1 else 0,
                p = page,
                abc = abc,
                genre = genreFilter,
                season = charCode,
                text = "",
                authorization = "Bearer $token"
            )

            if (response.isSuccessful && response.body() != null) {
                try {
                    val body = response.body()!!
                    val items = body.js?.data ?: emptyList()
                    val totalItems = body.js?.totalItems ?: 0
                    AppLogger.getInstance().info("VodRepository: Fetched ${items.size} VOD items with picking, total=$totalItems")
                    app.session.Result.Success(VodListResult(items, totalItems))
                } catch (e: Exception) {
                    AppLogger.getInstance().error(e, "VodRepository: Error parsing VOD items JSON")
                    app.session.Result.Failure(
                        Exception("JSON parsing error: ${e.message}", e)
                    )
                }
            } else {
                val errorMsg = "Failed to fetch VOD list with picking: ${response.code()} - ${response.errorBody()?.string()}"
                AppLogger.getInstance().warning(errorMsg)
                app.session.Result.Failure(
                    Exception(errorMsg)
                )
            }
        } catch (e: Exception) {
            AppLogger.getInstance().error(e, "VodRepository: Error fetching VOD list with picking")
            app.session.Result.Failure(e)
        }
    }

    /**
     * Get VOD playback link with subtitles
     * Returns a direct stream URL with subtitle tracks for VOD content
     */
    suspend fun getVodPlaybackLinkWithSubtitles(
        fileId: String,
        mac: String? = null
    ): app.session.Result<PlaybackResult> {
        return try {
            val token = sessionManager.getToken()
            if (token == null) {
                AppLogger.getInstance().warning("VodRepository: No token available")
                return app.session.Result.Failure(
                    Exception("No authentication token")
                )
            }

            AppLogger.getInstance().info("VodRepository: Sending watchdog before create_link (with subtitles)")

            // Best-effort watchdog; a failure is only logged
            try {
                val wdResponse = ApiClient.getInstance().getApiService().sendWatchdog(
                    authorization = "Bearer $token"
                )
                AppLogger.getInstance().info("VodRepository: Watchdog response: ${wdResponse.code()}")
            } catch (e: Exception) {
                AppLogger.getInstance().debug("VodRepository: Watchdog failed: ${e.message}")
            }

            // The file id is wrapped into the link command, e.g. fileId "123" gives
            // "/media/file_123.mpg".
            val cmd = "/media/file_$fileId.mpg"
            AppLogger.getInstance().info("VodRepository: Getting playback link with subtitles, cmd: $cmd")

            val response = ApiClient.getInstance().getApiService().getVodLink(
                type = "vod",
                action = "create_link",
                cmd = cmd,
                series = mac ?: "",
                forced_storage = "1-xml",
                authorization = "Bearer $token"
            )

            if (response.isSuccessful && response.body() != null) {
                val body = response.body()
                val js = body?.js
                val errorField = js?.error
                // A non-empty error field means failure even when the HTTP status is successful.
                if (errorField != null && errorField.isNotEmpty()) {
                    val errorMsg = "Link error: $errorField"
                    AppLogger.getInstance().warning("VodRepository: $errorMsg")
                    return app.session.Result.Failure(Exception(errorMsg))
                }
                val link = js?.cmd ?: ""

                if (link.isNotEmpty()) {
                    val subtitles = js?.subtitles ?: emptyList()
                    val mappedSubtitles = subtitles.map { subtitle ->
                        SubtitleFile(
                            id = subtitle.file.hashCode().toString(),
                            url = subtitle.file,
                            language = toLanguageName(subtitle.lang),
                            fileName = subtitle.file.substringAfterLast("/")
                        )
                    }
                    val langCodes = subtitles.map { it.lang }
                    // The raw codes are paired with the mapped subtitles by position. That works
                    // because map keeps the order and both lists come from the same source.
                    val finalSubtitles = markPersianDubbedSubtitles(mappedSubtitles, langCodes)
                    AppLogger.getInstance().info("VodRepository: Got playback link with ${finalSubtitles.size} subtitles")
                    finalSubtitles.forEach { sub ->
                        AppLogger.getInstance().info("VodRepository: Subtitle - lang=${sub.language}, url=${sub.url}")
                    }
                    Log.w(
                        "ShowBoxSubtitles",
                        "create_link_subs path=getVodPlaybackLinkWithSubtitles fileId=$fileId count=${finalSubtitles.size} langs=${finalSubtitles.joinToString(",") { it.language }}"
                    )
                    app.session.Result.Success(PlaybackResult(link, finalSubtitles))
                } else {
                    AppLogger.getInstance().warning("Empty playback link received")
                    app.session.Result.Failure(
                        Exception("Empty playback link received")
                    )
                }
            } else {
                val errorMsg = "Failed to get playback link: ${response.code()} - ${response.errorBody()?.string()}"
                AppLogger.getInstance().warning(errorMsg)
                app.session.Result.Failure(
                    Exception(errorMsg)
                )
            }
        } catch (e: Exception) {
            AppLogger.getInstance().error(e, "VodRepository: Error getting playback link with subtitles")
            app.session.Result.Failure(e)
        }
    }

    /**
     * Filter VOD by actor via the billing API.
     * Uses the `filterByActor` Retrofit endpoint via BillingApiClient.
     * Failures are returned as [FilterException] values inside a failed result.
     *
     * @param page Page number
     * @param limit Items per page
     * @param actor Actor name to match
     * @param mac The account's MAC address, sent with the request
     * @param token The session token; the billing filter takes none
     * @return VodListResult with page data and total count
     */
    suspend fun filterVodByActor(
        page: Int,
        limit: Int,
        actor: String,
        mac: String,
        token: String? = null
    ): app.session.Result<VodListResult> {
        return try {
            val request = ActorFilterRequest(
                actorName = actor,
                macAddress = mac,
                page = page,
                limit = limit
            )

            AppLogger.getInstance()
                .info("VodRepository: Filtering VOD by actor '$actor', page=$page, limit=$limit")

            val response = app.api.BillingApiClient.getInstance().getApi().filterByActor(request)

            when {
                // HTTP 429 is checked before isSuccessful because it is also a non-success code
                // and would otherwise be reported as a generic ServerError. retryAfter is in
                // seconds and becomes milliseconds, e.g. 30 becomes 30000. It stays null when the
                // body or the field is absent.
                response.code() == 429 -> {
                    val billingBody = response.body() as? ActorFilterResponse
                    val retryMs = billingBody?.retryAfter?.times(1000)
                    AppLogger.getInstance()
                        .debug("VodRepository: Rate limited by billing (actor) — retry_after=${billingBody?.retryAfter}s")
                    app.session.Result.Failure(FilterException.RateLimited(retryMs))
                }
                !response.isSuccessful -> {
                    val body = response.errorBody()?.string()
                    AppLogger.getInstance()
                        .warning("VodRepository: Billing HTTP ${response.code()} for actor filter — $body")
                    app.session.Result.Failure(FilterException.ServerError(response.code(), body))
                }
                else -> {
                    val billingBody = response.body() as? ActorFilterResponse
                    when {
                        billingBody != null && billingBody.success -> {
                            val data = billingBody.data
                            if (data != null) {
                                val items = data.items ?: emptyList()
                                val totalCount = data.totalCount
                                app.session.Result.Success(VodListResult(items, totalCount))
                            } else {
                                AppLogger.getInstance().warning("VodRepository: Billing API returned null data")
                                app.session.Result.Failure(FilterException.ServerError(response.code(), "No data in response"))
                            }
                        }
                        else -> {
                            // The billing error text is preferred over the message text, with a
                            // fixed fallback when both are null.
                            val errorMsg = billingBody?.error ?: billingBody?.message ?: "Unknown billing API error"
                            AppLogger.getInstance().warning("VodRepository: Billing success=false for actor filter: $errorMsg")
                            app.session.Result.Failure(FilterException.ServerError(response.code(), errorMsg))
                        }
                    }
                }
            }
        } catch (e: UnknownHostException) {
            AppLogger.getInstance().logException(e, "VodRepository: Offline while filtering VOD by actor")
            app.session.Result.Failure(FilterException.Offline(e))
        } catch (e: SocketTimeoutException) {
            AppLogger.getInstance().logException(e, "VodRepository: Timeout while filtering VOD by actor")
            app.session.Result.Failure(FilterException.Timeout(e))
        } catch (e: IOException) {
            AppLogger.getInstance().logException(e, "VodRepository: Network IO error while filtering VOD by actor")
            app.session.Result.Failure(FilterException.Offline(e))
        } catch (e: Exception) {
            AppLogger.getInstance().error(e, "VodRepository: Unexpected error filtering VOD by actor")
            app.session.Result.Failure(FilterException.Unknown(e))
        }
    }

    /**
     * Filter VOD by director via the billing API.
     * Uses the `filterByDirector` Retrofit endpoint via BillingApiClient.
     * Failures are returned as [FilterException] values inside a failed result.
     *
     * @param page Page number
     * @param limit Items per page
     * @param director Director name to match
     * @param mac The account's MAC address, sent with the request
     * @param token The session token; the billing filter takes none
     * @return VodListResult with page data and total count
     */
    suspend fun filterVodByDirector(
        page: Int,
        limit: Int,
        director: String,
        mac: String,
        token: String? = null
    ): app.session.Result<VodListResult> {
        return try {
            val request = DirectorFilterRequest(
                directorName = director,
                macAddress = mac,
                page = page,
                limit = limit
            )

            AppLogger.getInstance()
                .info("VodRepository: Filtering VOD by director '$director', page=$page, limit=$limit")

            val response = app.api.BillingApiClient.getInstance().getApi().filterByDirector(request)

            when {
                response.code() == 429 -> {
                    val billingBody = response.body() as? DirectorFilterResponse
                    val retryMs = billingBody?.retryAfter?.times(1000)
                    AppLogger.getInstance()
                        .debug("VodRepository: Rate limited by billing (director) — retry_after=${billingBody?.retryAfter}s")
                    app.session.Result.Failure(FilterException.RateLimited(retryMs))
                }
                !response.isSuccessful -> {
                    val body = response.errorBody()?.string()
                    AppLogger.getInstance()
                        .warning("VodRepository: Billing HTTP ${response.code()} for director filter — $body")
                    app.session.Result.Failure(FilterException.ServerError(response.code(), body))
                }
                else -> {
                    val billingBody = response.body()
                    when {
                        billingBody != null && billingBody.success -> {
                            val data = billingBody.data
                            if (data != null) {
                                val items = data.items ?: emptyList()
                                val totalCount = data.totalCount
                                AppLogger.getInstance()
                                    .info("VodRepository: Billing API returned ${items.size} VOD items for director '$director', total=$totalCount")
                                app.session.Result.Success(VodListResult(items, totalCount))
                            } else {
                                AppLogger.getInstance().warning("VodRepository: Billing API returned null data")
                                app.session.Result.Failure(FilterException.ServerError(response.code(), "No data in response"))
                            }
                        }
                        else -> {
                            val errorMsg = billingBody?.error ?: billingBody?.message ?: "Unknown billing API error"
                            AppLogger.getInstance().warning("VodRepository: Billing success=false for director filter: $errorMsg")
                            app.session.Result.Failure(FilterException.ServerError(response.code(), errorMsg))
                        }
                    }
                }
            }
        } catch (e: UnknownHostException) {
            AppLogger.getInstance().logException(e, "VodRepository: Offline while filtering VOD by director")
            app.session.Result.Failure(FilterException.Offline(e))
        } catch (e: SocketTimeoutException) {
            AppLogger.getInstance().logException(e, "VodRepository: Timeout while filtering VOD by director")
            app.session.Result.Failure(FilterException.Timeout(e))
        } catch (e: IOException) {
            AppLogger.getInstance().logException(e, "VodRepository: Network IO error while filtering VOD by director")
            app.session.Result.Failure(FilterException.Offline(e))
        } catch (e: Exception) {
            AppLogger.getInstance().error(e, "VodRepository: Unexpected error filtering VOD by director")
            app.session.Result.Failure(FilterException.Unknown(e))
        }
    }

    /**
     * Classification of the account's VOD status, derived from API responses.
     *  - UNKNOWN   — couldn't reach/identify the server (network, no token, errors).
     *  - AVAILABLE — Live TV responds AND the VOD catalog returns categories.
     *  - BLOCKED   — Live TV responds AND the VOD catalog returns NOTHING on two
     *                consecutive samples.
     */
    enum class VodAccess {
        UNKNOWN, AVAILABLE, BLOCKED;

        companion object {
            /** The names the reachability coordinator uses for AVAILABLE and BLOCKED. */
            @JvmField val SUCCESS = AVAILABLE
            @JvmField val UNAUTHORIZED = BLOCKED
        }
    }

    /**
     * Probe whether this account currently has working Video-on-Demand content.
     *
     *   1. Live TV is the control: `get_genres` must succeed, else UNKNOWN.
     *   2. Sample the VOD catalog (`get_categories`). Non-empty -> AVAILABLE.
     *   3. Empty -> wait 800ms and sample again; still empty and Live TV still
     *      alive -> BLOCKED. If Live TV fails the second check, UNKNOWN instead.
     *
     * Cancellation is rethrown; any other failure collapses to UNKNOWN.
     */
    suspend fun probeVodAccess(): VodAccess {
        return try {
            // With no token, the result is UNKNOWN and no request is made.
            val token = sessionManager.getToken() ?: return VodAccess.UNKNOWN
            val auth = "Bearer $token"

            if (!isLiveTvAlive(auth)) return VodAccess.UNKNOWN

            // A failed sample is null and maps to UNKNOWN. Only a successful sample with zero real
            // categories moves on to the BLOCKED path.
            val first = sampleVodCategoryCount(auth) ?: return VodAccess.UNKNOWN
            if (first > 0) return VodAccess.AVAILABLE

            // Catalog is empty. Re-sample once to reject a transient empty response.
            delay(800)
            val second = sampleVodCategoryCount(auth) ?: return VodAccess.UNKNOWN
            if (second > 0) return VodAccess.AVAILABLE

            // Live TV is checked again after the wait, so an outage during the second sample
            // yields UNKNOWN rather than a false BLOCKED.
            if (!isLiveTvAlive(auth)) return VodAccess.UNKNOWN
            VodAccess.BLOCKED
        } catch (ce: kotlinx.coroutines.CancellationException) {
            throw ce
        } catch (e: Exception) {
            AppLogger.getInstance().logException(e, "VodRepository: probeVodAccess error -> UNKNOWN")
            VodAccess.UNKNOWN
        }
    }

    /** True if Live TV ( get_genres ) responds with genres — server + auth are alive. */
    private suspend fun isLiveTvAlive(authorization: String): Boolean {
        return try {
            val resp = ApiClient.getInstance().getApiService().getGenres(
                authorization = authorization,
                vodFlag = "1"
            )
            // A successful response with a null or empty genre list counts as not alive.
            resp.isSuccessful && !(resp.body()?.js.isNullOrEmpty())
        } catch (ce: kotlinx.coroutines.CancellationException) {
            throw ce
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Count real VOD categories from `get_categories` for this account.
     * Excludes the API's own synthetic entries (`*` and titles starting with "all").
     * Returns null when the sample can't be obtained (HTTP error, missing body or
     * exception) so the caller can treat it as UNKNOWN rather than a false BLOCKED.
     */
    private suspend fun sampleVodCategoryCount(authorization: String): Int? {
        return try {
            val resp = ApiClient.getInstance().getApiService().getCategories(
                authorization = authorization,
                vodFlag = "1"
            )
            if (!resp.isSuccessful) return null
            val body = resp.body() ?: return null
            (body.js ?: emptyList()).count { c ->
                c.id != "*" && !c.title.startsWith("all", ignoreCase = true)
            }
        } catch (ce: kotlinx.coroutines.CancellationException) {
            throw ce
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Search VOD items by name/text
     *
     * The query is sanitized before sending: apostrophes (ASCII and typographic look-alikes)
     * are removed, including a possessive "'s".
     *
     * If the first page returns 0 results and the query has multiple words, the search is
     * retried with the first word longer than three characters (or the first word).
     */
    suspend fun searchVod(
        page: Int = 1,
        query: String,
        category: String? = null
    ): app.session.Result<VodListResult> {
        return try {
            val token = sessionManager.getToken()
            if (token == null) {
                AppLogger.getInstance().warning("VodRepository: No token available")
                return app.session.Result.Failure(
                    Exception("No authentication token")
                )
            }

            // Order matters: the possessive "'s" is stripped before lone apostrophes. "Schindler's
            // List" becomes "Schindler List"; with the steps swapped it would become "Schindlers
            // List". Both patterns cover the ASCII apostrophe and its typographic look-alikes.
            val sanitized = query
                .replace(java.util.regex.Pattern.compile("['''`ʼ′‛]s\\b").toRegex(), "")
                .replace(java.util.regex.Pattern.compile("['''`ʼ′‛]").toRegex(), "")

            AppLogger.getInstance()
                .info("VodRepository: Searching VOD with query: $query (sanitized: $sanitized) in category: $category, page: $page")

            val response = app.api.ApiClient.getInstance().getApiService().getOrderedList(
                category = category,
                p = page,
                text = sanitized,
                authorization = "Bearer $token"
            )

            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                var items = body.js?.data ?: emptyList()
                var total = body.js?.totalItems ?: 0

                AppLogger.getInstance().info("VodRepository: Found ${items.size} results, total=$total")

                // If first attempt returned 0 results and query has multiple words, retry with first word
                if (items.isEmpty() && page == 1 && sanitized.contains(" ")) {
                    val firstWord = sanitized
                        .split(" ")
                        .firstOrNull { it.length > 3 }
                        ?: sanitized.split(" ").first()

                    AppLogger.getInstance().info("VodRepository: Retrying search with first word: $firstWord")

                    val retryResponse = app.api.ApiClient.getInstance().getApiService().getOrderedList(
                        category = category,
                        p = page,
                        text = firstWord,
                        authorization = "Bearer $token"
                    )

                    // A failed retry keeps the first, empty result and still reports Success.
                    if (retryResponse.isSuccessful && retryResponse.body() != null) {
                        val retryBody = retryResponse.body()!!
                        items = retryBody.js?.data ?: emptyList()
                        total = retryBody.js?.totalItems ?: 0
                        AppLogger.getInstance().info("VodRepository: Retry found ${items.size} results, total=$total")
                    }
                }

                app.session.Result.Success(VodListResult(items, total))
            } else {
                val errorMsg = "Failed to search VOD: ${response.code()} - ${response.errorBody()?.string()}"
                AppLogger.getInstance().warning(errorMsg)
                app.session.Result.Failure(
                    Exception(errorMsg)
                )
            }
        } catch (e: Exception) {
            AppLogger.getInstance().error(e, "VodRepository: Error searching VOD")
            app.session.Result.Failure(e)
        }
    }

    /** One browse page: its items, the catalogue total and the page count at 14 per page. */
    data class VodPage(val items: List<VodItem>, val totalItems: Int, val totalPages: Int)

    /**
     * A browse page for the VOD grid: a text search when [search] is not blank, else the
     * category's list. Pages hold 14 items.
     */
    suspend fun getVodPage(page: Int, category: String?, search: String?): app.session.Result<VodPage> {
        val result = if (!search.isNullOrBlank()) {
            searchVod(page = page, query = search, category = category)
        } else {
            getVodList(page = page, pageSize = 14, category = category)
        }
        return when (result) {
            is app.session.Result.Success -> {
                val data = result.data
                val totalPages = if (data.totalItems <= 0) 0 else (data.totalItems + 13) / 14
                app.session.Result.Success(VodPage(data.items, data.totalItems, totalPages))
            }
            is app.session.Result.Failure -> app.session.Result.Failure(result.exception)
            else -> app.session.Result.Failure(IllegalStateException("Unexpected result $result"))
        }
    }

    /**
     * A title's details (get_vod_info) together with its file options; for a series,
     * [seasonId] picks the season whose episodes are listed (0 lists the seasons).
     */
    suspend fun getVodInfoWithEpisodes(
        movieId: String,
        seasonId: Int = 0
    ): app.session.Result<Pair<VodItem, List<VodFileOption>>> {
        val info = getVodInfo(movieId)
        if (info !is app.session.Result.Success) {
            return app.session.Result.Failure((info as? app.session.Result.Failure)?.exception ?: Exception("No VOD info"))
        }
        return when (val options = getVodFileOptions(movieId, seasonId)) {
            is app.session.Result.Success -> app.session.Result.Success(info.data to options.data)
            is app.session.Result.Failure -> app.session.Result.Failure(options.exception)
            else -> app.session.Result.Failure(IllegalStateException("Unexpected result $options"))
        }
    }

    /**
     * When the language codes include Farsi ("fa" or "fas"), relabels the subtitles
     * whose code is "per" as "Persian (Dubbed)". Subtitles and codes are paired by position.
     */
    private fun markPersianDubbedSubtitles(
        subtitles: List<SubtitleFile>,
        languageList: List<String>
    ): List<SubtitleFile> {
        val normalizedLanguages = languageList.map { it.lowercase(Locale.ROOT) }

        // The "per" relabel happens only when a Farsi code ("fa"/"fas") appears in the same list;
        // otherwise "per" keeps the name given by toLanguageName.
        if (normalizedLanguages.any { it == "fa" || it == "fas" }) {
            // Pairing is by index, and zip stops at the shorter list. Here both lists have the
            // same length, so no subtitle is dropped.
            val renames = subtitles.zip(normalizedLanguages)
            return renames.map { (sub, lang) ->
                if (lang == "per") {
                    sub.copy(language = "Persian (Dubbed)")
                } else {
                    sub
                }
            }
        }

        return subtitles
    }

    /**
     * Convert language code to human-readable name
     */
    private fun toLanguageName(code: String): String {
        // Codes are compared in lower case. Unlisted codes are returned upper-cased, e.g. "pol"
        // becomes "POL", and an empty code stays empty.
        return when (code.lowercase(Locale.ROOT)) {
            "ara", "ar" -> "Arabic"
            "eng", "en" -> "English"
            "fra", "fre", "fr" -> "French"
            "deu", "ger", "de" -> "German"
            "ita", "it" -> "Italian"
            "rus", "ru" -> "Russian"
            "spa", "es" -> "Spanish"
            "tur", "tr" -> "Turkish"
            "chi", "zh", "zho" -> "Chinese"
            "jpn", "ja" -> "Japanese"
            "kor", "ko" -> "Korean"
            "per", "fas", "fa" -> "Persian"
            "ira" -> "Persian (Dubbed)"
            "hin", "hi" -> "Hindi"
            else -> code.uppercase(Locale.ROOT)
        }
    }

    companion object {
        // Returns the trimmed part of a name/path before the first slash, or an empty string
        // when there is none (e.g. when the name starts with a slash).
        private fun getFirstPathSegment(name: String): String {
            // split always returns at least one element. A name without a slash comes back whole
            // and trimmed; a name with a leading slash gives an empty string.
            val parts = name.split("/")
            return if (parts.isNotEmpty()) parts[0].trim() else ""
        }
    }

}

/** The VOD probe's outcome under the name the reachability coordinator uses. */
typealias VodResult = VodRepository.VodAccess
