/*
 * Shows the home menu from a fixed list of cards in one of two recycler views chosen by
 * orientation, and switches between them in place when the configuration changes. onViewCreated
 * wires both lists, the reachability observer, two view-scoped coroutines and a weather settings
 * listener, then calls updateLayout. updateLayout fills or refreshes the cards every time but
 * swaps adapters only when the mode changes. Both adapters share the single cards list, so
 * refreshCards edits it in place and notifies whichever adapter exists. Weather loading runs as a
 * cancellable job restarted by updateWeather, and onDestroyView clears the view-bound state so a
 * re-created view is set up from scratch.
 */
package com.elrenix.mobile.ui.home

import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.ColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import app.session.ActivationPreferences
import app.session.GeoBlockChecker
import app.session.SettingsPreferences
import app.session.VodReachabilityCoordinator
import app.repository.WeatherRepository
import com.elrenix.mobile.R
import com.elrenix.mobile.ShowBoxApplication
import com.elrenix.mobile.data.models.MenuCard
import com.elrenix.mobile.data.models.MenuDestination
import com.elrenix.mobile.data.models.WeatherData
import home.CarouselAdapter
import home.CarouselItemDecoration
import home.CarouselLayoutMath
import home.HomeLayoutChangeListener
import home.ScrollToPositionRunnable
import home.WeatherPrefsListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.AppLogger
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * The home destination (nav_home): the menu cards as a centring carousel in landscape or a grid
 * otherwise, the weather widget (carousel mode only), and the settings button with the update
 * badge. A card opens its destination in the navigation graph; the video-club card is greyed
 * out while VOD is refused (GeoBlockChecker, re-read on every VodReachabilityCoordinator status).
 */
class MobileHomeFragment : Fragment() {

    enum class LayoutMode { CAROUSEL, GRID }

    /**
     * Null before the first updateLayout and again after onDestroyView, so the next updateLayout
     * always counts as a mode change and installs an adapter.
     */
    var layoutMode: LayoutMode? = null
        private set

    var weatherRepository: WeatherRepository? = null
        private set
    var activationPreferences: ActivationPreferences? = null
        private set

    /**
     * Attached to the carousel. syncCarouselSelection asks it for the centred child.
     */
    @JvmField
    var snapHelper: SnapHelper? = null

    /** The fragment's view while it exists (read by the Java listeners). */
    @JvmField
    var I: View? = null

    private var settingsPreferences: SettingsPreferences? = null
    /**
     * CarouselAdapter receives this very list and GridAdapter reads it directly, so it is only
     * cleared and refilled, never replaced.
     */
    private val cards = mutableListOf<MenuCard>()
    private var carouselAdapter: CarouselAdapter? = null
    private var gridAdapter: GridAdapter? = null
    /**
     * The running weather load, cancelled before a new one starts.
     */
    private var weatherJob: Job? = null
    private var weatherPrefsListener: WeatherPrefsListener? = null
    /**
     * Adapter position of the last snapped card. It is restored when the carousel is shown again.
     */
    private var selectedCarouselPosition = CAROUSEL_START

    companion object {
        const val DEFAULT_VALUE = 0
        const val initMarker = 0

        /** The carousel's middle position that shows the first card (a multiple of the card count). */
        private const val CAROUSEL_START = 10002

        /** Re-fits of the carousel height after the first one, at most. */
        private const val MAX_FIT_ATTEMPTS = 3

        /** Settings key of the location settings the cached weather was resolved for. */
        private const val KEY_LOCATION_SOURCE = "weather_location_source"

        /** Fills the weather widget of [view] from [data], in the temperature unit of the settings. */
        @JvmStatic
        fun bindWeather(fragment: MobileHomeFragment, view: View, data: WeatherData) {
            // Any value other than "fahrenheit", including missing settings, means Celsius.
            val fahrenheit = fragment.settingsPreferences?.prefs?.getString("temp_unit", "celsius") == "fahrenheit"
            // For example, 21.4 °C shows as 21°C, and in Fahrenheit 21.4*9/5+32 = 70.52 rounds to
            // 71°F.
            fun temp(celsius: Double): String =
                if (fahrenheit) "${(celsius * 9 / 5 + 32).roundToInt()}°F" else "${celsius.roundToInt()}°C"
            // Each lookup tolerates null, so a layout lacking one of these text views simply skips
            // it.
            view.findViewById<TextView>(R.id.weather_temp)?.text = temp(data.temperature)
            view.findViewById<TextView>(R.id.weather_city)?.text = data.cityName
            view.findViewById<TextView>(R.id.weather_condition)?.text = describeWeatherCode(data.weatherCode, data.isDay)
            // listOfNotNull leaves out every value that is null, so missing fields shorten the
            // line, and the remaining ones are joined with a middle dot. Wind and pressure are
            // formatted with Locale.US through their string patterns.
            val details = listOfNotNull(
                data.apparentTemperature?.let { fragment.getString(R.string.weather_feels_like, temp(it)) },
                data.humidity?.let { fragment.getString(R.string.weather_humidity, it) },
                data.windSpeedMs?.let { String.format(Locale.US, fragment.getString(R.string.weather_wind), it) },
                data.pressureMmHg?.let { String.format(Locale.US, fragment.getString(R.string.weather_pressure), it) },
            )
            view.findViewById<TextView>(R.id.weather_details)?.text = details.joinToString(" · ")
        }

        /** WMO weather code, as the forecast service reports it, in words. */
        fun describeWeatherCode(code: Int, isDay: Boolean): String = when (code) {
            // Only code 0 depends on isDay, and any code not listed shows a dash.
            0 -> if (isDay) "Sunny" else "Clear"
            1, 2 -> "Partly cloudy"
            3 -> "Overcast"
            45, 48 -> "Fog"
            51, 53, 55, 56, 57 -> "Drizzle"
            61, 63, 65, 66, 67 -> "Rain"
            71, 73, 75, 77 -> "Snow"
            80, 81, 82 -> "Showers"
            85, 86 -> "Snow showers"
            95, 96, 99 -> "Thunderstorm"
            else -> "—"
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home_mobile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kept for onResume, onConfigurationChanged and the listener objects, which all run
        // outside onViewCreated.
        I = view
        val ctx = requireContext()
        // The settings and the weather repository are created once per view, and the repository is
        // exposed read-only.
        val settings = SettingsPreferences(ctx)
        settingsPreferences = settings
        weatherRepository = WeatherRepository(settings)
        // The as? cast leaves the field null instead of throwing when the application is of
        // another class.
        activationPreferences = (requireActivity().application as? ShowBoxApplication)?.activationPreferences

        // Settings has no card in the list, so the button builds its card on demand and goes
        // through the same onCardSelected path.
        view.findViewById<View>(R.id.home_settings_button).setOnClickListener { onCardSelected(settingsCard()) }

        val carousel = view.findViewById<RecyclerView>(R.id.home_carousel)
        carousel.layoutManager = MobileCarouselLayoutManager(ctx, RecyclerView.HORIZONTAL)
        carousel.addItemDecoration(CarouselItemDecoration())
        snapHelper = LinearSnapHelper().also { it.attachToRecyclerView(carousel) }
        carousel.addOnLayoutChangeListener(HomeLayoutChangeListener(this, carousel))
        carousel.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Every scroll step restyles the visible cards. The selection is recomputed only when
            // scrolling stops and the snap helper has centred a card.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = refreshCarousel(recyclerView)
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) syncCarouselSelection(recyclerView)
            }
        })
        // The span count is set here and again on each switch to the grid, since the screen width
        // can change in between.
        view.findViewById<RecyclerView>(R.id.home_grid).layoutManager = GridLayoutManager(ctx, gridSpanCount())

        // Runs after the scroll and layout listeners are attached, so the first pass reaches them.
        updateLayout(view)

        // The video-club card follows every reachability probe that changed the stored state.
        VodReachabilityCoordinator.status.observe(viewLifecycleOwner, LiveDataObserverWrapper(VisibleLayoutObserver(view, this)))
        // Both coroutines run in the view lifecycle scope and are cancelled with the view.
        viewLifecycleOwner.lifecycleScope.launch(block = OrientationWatcher(this, view))
        viewLifecycleOwner.lifecycleScope.launch(block = BadgeCollector(this, view))

        val listener = WeatherPrefsListener(this)
        weatherPrefsListener = listener
        // The listener field is set just before registration, and updateLayout reads it as the
        // sign that the view is fully set up.
        settings.prefs.registerOnSharedPreferenceChangeListener(listener)
        // First weather load. The updateLayout call above skipped it because the listener was
        // still null at that point.
        updateWeather(view)
    }

    override fun onResume() {
        super.onResume()
        // Availability may have changed while another screen was shown.
        I?.let { refreshCards(it) }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The main activity handles rotation itself, so the same view switches carousel and grid.
        I?.let { updateLayout(it) }
    }

    override fun onDestroyView() {
        // Unregistering stops settings callbacks from reaching this fragment after its view is
        // gone.
        weatherPrefsListener?.let { settingsPreferences?.prefs?.unregisterOnSharedPreferenceChangeListener(it) }
        weatherPrefsListener = null
        // The job belonged to the view lifecycle scope, which cancels it, so only the reference is
        // dropped here.
        weatherJob = null
        // A re-created view (back from a card's screen) must get its carousel or grid again.
        layoutMode = null
        carouselAdapter = null
        gridAdapter = null
        snapHelper = null
        I = null
        super.onDestroyView()
    }

    // ===== Cards =====

    private fun buildCards(): List<MenuCard> {
        // Read on every build, so each refresh sees the current geo-block state.
        val vodAvailable = !GeoBlockChecker(requireContext()).isBlocked
        // Ids 0 to 5 in a fixed order, and only the video-club card can be unavailable. Settings
        // uses id 6 outside this list.
        return listOf(
            MenuCard(0, getString(R.string.label_live_tv), getString(R.string.home_card_live_tv_subtitle), R.drawable.ic_live_tv, MenuDestination.LIVE_TV),
            MenuCard(1, getString(R.string.label_video_club), getString(R.string.home_card_video_club_subtitle), R.drawable.ic_mylists_movie, MenuDestination.VIDEO_CLUB, isAvailable = vodAvailable),
            MenuCard(2, getString(R.string.label_my_lists), getString(R.string.home_card_my_lists_subtitle), R.drawable.ic_mylists_clock, MenuDestination.MY_LISTS),
            MenuCard(3, getString(R.string.label_karaoke), getString(R.string.home_card_karaoke_subtitle), R.drawable.ic_music_note, MenuDestination.KARAOKE),
            MenuCard(4, getString(R.string.label_audio_club), getString(R.string.home_card_audio_club_subtitle), R.drawable.ic_album, MenuDestination.AUDIO_CLUB),
            MenuCard(5, getString(R.string.label_radio), getString(R.string.home_card_radio_subtitle), R.drawable.ic_menu_radio, MenuDestination.RADIO),
        )
    }

    private fun settingsCard() = MenuCard(
        6, getString(R.string.label_settings), getString(R.string.home_card_settings_subtitle),
        R.drawable.ic_menu_settings, MenuDestination.SETTINGS
    )

    private fun refreshCards(view: View) {
        val fresh = buildCards()
        // When the freshly built list equals the current one, nothing is redrawn and the carousel
        // keeps its position.
        if (fresh == cards) return
        cards.clear()
        cards.addAll(fresh)
        // Both adapters are notified, though at most one is non-null, since updateLayout nulls the
        // adapter of the hidden list.
        carouselAdapter?.notifyDataSetChanged()
        gridAdapter?.notifyDataSetChanged()
        // Posted so it runs after the relayout that the data change triggers.
        view.findViewById<RecyclerView>(R.id.home_carousel)?.let { rv -> rv.post(ScrollToPositionRunnable(this, rv, 0)) }
    }

    /** Opens the card's screen; an unavailable video club only explains why. */
    fun onCardSelected(card: MenuCard) {
        // Unavailable cards never navigate. Only the video-club card shows a message, and the
        // others ignore the tap.
        if (!card.isAvailable) {
            if (card.destination == MenuDestination.VIDEO_CLUB) {
                Toast.makeText(requireContext(), R.string.home_video_club_geo_blocked, Toast.LENGTH_SHORT).show()
            }
            return
        }
        val destination = when (card.destination) {
            MenuDestination.LIVE_TV -> R.id.nav_live_tv
            MenuDestination.VIDEO_CLUB -> R.id.nav_video_club
            MenuDestination.MY_LISTS -> R.id.nav_my_lists
            MenuDestination.KARAOKE -> R.id.nav_karaoke
            MenuDestination.AUDIO_CLUB -> R.id.nav_audio_club
            MenuDestination.RADIO -> R.id.nav_radio
            MenuDestination.SETTINGS -> R.id.nav_settings
        }
        AppLogger.i("MobileHomeFragment: open ${card.destination}")
        NavHostFragment.findNavController(this).navigate(destination)
    }

    // ===== Layout =====

    /** Carousel in landscape, grid otherwise; also re-reads the cards' availability. */
    fun updateLayout(view: View) {
        // Anything not reported as landscape, square screens included, gets the grid.
        val mode = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) LayoutMode.CAROUSEL else LayoutMode.GRID
        val carousel = view.findViewById<RecyclerView>(R.id.home_carousel)
        val grid = view.findViewById<RecyclerView>(R.id.home_grid)
        val modeChanged = mode != layoutMode
        layoutMode = mode
        // Runs even when the mode is unchanged, which is how configuration changes also pick up
        // availability changes.
        if (cards.isEmpty()) cards.addAll(buildCards()) else refreshCards(view)
        // In the same mode, the adapters and scroll state stay as they are.
        if (!modeChanged) return

        val weather = view.findViewById<LinearLayout>(R.id.weather_widget)
        if (mode == LayoutMode.CAROUSEL) {
            grid.visibility = View.GONE
            // Detaching the adapter from the hidden list lets its holders go, and the adapter is
            // rebuilt on return.
            grid.adapter = null
            gridAdapter = null
            carousel.visibility = View.VISIBLE
            // An existing carousel adapter is reused. After onDestroyView or a grid phase it is
            // null, and a new one wraps the shared cards list.
            val adapter = carouselAdapter ?: CarouselAdapter(cards) { card -> onCardSelected(card) }.also { carouselAdapter = it }
            if (carousel.adapter !== adapter) carousel.adapter = adapter
            (carousel.layoutManager as? LinearLayoutManager)?.scrollToPosition(selectedCarouselPosition)
            carousel.post(ScrollToPositionRunnable(this, carousel, 0))
            // Height fitting starts at attempt 0.
            fitCarouselHeight(0, view)
            // Reloads weather only when the view is fully set up and the widget is not already
            // visible, for example on returning from the grid, where the widget was hidden.
            if (weatherPrefsListener != null && weather.visibility != View.VISIBLE) updateWeather(view)
        } else {
            carousel.visibility = View.GONE
            carousel.adapter = null
            carouselAdapter = null
            grid.visibility = View.VISIBLE
            (grid.layoutManager as? GridLayoutManager)?.spanCount = gridSpanCount()
            grid.adapter = GridAdapter().also { gridAdapter = it }
            // The weather widget is shown in carousel mode only.
            weather.visibility = View.GONE
        }
        AppLogger.i("MobileHomeFragment: layout $mode")
    }

    /**
     * Screens 600 dp wide or more get three columns, and narrower screens get two.
     */
    private fun gridSpanCount(): Int = if (resources.configuration.screenWidthDp >= 600) 3 else 2

    /** Sizes the carousel to the room left between the top and bottom blocks, once laid out. */
    fun fitCarouselHeight(attempt: Int, view: View) {
        // Attempts 0 to 3 proceed, and anything above MAX_FIT_ATTEMPTS stops. Leaving carousel
        // mode also stops any further fitting.
        if (attempt > MAX_FIT_ATTEMPTS || layoutMode != LayoutMode.CAROUSEL) return
        val carousel = view.findViewById<RecyclerView>(R.id.home_carousel) ?: return
        val listener = home.CarouselSizeListener(
            carousel,
            view.findViewById<NestedScrollView>(R.id.home_scroll),
            this,
            view.findViewById(R.id.home_top),
            view.findViewById(R.id.home_bottom),
            view.findViewById<ViewGroup>(R.id.home_content),
            view,
            attempt,
        )
        // Runs on the carousel's next layout pass.
        carousel.addOnLayoutChangeListener(listener)
    }

    /** Scales and shifts the carousel cards by their distance from the centre. */
    fun refreshCarousel(rv: RecyclerView) {
        val centre = rv.width / 2f
        // A carousel not yet measured has width 0 and is skipped.
        if (centre <= 0f) return
        val cardWidth = resources.getDimensionPixelSize(R.dimen.menu_card_carousel_width).toFloat()
        val math = CarouselLayoutMath(cardWidth, 0f)
        for (i in 0 until rv.childCount) {
            val child = rv.getChildAt(i)
            val childCentre = (child.left + child.right) / 2f
            // Signed distance in card widths: negative to the left of the centre, positive to the
            // right.
            val distance = (childCentre - centre) / cardWidth
            // Clamped to two card widths and mapped to 0..1. For example, a card 1.5 widths away
            // gets a fraction of 0.75, and the centred card gets 0.
            val fraction = abs(distance).coerceAtMost(2f) / 2f
            val scale = CarouselLayoutMath.lerp(1.0f, 0.5f, fraction)
            child.scaleX = scale
            child.scaleY = scale
            child.alpha = CarouselLayoutMath.lerp(1.0f, 0.4f, fraction)
            // Neighbours move in to close the gap their shrinking leaves (exact at whole steps).
            val steps = abs(distance).coerceAtMost(2f)
            // For example, steps of 1.5 give lower 1, blending the offsets for 1 and 2 with weight
            // 0.5. At 2 both ends use offset 2, because the upper index is capped.
            val lower = steps.toInt()
            val shift = CarouselLayoutMath.lerp(
                math.computeOffset(lower, true),
                math.computeOffset((lower + 1).coerceAtMost(2), true),
                steps - lower,
            )
            // The sign follows the side: a card right of the centre gets the negated shift, and a
            // card on the left gets the shift itself.
            child.translationX = if (distance > 0) -shift else shift
        }
    }

    /** Remembers the snapped card and marks it selected. */
    fun syncCarouselSelection(rv: RecyclerView) {
        val lm = rv.layoutManager ?: return
        // Nothing changes when there is no snap helper or no snapped child.
        val snapped = snapHelper?.findSnapView(lm) ?: return
        val position = lm.getPosition(snapped)
        // NO_POSITION keeps the previously remembered position, but the selection marks below are
        // still updated.
        if (position != RecyclerView.NO_POSITION) selectedCarouselPosition = position
        for (i in 0 until rv.childCount) {
            val child = rv.getChildAt(i)
            // The identity check marks exactly the snapped child and clears all others.
            child.isSelected = child === snapped
        }
    }

    // ===== Weather =====

    private fun isWeatherEnabled(): Boolean = settingsPreferences?.prefs?.getBoolean("weather_enabled", true) ?: false

    /** Re-reads the weather settings: hides the widget when off, else rebinds and refreshes it. */
    fun updateWeather(view: View) {
        // Cancelling comes first, even when weather is now off, so a load started under the old
        // settings does not continue.
        weatherJob?.cancel()
        weatherJob = null
        val layout = view.findViewById<LinearLayout>(R.id.weather_widget) ?: return
        // Without settings, as before onViewCreated has run, the widget is left as it is.
        val settings = settingsPreferences ?: return
        if (!isWeatherEnabled()) {
            layout.visibility = View.GONE
            return
        }
        // In grid mode the widget stays hidden, but the load job is still started below.
        if (layoutMode != LayoutMode.CAROUSEL) layout.visibility = View.GONE
        // Must run before the launch. apply updates the in-memory preferences at once, so the
        // loader sees the aged timestamp.
        expireWeatherIfLocationChanged(settings.prefs)
        weatherJob = viewLifecycleOwner.lifecycleScope.launch(block = WeatherWidgetSetup(this, view, layout))
    }

    /**
     * The cached weather belongs to the location settings it was resolved for; after a change of
     * mode or city it is marked stale so the loader fetches again (the cached values still show,
     * since the timestamp stays non-zero).
     */
    private fun expireWeatherIfLocationChanged(prefs: SharedPreferences) {
        val settings = settingsPreferences ?: return
        // The mode and the trimmed city are joined with "|". For example, a mode M with a city " X
        // " gives "M|X", so stray spaces never count as a change.
        val key = settings.weatherLocationMode + "|" + settings.weatherManualCity.trim()
        // A matching key means the cache still fits. On first use the stored value is null, so the
        // key is written.
        if (prefs.getString(KEY_LOCATION_SOURCE, null) == key) return
        val editor = prefs.edit().putString(KEY_LOCATION_SOURCE, key)
        // Only an existing cache is aged. With no timestamp stored, the field stays absent.
        if (prefs.getLong("weather_last_updated", 0L) != 0L) editor.putLong("weather_last_updated", 1L)
        editor.apply()
    }

    // ===== Grid =====

    /** The menu cards as a grid (portrait); a tap goes through the shared click dispatcher. */
    inner class GridAdapter : RecyclerView.Adapter<GridAdapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val icon: ImageView = view.findViewById(R.id.card_icon)
            val title: TextView = view.findViewById(R.id.card_title)
            val subtitle: TextView = view.findViewById(R.id.card_subtitle)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_menu_card_grid, parent, false))

        /**
         * Reads the shared cards list directly, so refreshCards' in-place update plus
         * notifyDataSetChanged is enough.
         */
        override fun getItemCount(): Int = cards.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val card = cards[position]
            holder.icon.setImageResource(card.iconRes)
            holder.title.text = card.title
            // Both branches set the icon filter, alpha, title colour, subtitle and background,
            // because a recycled holder may arrive styled for the other state.
            if (card.isAvailable) {
                holder.icon.colorFilter = null as ColorFilter?
                holder.icon.alpha = 1f
                holder.title.setTextColor(Color.WHITE)
                holder.subtitle.text = card.subtitle
                holder.itemView.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.menu_card_carousel_background)
            } else {
                // Greyed out with the carousel adapter's grayscale filter, so both layouts look
                // alike.
                holder.icon.colorFilter = CarouselAdapter.GRAYSCALE_FILTER
                holder.icon.alpha = 0.4f
                holder.title.setTextColor(Color.parseColor("#888888"))
                holder.subtitle.text = "Not available"
                holder.itemView.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.menu_card_carousel_background_unavailable)
            }
            holder.itemView.setOnClickListener(app.activation.ClickDispatcher(this@MobileHomeFragment, 3, card))
        }
    }
}
