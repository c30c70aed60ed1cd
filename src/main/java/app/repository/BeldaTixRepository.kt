/*
 * Loads album pages, genre filter options, album track pages and album playlists from the remote
 * service, and returns each outcome as Result.Success or Result.Failure instead of throwing. All
 * four methods take the same path: read the token from the session, stop with a Failure if it is
 * null, call the service with fixed event, action and version values and a Bearer header, then
 * turn the response into a result. A missing js payload becomes an empty success, a present
 * payload becomes data, and a non-successful or bodiless response becomes a Failure carrying the
 * HTTP code. The only shared state is the companion-level album cache, which getAlbums writes and
 * which all instances share.
 */
package app.repository

import app.api.ApiClient
import logging.AppLogger
import app.session.Result
import app.session.SessionManager
import com.google.gson.Gson
import com.elrenix.mobile.data.models.AudioAlbum
import com.elrenix.mobile.data.models.AudioAlbumListResult
import com.elrenix.mobile.data.models.AudioGenre
import com.elrenix.mobile.data.models.AudioTrack
import com.elrenix.mobile.data.models.AudioTrackListResult
import com.elrenix.mobile.api.getAudioAlbums
import com.elrenix.mobile.api.getAudioGenres
import com.elrenix.mobile.api.getAudioPlaylist
import com.elrenix.mobile.api.getAudioTracks

/**
 * Repository for BeldaTix data operations
 */
class BeldaTixRepository(private val session: SessionManager) {

    /** The session under the name the audio-club view model reads. */
    val tokenManager: SessionManager get() = session
    
    /**
     * Get albums with filtering and pagination
     * 
     * @param performer Artist filter (0 = all)
     * @param genre Genre filter (0 = all)
     * @param year Year filter (0 = all)
     * @param page Page number (1-indexed)
     * @return Result containing AudioAlbumListResult with albums and total count
     */
    suspend fun getAlbums(
        performer: Int,
        genre: Int,
        year: Int,
        page: Int
    ): Result<AudioAlbumListResult> {
        // The whole body is one try expression, so any exception from the session, the network
        // call or parsing becomes a Failure wrapping that exception; the early return below leaves
        // the function directly rather than yielding a value from the try.
        return try {
            val token = session.getToken()
            // With no token the method fails at once without a network call, so no request is ever
            // sent with an empty Bearer header.
            if (token == null) {
                AppLogger.logger.error("BeldaTixRepository: No token available")
                return Result.Failure(Exception("No authentication token"))
            }
            
            AppLogger.logger.info("BeldaTixRepository: Fetching albums - performer=$performer, genre=$genre, year=$year, page=$page")
            
            // All four filters go through unchanged, with 0 meaning no filter. The sort is fixed
            // at 0 and the tab at "albums", which is the only difference from the genre request in
            // getGenres.
            val response = ApiClient.instance.getService().getAudioAlbums(
                event = "beldatix",
                action = "get_ordered_list",
                performerFromParams = performer,
                genreFromParams = genre,
                yearFromParams = year,
                tabFromParams = "albums",
                pageFromParams = page,
                sort = 0,
                version = "1-xml",
                authorization = "Bearer $token"
            )
            
            // A successful status with a null body is treated as a failure. In that case
            // errorBody() is normally null, so the message reads, for example, "Failed to fetch
            // albums: 200 - null".
            if (response.isSuccessful && response.body() != null) {
                val jsData = response.body()!!.js
                // A missing payload is reported as success with an empty list and a total of 0, so
                // callers see it the same way as an empty page and not as an error.
                if (jsData == null) {
                    AppLogger.logger.info("BeldaTixRepository: No albums available (API returned js:false)")
                    Result.Success(AudioAlbumListResult(emptyList(), 0))
                } else {
                    val albums = jsData.data
                    val totalItems = jsData.totalItemsInt
                    AppLogger.logger.info("BeldaTixRepository: Fetched ${albums.size} albums, total=$totalItems")
                    
                    // Cache only when viewing unfiltered first page
                    if (page == 1 && performer == 0 && genre == 0 && year == 0) {
                        cachedAlbums = albums
                    }
                    
                    // totalItems is the server's count across all pages, not the size of this
                    // page, so a caller can work out how many pages there are.
                    Result.Success(AudioAlbumListResult(albums, totalItems))
                }
            } else {
                val error = "Failed to fetch albums: ${response.code()} - ${response.errorBody()?.string()}"
                AppLogger.logger.error(error)
                Result.Failure(Exception(error))
            }
        } catch (e: Exception) {
            AppLogger.logger.error(e, "BeldaTixRepository: Error fetching albums")
            Result.Failure(e)
        }
    }
    
    /**
     * Get available genres for filtering
     * 
     * @return Result containing list of AudioGenre
     */
    suspend fun getGenres(): Result<List<AudioGenre>> {
        return try {
            val token = session.getToken()
            if (token == null) {
                AppLogger.logger.error("BeldaTixRepository: No token available")
                return Result.Failure(Exception("No authentication token"))
            }
            
            AppLogger.logger.info("BeldaTixRepository: Fetching genres")
            
            // This uses the same action as the album request, with every filter zeroed, page 1 and
            // the tab set to "genres", so genres come from the ordered-list endpoint and not from
            // a dedicated call.
            val response = ApiClient.instance.getService().getAudioGenres(
                event = "beldatix",
                action = "get_ordered_list",
                performerFromParams = 0,
                genreFromParams = 0,
                yearFromParams = 0,
                tabFromParams = "genres",
                pageFromParams = 1,
                sort = 0,
                version = "1-xml",
                authorization = "Bearer $token"
            )
            
            if (response.isSuccessful && response.body() != null) {
                val jsData = response.body()!!.js
                // A missing payload gives an empty genre list and not a Failure, matching the
                // album behaviour.
                if (jsData == null) {
                    AppLogger.logger.info("BeldaTixRepository: No genres available")
                    Result.Success(emptyList())
                } else {
                    // Convert JsonElement list to AudioGenre objects using Gson
                    val gson = Gson()
                    // Each raw element is converted on its own. An element that throws is logged
                    // and dropped, and any element that converts to null is dropped by mapNotNull
                    // too, so with five elements and one malformed the call still succeeds with
                    // four genres.
                    val genres = jsData.data.mapNotNull { element ->
                        try {
                            gson.fromJson(element, AudioGenre::class.java)
                        } catch (e: Exception) {
                            AppLogger.logger.warn("BeldaTixRepository: Failed to parse genre: $element")
                            null
                        }
                    }
                    
                    AppLogger.logger.info("BeldaTixRepository: Fetched ${genres.size} genres")
                    
                    Result.Success(genres)
                }
            } else {
                // Unlike the album and track errors, this message carries only the status code and
                // not the error body.
                val error = "Failed to fetch genres: ${response.code()}"
                AppLogger.logger.error(error)
                Result.Failure(Exception(error))
            }
        } catch (e: Exception) {
            AppLogger.logger.error(e, "BeldaTixRepository: Error fetching genres")
            Result.Failure(e)
        }
    }
    
    /**
     * Get tracks for a specific album
     * 
     * @param albumId Album ID
     * @param page Page number
     * @return Result containing AudioTrackListResult with tracks and total count
     */
    suspend fun getTracks(
        albumId: String,
        page: Int
    ): Result<AudioTrackListResult> {
        return try {
            val token = session.getToken()
            if (token == null) {
                AppLogger.logger.error("BeldaTixRepository: No token available")
                return Result.Failure(Exception("No authentication token"))
            }
            
            AppLogger.logger.info("BeldaTixRepository: Fetching tracks for album: $albumId, page=$page")
            
            // The track request uses action "get_track_list", which is keyed by album id and page
            // only, with no genre, year or tab parameters.
            val response = ApiClient.instance.getService().getAudioTracks(
                event = "beldatix",
                action = "get_track_list",
                albumFromParams = albumId,
                pageFromParams = page,
                version = "1-xml",
                authorization = "Bearer $token"
            )
            
            if (response.isSuccessful && response.body() != null) {
                val jsData = response.body()!!.js
                if (jsData == null) {
                    AppLogger.logger.info("BeldaTixRepository: No tracks available (API returned js:false)")
                    Result.Success(AudioTrackListResult(emptyList(), 0))
                } else {
                    val tracks = jsData.data
                    // This reads the total through a method call, while the album result uses the
                    // totalItemsInt property. Both feed the total field of the result in the same
                    // way.
                    val totalItems = jsData.getTotalItemsInt()
                    AppLogger.logger.info("BeldaTixRepository: Fetched ${tracks.size} tracks for album $albumId")
                    
                    // Log each track with its parsed duration
                    tracks.forEach { track ->
                        AppLogger.logger.info("BeldaTixRepository: Track - ${track.number}. ${track.name} | duration='${track.duration}' -> ${track.getDurationSeconds()}s")
                    }
                    
                    Result.Success(AudioTrackListResult(tracks, totalItems))
                }
            } else {
                val error = "Failed to fetch tracks: ${response.code()} - ${response.errorBody()?.string()}"
                AppLogger.logger.error(error)
                Result.Failure(Exception(error))
            }
        } catch (e: Exception) {
            AppLogger.logger.error(e, "BeldaTixRepository: Error fetching tracks")
            Result.Failure(e)
        }
    }
    
    /**
     * Get playlist tracks for an album
     * 
     * @param albumId Album ID
     * @return Result containing list of tracks
     */
    suspend fun getPlaylist(albumId: String): Result<List<AudioTrack>> {
        return try {
            val token = session.getToken()
            if (token == null) {
                AppLogger.logger.error("BeldaTixRepository: No token available")
                return Result.Failure(Exception("No authentication token"))
            }
            
            AppLogger.logger.info("BeldaTixRepository: Fetching playlist for album: $albumId")
            
            // This uses the same action as getTracks but goes through getAudioPlaylist. The page
            // is fixed at 1 and the track parameter is a fixed literal, so only the first page is
            // ever requested and no total count is returned.
            val response = ApiClient.instance.getService().getAudioPlaylist(
                event = "beldatix",
                action = "get_track_list",
                albumFromParams = albumId,
                trackFromParams = "undefined",
                pageFromParams = 1,
                version = "1-xml",
                authorization = "Bearer $token"
            )
            
            if (response.isSuccessful && response.body() != null) {
                val jsData = response.body()!!.js
                if (jsData == null) {
                    AppLogger.logger.info("BeldaTixRepository: No playlist available")
                    Result.Success(emptyList())
                } else {
                    val tracks = jsData.data
                    AppLogger.logger.info("BeldaTixRepository: Fetched playlist with ${tracks.size} tracks")
                    // Only the track list is returned. Any total the server reports is dropped
                    // here.
                    Result.Success(tracks)
                }
            } else {
                val error = "Failed to fetch playlist: ${response.code()}"
                AppLogger.logger.error(error)
                Result.Failure(Exception(error))
            }
        } catch (e: Exception) {
            AppLogger.logger.error(e, "BeldaTixRepository: Error fetching playlist")
            Result.Failure(e)
        }
    }
    
    /**
     * This is shared by every repository instance in the process and starts as null. Only
     * getAlbums writes it, and only for the unfiltered first page.
     */
    companion object {
        // Cache for the unfiltered first page of albums
        @Volatile
        private var cachedAlbums: List<AudioAlbum>? = null
    }
}
