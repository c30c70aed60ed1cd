package app.auth

import android.os.SystemClock
import app.api.ApiClient
import logging.AppLogger
import com.elrenix.mobile.data.models.Channel

class FetchChannelsLambda(private val repository: ChannelRepository) {
    suspend operator fun invoke(): Result<List<Channel>> {
        return try {
            // A missing token fails at once, before any network call.
            val token = repository.sessionManager.getToken() ?: return Result.failure(Exception("No token"))
            val api = ApiClient.apiService
            val response = api.getTvChannels(
                type = "itv",
                action = "get_all_channels",
                macAddress = ApiClient.getMacAddress(),
                rawToken = token,
                p = 0,
                limit = 1,
                post = 0,
                sortby = "number",
                authHeader = "Bearer $token",
            )
            if (response.isSuccessful) {
                // A null body or missing data yields an empty list, which still counts as success.
                val channels = response.body()?.js?.data.orEmpty()
                AppLogger.getInstance().info("ChannelRepository: Fetched ${channels.size} channels")
                repository.channels = channels
                repository.channelsByGenre = channels.groupBy { it.genreId }
                // elapsedRealtime is monotonic, so cache age is unaffected by wall-clock changes.
                repository.loadedAt = SystemClock.elapsedRealtime()
                repository.refreshedAt = repository.loadedAt
                repository.genresLoaded = false
                // An empty fetch replaces the cached lists but marks the snapshot invalid.
                repository.snapshotValid = channels.isNotEmpty()
                Result.success(channels)
            } else {
                // If the error body is absent, the message reads "null".
                val errorBody = response.errorBody()?.string()
                AppLogger.getInstance().warning("ChannelRepository: Failed to fetch channels: $errorBody")
                Result.failure(Exception("Failed to fetch channels: $errorBody"))
            }
        } catch (e: Exception) {
            AppLogger.getInstance().error(e, "ChannelRepository: Error fetching channels")
            Result.failure(e)
        }
    }
}
