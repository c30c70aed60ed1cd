/*
 * Loads the karaoke alphabet index and filtered, paged song lists from the remote service, and
 * returns each outcome as Result.Success or Result.Failure. Both methods read the session token
 * first and fail without a network call when it is missing, then send fixed event, action and
 * version values with a Bearer header. Exceptions anywhere in the request become a Failure
 * wrapping the original exception. A missing js payload becomes an empty success, and a
 * non-successful or bodiless response becomes a Failure carrying the status code and error body.
 * Results are also stored in two companion-level caches shared by all instances.
 */
package app.repository

import app.api.ApiClient
import logging.AppLogger
import app.session.Result
import app.session.SessionManager
import com.elrenix.mobile.data.models.KaraokeAbcItem
import com.elrenix.mobile.data.models.KaraokeAbcResponse
import com.elrenix.mobile.data.models.KaraokeSong
import com.elrenix.mobile.data.models.KaraokeSongListResult
import retrofit2.Response
import com.elrenix.mobile.api.getKaraokeAbc
import com.elrenix.mobile.api.getKaraokeSongs

/**
 * Repository for Karaoke data operations
 */
class KaraokeRepository(private val session: SessionManager) {
    
    /**
     * Get the ABC list for karaoke filtering
     * 
     * @return Result containing list of KaraokeAbcItem
     */
    suspend fun getAbc(): Result<List<KaraokeAbcItem>> {
        return try {
            val token = session.getToken()
            if (token == null) {
                AppLogger.logger.error("KaraokeRepository: No token available")
                return Result.Failure(Exception("No authentication token"))
            }
            
            AppLogger.logger.info("KaraokeRepository: Fetching ABC list")
            
            // Unlike the song response, the alphabet response's js is the item list itself and not
            // a wrapper holding data and a total count.
            val response: Response<KaraokeAbcResponse> = ApiClient.instance.getService().getKaraokeAbc(
                event = "karaoke",
                action = "get_abc",
                version = "1-xml",
                authorization = "Bearer $token"
            )
            
            if (response.isSuccessful && response.body() != null) {
                val items = response.body()!!.js
                // A missing payload returns an empty list and leaves the cache untouched, so a
                // list stored by an earlier call stays in place.
                if (items == null) {
                    AppLogger.logger.info("KaraokeRepository: No ABC data available")
                    Result.Success(emptyList())
                } else {
                    // Every successful non-empty fetch overwrites the alphabet cache, because this
                    // request takes no filters, unlike the song cache, which is written only for
                    // one case.
                    AppLogger.logger.info("KaraokeRepository: Fetched ${items.size} ABC items")
                    
                    // Cache the ABC data
                    cachedAbcItems = items
                    
                    Result.Success(items)
                }
            } else {
                val error = "Failed to fetch ABC: ${response.code()} - ${response.errorBody()?.string()}"
                AppLogger.logger.error(error)
                Result.Failure(Exception(error))
            }
        } catch (e: Exception) {
            AppLogger.logger.error(e, "KaraokeRepository: Error fetching ABC")
            Result.Failure(e)
        }
    }
    
    /**
     * Get songs with filtering and pagination
     * 
     * @param page Page number
     * @param fav Favorites filter (0 = all)
     * @param text Letter filter ("*" = all)
     * @param sort Sort parameter
     * @return Result containing KaraokeSongListResult with songs and total count
     */
    suspend fun getSongs(
        page: Int,
        fav: Int,
        text: String,
        sort: String
    ): Result<KaraokeSongListResult> {
        return try {
            val token = session.getToken()
            if (token == null) {
                AppLogger.logger.error("KaraokeRepository: No token available")
                return Result.Failure(Exception("No authentication token"))
            }
            
            AppLogger.logger.info("KaraokeRepository: Fetching songs - letter=$text, page=$page, fav=$fav, sortBy=$sort")
            
            // The sort and letter values are passed as strings exactly as the caller supplies
            // them, and nothing is validated here, so an unknown letter is left to the server to
            // handle.
            val response = ApiClient.instance.getService().getKaraokeSongs(
                event = "karaoke",
                action = "get_ordered_list",
                sort = sort,
                text = text,
                fav = fav,
                page = page,
                version = "1-xml",
                authorization = "Bearer $token"
            )
            
            if (response.isSuccessful && response.body() != null) {
                val jsData = response.body()!!.js
                if (jsData == null) {
                    AppLogger.logger.info("KaraokeRepository: No songs available (API returned js:false)")
                    Result.Success(KaraokeSongListResult(emptyList(), 0))
                } else {
                    val songs = jsData.data
                    val totalItems = jsData.totalItemsInt
                    AppLogger.logger.info("KaraokeRepository: Fetched ${songs.size} songs, total=$totalItems")
                    
                    // Cache only when viewing unfiltered first page
                    if (page == 1 && text == "*" && fav == 0) {
                        // The cache is written only for page 1 with text "*" and fav 0. Sort is
                        // not part of that check, so a first page in any sort order replaces it,
                        // while text "A" or page 2 leaves it as it was.
                        cachedSongs = songs
                    }
                    
                    Result.Success(KaraokeSongListResult(songs, totalItems))
                }
            } else {
                // A successful status with a null body also lands here, in which case the error
                // body part usually prints as "null".
                val error = "Failed to fetch songs: ${response.code()} - ${response.errorBody()?.string()}"
                AppLogger.logger.error(error)
                Result.Failure(Exception(error))
            }
        } catch (e: Exception) {
            AppLogger.logger.error(e, "KaraokeRepository: Error fetching songs")
            Result.Failure(e)
        }
    }
    
    companion object {
        // Cache for the unfiltered first page of songs
        @Volatile
        private var cachedSongs: List<KaraokeSong>? = null
        
        // Cache for ABC items
        @Volatile
        private var cachedAbcItems: List<KaraokeAbcItem>? = null
    }
}
