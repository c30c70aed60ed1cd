/*
 * Shows one video-on-demand item's details and a list of its file options, then launches playback
 * for a chosen file. onCreate resolves the item and its id from intent extras, asks VodViewModel
 * for options, and routes each LiveData stream (options, subtitles, playback URL, loading state,
 * errors) to a handler object that is given this activity. The public fields hold the shared
 * navigation and selection state: startPlayback reads them to choose between an episode intent and
 * a movie intent, and onKeyDown rewinds them one level per back press. onCreate must run before
 * anything else, because the views, preferences and view model it assigns are checked on use and
 * throw UninitializedPropertyAccessException when unset.
 */
package com.elrenix.mobile.ui.files;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.repository.RatingRepository;
import app.repository.VodRepository;
import app.files.handlers.ErrorMessageHandler;
import app.files.handlers.FileClickHandler;
import app.files.handlers.FileListUpdateHandler;
import app.files.handlers.FileOptionAdapter;
import app.files.handlers.LoadingVisibilityHandler;
import app.files.handlers.PlaybackUrlHandler;
import app.files.handlers.SeasonListHandler;
import app.files.handlers.SpacingItemDecoration;
import app.files.handlers.SubtitleLanguageExtractor;
import app.files.handlers.SubtitleLanguageNameExtractor;
import app.playback.EpisodeInfo;
import app.session.CategoryCacheManager;
import app.session.GeoBlockChecker;
import app.session.ImageUrls;
import app.session.RatingFormatter;
import app.session.SessionManager;
import app.session.SettingsPreferences;
import app.session.VodReachabilityCoordinator;
import app.vod.MovieDetailViewModelFactory;
import app.vod.VodViewModel;

import kotlin.collections.CollectionsKt;
import com.google.gson.Gson;
import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.EnrichedRating;
import com.elrenix.mobile.data.models.SubtitleFile;
import com.elrenix.mobile.data.models.VodFileOption;
import com.elrenix.mobile.data.models.VodItem;
import com.elrenix.mobile.ui.playback.PlaybackActivity;

import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import timber.log.Timber;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class FileSelectionActivity extends FragmentActivity {

    /**
     * Obtained in onCreate through ViewModelProvider; every later use checks it and throws if it
     * was never assigned.
     */
    public VodViewModel vodViewModel;
    public FileOptionAdapter fileAdapter;
    public TextView titleText;
    public TextView ratingText;
    public TextView genreText;
    public TextView countryText;
    public TextView yearText;
    public TextView directorText;
    public ImageView posterImage;
    public TextView pageInfoText;
    public RecyclerView fileListRecyclerView;
    public ProgressBar loadingIndicator;
    /**
     * Parsed from the extra_vod_item_json extra. It stays null when the extra is absent or fails
     * to parse; then showVodDetails shows nothing, and the vodId and vodName sent to playback fall
     * back to empty strings.
     */
    public VodItem vodItem;
    /**
     * Taken from extra_movie_id, or from the parsed item's id when that extra is missing. onCreate
     * finishes the activity when neither yields a value, so after a completed onCreate it is
     * non-null.
     */
    public String movieId;
    /**
     * Positive while a season's episode list is shown, and 0 at the top level. It is reused to
     * reload the episode list on back and is copied into every EpisodeInfo.
     */
    public int seasonId;
    /**
     * Sent as the season number in the episode intent; cleared to 0 when backing out to seasons.
     */
    public int seasonNumber;
    /**
     * When true, with episodes non-empty and selectedEpisodeIndex at least 0, startPlayback builds
     * an episode intent. It also makes back return to the season list; when false, a movie intent
     * is built.
     */
    public boolean showingEpisodes;
    /**
     * Only together with a non-zero selectedEpisodeId does this make back return to the episode
     * list instead of the season list.
     */
    public boolean showingFiles;
    public int selectedEpisodeId;
    public SettingsPreferences settingsPreferences;
    public String seasonName = "";
    public String selectedEpisodeName = "";
    /**
     * Starts as an empty list so size and isEmpty work before data arrives; startPlayback turns
     * each entry, in order, into an EpisodeInfo.
     */
    public List<VodFileOption> episodes;
    /**
     * Index into episodes of the chosen episode. The value -1 means none, which makes
     * startPlayback fall back to a movie intent.
     */
    public int selectedEpisodeIndex;
    /**
     * Resolved file id that replaces the selected episode's own id in the list handed to playback.
     */
    public String selectedFileId;
    /**
     * Subtitles attached to the next playback intent. startPlayback resets this to an empty list
     * right after launching, so a later start does not reuse them.
     */
    public List<SubtitleFile> subtitleFiles;
    /** The selected episode's series number, sent with its create_link; "" for a movie. */
    public String selectedFilePath = "";

    /**
     * Gives the list fields empty values and marks no episode as selected (-1) before onCreate
     * runs.
     */
    public FileSelectionActivity() {
        List emptyList = CollectionsKt.emptyList();
        this.episodes = (List) emptyList;
        this.selectedEpisodeIndex = -1;
        this.selectedFileId = "";
        this.subtitleFiles = (List) emptyList;
    }

    /**
     * Builds and starts the PlaybackActivity intent for filePath and fileName. It reads the
     * auto-play preference, which is true when unset, and resolves the item's category name; that
     * name falls back to an empty string when the item, its category id or the cached name is
     * missing. The episode intent, carrying the whole episode list, is used only when
     * showingEpisodes is true, episodes is non-empty and selectedEpisodeIndex is 0 or more. For
     * example, episode mode with index -1 still gets a movie intent.
     */
    public static final void startPlayback(final FileSelectionActivity fileSelectionActivity, final String filePath, String fileName) {
        SettingsPreferences settingsPreferences = fileSelectionActivity.settingsPreferences;
        if (settingsPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settingsPreferences");
            throw null;
        }
        boolean auto_play_next = settingsPreferences.prefs.getBoolean("auto_play_next", true);
        Timber.i("FileSelectionActivity: Starting playback - autoPlay=" + auto_play_next + ", episodeIndex=" + fileSelectionActivity.selectedEpisodeIndex + ", totalEpisodes=" + fileSelectionActivity.episodes.size());
        VodItem vodItem = fileSelectionActivity.vodItem;
        String categoryName = "";
        if (vodItem != null) {
            String category_id = vodItem.getCategoryId();
            categoryName = category_id != null ? new CategoryCacheManager(fileSelectionActivity).getCategoryName(category_id) : null;
            if (categoryName == null) {
                categoryName = "";
            }
        }
        Intent intent;
        if (fileSelectionActivity.showingEpisodes && !fileSelectionActivity.episodes.isEmpty() && fileSelectionActivity.selectedEpisodeIndex >= 0) {
            Iterable iterable = fileSelectionActivity.episodes;
            ArrayList<EpisodeInfo> episodeInfos = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            int index = 0;
            for (Object obj : iterable) {
                int nextIndex = index + 1;
                // Guards the running index against int overflow before it is used.
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                VodFileOption vodFileOption = (VodFileOption) obj;
                // The selected episode is played from its resolved file id
                String episodeId = index == fileSelectionActivity.selectedEpisodeIndex ? fileSelectionActivity.selectedFileId : vodFileOption.getId();
                // Ids that are not integers, such as "e12", give 0 as the numeric id. With
                // selectedEpisodeIndex 2, the third entry gets selectedFileId as its id yet keeps
                // the number parsed from its own id.
                Integer numericId = StringsKt.toIntOrNull(vodFileOption.getId());
                // Every entry carries the same seasonId, along with its own name and series
                // number.
                episodeInfos.add(new EpisodeInfo(episodeId, vodFileOption.getName(), numericId != null ? numericId.intValue() : 0, fileSelectionActivity.seasonId, vodFileOption.getSeriesNumber()));
                index = nextIndex;
            }
            Timber.i("FileSelectionActivity: Passing " + episodeInfos.size() + " episodes to PlaybackActivity");
            int seasonNumber = fileSelectionActivity.seasonNumber;
            // Logs the subtitle count and a comma-joined language list; a limit of -1 means
            // joinToString never truncates it.
            Log.w("ShowBoxSubtitles", "episode_subs_attached path=FileSelectionActivity.episode count=" + fileSelectionActivity.subtitleFiles.size() + " langs=" + CollectionsKt.joinToString(fileSelectionActivity.subtitleFiles, ",", "", "", -1, "...", SubtitleLanguageExtractor.INSTANCE));
            // The series id prefers movieId, then the item's id, then an empty string.
            String seriesId = fileSelectionActivity.movieId;
            if (seriesId == null) {
                VodItem item = fileSelectionActivity.vodItem;
                String itemId = item != null ? item.getId() : null;
                seriesId = itemId == null ? "" : itemId;
            }
            VodItem item = fileSelectionActivity.vodItem;
            String vodId = item != null ? item.getId() : null;
            if (vodId == null) {
                vodId = "";
            }
            VodItem item2 = fileSelectionActivity.vodItem;
            String vodName = item2 != null ? item2.getName() : null;
            if (vodName == null) {
                vodName = "";
            }
            List<SubtitleFile> subtitleFiles = fileSelectionActivity.subtitleFiles;
            // Hands the full episode list, the selected index, the auto-play flag and the current
            // subtitles to the episode intent.
            intent = PlaybackActivity.IntentBuilder.createEpisodeIntent(fileSelectionActivity, filePath, fileName, episodeInfos, fileSelectionActivity.selectedEpisodeIndex, seriesId, auto_play_next, vodId, vodName, seasonNumber, subtitleFiles, categoryName, null, null);
        } else {
            // Logs the same way as the episode branch, but takes language names from
            // SubtitleLanguageNameExtractor. No episode list or auto-play flag is passed to the
            // movie intent.
            Log.w("ShowBoxSubtitles", "episode_subs_attached path=FileSelectionActivity.movie count=" + fileSelectionActivity.subtitleFiles.size() + " langs=" + CollectionsKt.joinToString(fileSelectionActivity.subtitleFiles, ",", "", "", -1, "...", SubtitleLanguageNameExtractor.INSTANCE));
            intent = PlaybackActivity.IntentBuilder.createMovieIntent(fileSelectionActivity, filePath, fileName, true, fileSelectionActivity.subtitleFiles, categoryName, true, false, 128);
        }
        fileSelectionActivity.startActivity(intent);
        // Cleared only after startActivity, so the intent built above still carries the list.
        fileSelectionActivity.subtitleFiles = (List) CollectionsKt.emptyList();
    }

    /** The playback start under the name the file-list handlers use; see startPlayback. */
    public static final void launchPlayback(FileSelectionActivity activity, String filePath, String fileName) {
        startPlayback(activity, filePath, fileName);
    }

    /**
     * Fills the header views from vodItem and does nothing when it is null. The title is
     * upper-cased with Locale.ROOT so case mapping does not depend on the device language. The
     * poster comes from the screenshot URI when that is not blank, otherwise from the poster
     * field. With neither, a drawn placeholder of the title's initials is shown.
     */
    public final void showVodDetails() {
        VodItem vodItem = this.vodItem;
        if (vodItem != null) {
            TextView textView = this.titleText;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("titleText");
                throw null;
            }
            String upperCase = vodItem.getName().toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
            textView.setText("VIDEOCLUB / " + upperCase + " /");
            RatingRepository ratingRepository = RatingRepository.instance;
            String id = vodItem.getId();
            ratingRepository.getClass();
            // The cached enriched rating for this id is combined with the IMDb and Kinopoisk
            // values; a null result or null text shows "N/A".
            EnrichedRating cachedRating = RatingRepository.getCachedRating(id);
            RatingFormatter.RatingResult ratingResult = RatingFormatter.format(vodItem.getRatingImdb(), vodItem.getRatingKinopoisk(), cachedRating);
            String str = ratingResult != null ? ratingResult.text : null;
            if (str == null) {
                str = "N/A";
            }
            int ratingColor = androidx.core.content.ContextCompat.getColor(this, R.color.rating_value);
            TextView textView2 = this.ratingText;
            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ratingText");
                throw null;
            }
            // The whole view takes a fixed base color, and only the value part is recolored by the
            // span below, so the label keeps the base color.
            textView2.setTextColor(-7829368);
            TextView textView3 = this.ratingText;
            if (textView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ratingText");
                throw null;
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append("Rating: ");
            // Start offset of the value: after "Rating: " it is 8, so the span covers positions 8
            // to the end and leaves the label uncolored.
            int length = spannableStringBuilder.length();
            spannableStringBuilder.append(str);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ratingColor), length, spannableStringBuilder.length(), 33);
            // The age line is added only when the age rating is not blank, with its own span over
            // just the value.
            if (!StringsKt.isBlank(vodItem.getAgeRating())) {
                spannableStringBuilder.append("\nAge: ");
                int length2 = spannableStringBuilder.length();
                spannableStringBuilder.append(vodItem.getAgeRating());
                spannableStringBuilder.setSpan(new ForegroundColorSpan(ratingColor), length2, spannableStringBuilder.length(), 33);
            }
            textView3.setText(spannableStringBuilder);
            // Blank genres fall back to "TV Series" for a series and to "Movie" otherwise.
            String genresStr = !StringsKt.isBlank(vodItem.getGenresStr()) ? vodItem.getGenresStr() : vodItem.isSeries() ? "TV Series" : "Movie";
            int textColor = androidx.core.content.ContextCompat.getColor(this, R.color.text_primary);
            TextView textView4 = this.genreText;
            if (textView4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("genreText");
                throw null;
            }
            textView4.setTextColor(-7829368);
            TextView textView5 = this.genreText;
            if (textView5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("genreText");
                throw null;
            }
            SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder();
            spannableStringBuilder2.append("Genre: ");
            int length3 = spannableStringBuilder2.length();
            spannableStringBuilder2.append(genresStr);
            spannableStringBuilder2.setSpan(new ForegroundColorSpan(textColor), length3, spannableStringBuilder2.length(), 33);
            textView5.setText(spannableStringBuilder2);
            TextView textView6 = this.countryText;
            if (textView6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("countryText");
                throw null;
            }
            // A blank country sets empty text rather than leaving the old text in place; the
            // director line below works the same way.
            textView6.setText(!StringsKt.isBlank(vodItem.getCountry()) ? "Country: " + vodItem.getCountry() : "");
            TextView textView7 = this.yearText;
            if (textView7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("yearText");
                throw null;
            }
            // Year and length share one line with a single space between them. Year "2010" and
            // duration "120" give "Year: 2010 Length: 120 min.", while a duration alone gives
            // "Length: 120 min." with no leading space; both blank give an empty line.
            StringBuilder sb2 = new StringBuilder();
            if (!StringsKt.isBlank(vodItem.getYear())) {
                sb2.append("Year: " + vodItem.getYear());
            }
            if (!StringsKt.isBlank(vodItem.getDuration())) {
                if (sb2.length() > 0) {
                    sb2.append(" ");
                }
                sb2.append("Length: " + vodItem.getDuration() + " min.");
            }
            String string = sb2.toString();
            Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
            textView7.setText(string);
            TextView textView8 = this.directorText;
            if (textView8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("directorText");
                throw null;
            }
            textView8.setText(!StringsKt.isBlank(vodItem.getDirector()) ? "Director: " + vodItem.getDirector() : "");
            // The screenshot URI wins over the poster. A blank screenshot together with a null or
            // blank poster leaves the URL null and selects the drawn fallback.
            String posterUrl = !StringsKt.isBlank(vodItem.getScreenshotUri()) ? ImageUrls.resolveUrl(vodItem.getScreenshotUri()) : (vodItem.getPoster() == null || StringsKt.isBlank(vodItem.getPoster())) ? null : ImageUrls.resolveUrl(vodItem.getPoster());
            if (posterUrl != null) {
                Timber.i("FileSelectionActivity: Loading poster from ".concat(posterUrl));
                ImageView imageView = this.posterImage;
                if (imageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("posterImage");
                    throw null;
                }
                // Coil loads the image asynchronously into the view. It shows a gallery icon while
                // loading, a report icon on failure, and rounds each corner with a radius of 8.
                coil.ImageLoader imageLoader = coil.Coil.imageLoader(imageView.getContext());
                coil.request.ImageRequest.Builder requestBuilder = new coil.request.ImageRequest.Builder(imageView.getContext());
                requestBuilder.data(posterUrl);
                requestBuilder.target(imageView);
                requestBuilder.crossfade(true);
                requestBuilder.placeholder(android.R.drawable.ic_menu_gallery);
                requestBuilder.error(android.R.drawable.ic_menu_report_image);
                requestBuilder.transformations(new coil.transform.RoundedCornersTransformation(8.0f, 8.0f, 8.0f, 8.0f));
                imageLoader.enqueue(requestBuilder.build());
                // Returning here keeps the fallback bitmap below from replacing the requested
                // image.
                return;
            }
            // No poster available: draw the initials of the first two title words
            String name = vodItem.getName();
            // The fallback is a 200 by 280 bitmap filled with a single color, with centered,
            // anti-aliased text in the paint color set below.
            Bitmap bitmap = Bitmap.createBitmap(200, 280, Bitmap.Config.ARGB_8888);
            Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(-15108398);
            Paint paint = new Paint();
            paint.setColor(-1);
            paint.setTextSize(24.0f);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);
            // Splits on single spaces and keeps the first two pieces, so "the dark knight" gives
            // "TD". A double space yields an empty second piece with no initial, so "a  b" gives
            // only "A".
            Iterable words = CollectionsKt.take(StringsKt.split(name, new String[]{" "}, false, 0), 2);
            ArrayList<Character> initialList = new ArrayList<>();
            Iterator it = words.iterator();
            while (it.hasNext()) {
                Character firstChar = StringsKt.firstOrNull((String) it.next());
                Character initial = firstChar != null ? Character.valueOf(Character.toUpperCase(firstChar.charValue())) : null;
                if (initial != null) {
                    initialList.add(initial);
                }
            }
            String initials = CollectionsKt.joinToString(initialList, "", "", "", -1, "...", null);
            // The text is drawn with its horizontal center at x 100 and its baseline at y 140; a
            // name with no initials draws "?".
            canvas.drawText(initials.length() == 0 ? "?" : initials, 200 / 2.0f, 280 / 2.0f, paint);
            ImageView imageView2 = this.posterImage;
            if (imageView2 != null) {
                imageView2.setImageBitmap(bitmap);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("posterImage");
                throw null;
            }
        }
    }

    /**
     * Closes at once when the geo check reports a block, and keeps rechecking on each reachability
     * change. It then binds the views, builds the view model, wires the observers and the list,
     * reads the extras and starts the first load. Views are bound before the extras are read
     * because showVodDetails, called during that step, writes into them.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeoBlockChecker geoBlockChecker = new GeoBlockChecker(this);
        // Both country and ISP must be blocked for the screen to close with a toast; either one
        // alone lets the screen open.
        if (geoBlockChecker.isCountryBlocked() && geoBlockChecker.isIspBlocked()) {
            Toast.makeText(this, R.string.home_video_club_geo_blocked, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Re-checks the geo block whenever the reachability status changes
        final class GeoBlockRecheck extends Lambda implements Function1 {
            GeoBlockRecheck() {
                super(1);
            }

            @Override
            public final Object invoke(Object obj) {
                Long it = (Long) obj;
                FileSelectionActivity context = FileSelectionActivity.this;
                Intrinsics.checkNotNullParameter(context, "ctx");
                GeoBlockChecker geoBlockChecker2 = new GeoBlockChecker(context);
                // Uses the same two-part rule as at startup, but this path finishes without
                // showing a toast.
                if (geoBlockChecker2.isCountryBlocked() && geoBlockChecker2.isIspBlocked()) {
                    context.finish();
                }
                return Unit.INSTANCE;
            }
        }
        // Observing with this activity as the lifecycle owner stops the recheck once the activity
        // is destroyed.
        VodReachabilityCoordinator.status.observe(this, new FunctionObserver(new GeoBlockRecheck()));
        // The layout must be set before the findViewById calls below; otherwise they return null
        // and fail the not-null checks.
        setContentView(R.layout.activity_file_selection);
        this.settingsPreferences = new SettingsPreferences(this);
        View titleView = findViewById(R.id.titleText);
        Intrinsics.checkNotNullExpressionValue(titleView, "findViewById(...)");
        this.titleText = (TextView) titleView;
        View ratingView = findViewById(R.id.ratingText);
        Intrinsics.checkNotNullExpressionValue(ratingView, "findViewById(...)");
        this.ratingText = (TextView) ratingView;
        View genreView = findViewById(R.id.genreText);
        Intrinsics.checkNotNullExpressionValue(genreView, "findViewById(...)");
        this.genreText = (TextView) genreView;
        View countryView = findViewById(R.id.countryText);
        Intrinsics.checkNotNullExpressionValue(countryView, "findViewById(...)");
        this.countryText = (TextView) countryView;
        View yearView = findViewById(R.id.yearText);
        Intrinsics.checkNotNullExpressionValue(yearView, "findViewById(...)");
        this.yearText = (TextView) yearView;
        View directorView = findViewById(R.id.directorText);
        Intrinsics.checkNotNullExpressionValue(directorView, "findViewById(...)");
        this.directorText = (TextView) directorView;
        View posterView = findViewById(R.id.posterImage);
        Intrinsics.checkNotNullExpressionValue(posterView, "findViewById(...)");
        this.posterImage = (ImageView) posterView;
        View pageInfoView = findViewById(R.id.pageInfoText);
        Intrinsics.checkNotNullExpressionValue(pageInfoView, "findViewById(...)");
        this.pageInfoText = (TextView) pageInfoView;
        View recyclerViewView = findViewById(R.id.fileListRecyclerView);
        Intrinsics.checkNotNullExpressionValue(recyclerViewView, "findViewById(...)");
        this.fileListRecyclerView = (RecyclerView) recyclerViewView;
        View loadingView = findViewById(R.id.loadingIndicator);
        Intrinsics.checkNotNullExpressionValue(loadingView, "findViewById(...)");
        this.loadingIndicator = (ProgressBar) loadingView;
        SessionManager sessionManager = new SessionManager(this, false);
        // ViewModelProvider returns the same view model for this activity across configuration
        // changes. The factory supplies it with a repository built on the session manager.
        this.vodViewModel = (VodViewModel) new ViewModelProvider(this, new MovieDetailViewModelFactory(new VodRepository(sessionManager))).get(VodViewModel.class);
        // Each LiveData stream is routed to a handler holding this activity: file options,
        // subtitles, playback URL and loading state. Errors go to a single shared handler
        // instance.
        this.vodViewModel.fileOptions.observe(this, new FunctionObserver(new FileListUpdateHandler(this)));
        VodViewModel vodViewModel2 = this.vodViewModel;
        if (vodViewModel2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
            throw null;
        }
        vodViewModel2.subtitles.observe(this, new FunctionObserver(new SeasonListHandler(this)));
        VodViewModel vodViewModel3 = this.vodViewModel;
        if (vodViewModel3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
            throw null;
        }
        vodViewModel3.playbackUrl.observe(this, new FunctionObserver(new PlaybackUrlHandler(this)));
        VodViewModel vodViewModel4 = this.vodViewModel;
        if (vodViewModel4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
            throw null;
        }
        vodViewModel4.playbackLoading.observe(this, new FunctionObserver(new LoadingVisibilityHandler(this)));
        VodViewModel vodViewModel5 = this.vodViewModel;
        if (vodViewModel5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
            throw null;
        }
        vodViewModel5.playbackError.observe(this, new FunctionObserver(ErrorMessageHandler.INSTANCE));
        // The adapter forwards item clicks to a handler bound to this activity.
        this.fileAdapter = new FileOptionAdapter(new FileClickHandler(this));
        RecyclerView recyclerView = this.fileListRecyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fileListRecyclerView");
            throw null;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        FileOptionAdapter fileOptionAdapter = this.fileAdapter;
        if (fileOptionAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fileAdapter");
            throw null;
        }
        recyclerView.setAdapter(fileOptionAdapter);
        recyclerView.setHasFixedSize(false);
        recyclerView.setClipChildren(false);
        recyclerView.setClipToPadding(false);
        // The 4 dp spacing is converted to pixels and truncated: density 2.0 gives 8, and density
        // 1.33 gives 5.
        recyclerView.addItemDecoration(new SpacingItemDecoration((int) (4 * recyclerView.getResources().getDisplayMetrics().density)));
        String vodItemJson = getIntent().getStringExtra("extra_vod_item_json");
        this.movieId = getIntent().getStringExtra("extra_movie_id");
        int intExtra = getIntent().getIntExtra("extra_season_id", 0);
        String seasonNameExtra = getIntent().getStringExtra("extra_season_name");
        if (seasonNameExtra == null) {
            seasonNameExtra = "";
        }
        // A parse failure is only logged; vodItem stays null, and loading still goes on if
        // extra_movie_id was given.
        if (vodItemJson != null) {
            try {
                this.vodItem = (VodItem) new Gson().fromJson(vodItemJson, VodItem.class);
                showVodDetails();
            } catch (Exception e2) {
                Timber.e(e2, "FileSelectionActivity: Failed to parse VOD item");
            }
        }
        // The explicit movie id wins over the item's id. With neither, the activity logs and
        // finishes before any load.
        String contentId = this.movieId;
        if (contentId == null) {
            VodItem item = this.vodItem;
            contentId = item != null ? item.getId() : null;
        }
        if (contentId == null) {
            Timber.e("FileSelectionActivity: No movie ID provided");
            finish();
            return;
        }
        this.movieId = contentId;
        ProgressBar progressBar = this.loadingIndicator;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loadingIndicator");
            throw null;
        }
        progressBar.setVisibility(View.VISIBLE);
        // A positive season id opens directly on that season's episode list and turns on episode
        // mode; otherwise the top-level options for the id are loaded.
        if (intExtra > 0) {
            Timber.i("FileSelectionActivity: Loading episodes for series ID: " + contentId + ", season ID: " + intExtra);
            this.seasonId = intExtra;
            this.seasonName = seasonNameExtra;
            this.showingEpisodes = true;
            VodViewModel vodViewModel6 = this.vodViewModel;
            if (vodViewModel6 != null) {
                VodViewModel.loadFileOptions(vodViewModel6, contentId, intExtra, 4);
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                throw null;
            }
        }
        Timber.i("FileSelectionActivity: Loading file options for movie ID: ".concat(contentId));
        VodViewModel vodViewModel7 = this.vodViewModel;
        if (vodViewModel7 != null) {
            VodViewModel.loadFileOptions(vodViewModel7, contentId, 0, 6);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
            throw null;
        }
    }

    // Back steps from files to episodes, then from episodes to seasons, then closes
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        String string;
        // Falls back to "SERIES" in the titles when the item or its name is missing.
        String str = "SERIES";
        // Back and Escape are handled the same way and always consumed; every other key goes to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            // Files go back to episodes only when an episode id is set. With showingFiles true but
            // the id at 0, the episode check below runs instead.
            if (this.showingFiles && this.selectedEpisodeId != 0) {
                Timber.i("FileSelectionActivity: Going back from files to episodes");
                this.showingFiles = false;
                this.showingEpisodes = true;
                this.selectedEpisodeId = 0;
                this.selectedEpisodeName = "";
                ProgressBar progressBar = this.loadingIndicator;
                if (progressBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("loadingIndicator");
                    throw null;
                }
                progressBar.setVisibility(View.VISIBLE);
                TextView textView = this.titleText;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("titleText");
                    throw null;
                }
                VodItem vodItem = this.vodItem;
                if (vodItem != null && (string = vodItem.getName()) != null) {
                    String upperName = string.toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(upperName, "toUpperCase(...)");
                    str = upperName;
                }
                // With item "Lost" and season name "Season 1", the title reads "VIDEOCLUB / LOST /
                // Season 1 / SELECT EPISODE".
                textView.setText("VIDEOCLUB / " + str + " / " + this.seasonName + " / SELECT EPISODE");
                String str2 = this.movieId;
                if (str2 != null) {
                    VodViewModel vodViewModel = this.vodViewModel;
                    if (vodViewModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                        throw null;
                    }
                    // Reloads the episode list for the seasonId that was kept.
                    VodViewModel.loadFileOptions(vodViewModel, str2, this.seasonId, 4);
                }
            } else {
                // Clearing episode mode and the season state here means a later startPlayback
                // builds a movie intent.
                if (this.showingEpisodes) {
                    Timber.i("FileSelectionActivity: Going back from episodes to seasons");
                    this.showingEpisodes = false;
                    this.seasonId = 0;
                    this.seasonName = "";
                    this.seasonNumber = 0;
                    this.selectedEpisodeId = 0;
                    this.selectedEpisodeName = "";
                    ProgressBar progressBar2 = this.loadingIndicator;
                    if (progressBar2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("loadingIndicator");
                        throw null;
                    }
                    progressBar2.setVisibility(View.VISIBLE);
                    TextView textView2 = this.titleText;
                    if (textView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("titleText");
                        throw null;
                    }
                    VodItem vodItem2 = this.vodItem;
                    if (vodItem2 != null && (string = vodItem2.getName()) != null) {
                        String upperName2 = string.toUpperCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(upperName2, "toUpperCase(...)");
                        str = upperName2;
                    }
                    textView2.setText("VIDEOCLUB / " + str + " / SELECT SEASON");
                    String str3 = this.movieId;
                    if (str3 != null) {
                        VodViewModel vodViewModel = this.vodViewModel;
                        if (vodViewModel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
                            throw null;
                        }
                        // Season 0 reloads the top-level list for the id.
                        VodViewModel.loadFileOptions(vodViewModel, str3, 0, 6);
                    }
                } else {
                    // At the top level, back closes the activity.
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
