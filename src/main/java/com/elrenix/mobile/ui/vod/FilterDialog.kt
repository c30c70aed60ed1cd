package com.elrenix.mobile.ui.vod

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.runner.UiTaskRunner
import app.vod.FilterPersonAdapter
import app.vod.SearchClickListener
import com.elrenix.mobile.R
import com.elrenix.mobile.data.models.TopActorLists
import com.elrenix.mobile.data.models.TopDirectorLists
import logging.AppLogger

/**
 * The video club's actor/director filter ("MobileVodFilterDialog"): pick a category of the top
 * lists (cut down to the names the actor/director caches hold), then a letter, then a person; the
 * person goes to the parent's [FilterDialogListener]. A name search lists matching people of the
 * chosen category. On a phone one page shows at a time and Back steps out; when wide, all panes.
 */
class FilterDialog : DialogFragment() {

    /** Receives the chosen person. */
    interface FilterDialogListener {
        fun onActorSelected(actorName: String)
        fun onDirectorSelected(directorName: String)
    }

    /** Whose list the dialog shows (ordinal 0 actors, 1 directors). */
    enum class FilterType { ACTOR, DIRECTOR }

    /** The page shown on a phone, in stepping order. */
    enum class Page { CATEGORY, LETTER, PERSON }

    /** The page the handlers move on to after a pick. */
    enum class FilterMode { CATEGORY, LETTER, PERSON }

    @JvmField var personType = FilterType.ACTOR
    @JvmField var currentPage = Page.CATEGORY
    @JvmField var allPanesVisible = false

    // The category (an enum name of the top lists) and letter chosen per person type.
    @JvmField var actorCategoryId: String? = null
    @JvmField var actorLetter = "All"
    @JvmField var directorCategoryId: String? = null
    @JvmField var directorLetter = "All"

    @JvmField val categoryAdapter: Lazy<FilterCategoryAdapter> = lazy { FilterCategoryAdapter(FilterItemSelectedHandler(this)) }
    @JvmField val letterAdapter: Lazy<FilterLetterAdapter> = lazy { FilterLetterAdapter(PersonSelectedHandler(this)) }
    @JvmField val personAdapter: Lazy<FilterPersonAdapter> = lazy { FilterPersonAdapter(FilterSelectionDispatcher(this)) }

    @JvmField var searchEdit: EditText? = null
    @JvmField var pendingSearch: Runnable? = null
    @JvmField val searchHandler = Handler(Looper.getMainLooper())

    // Focus targets once a page is shown: the page's list, then the search field.
    @JvmField var primaryFocusView: View? = null
    @JvmField var secondaryFocusView: View? = null

    private var categoryList: RecyclerView? = null
    private var letterList: RecyclerView? = null
    private var personList: RecyclerView? = null
    private var titleView: TextView? = null
    private var actorsButton: View? = null
    private var directorsButton: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Back steps out page by page before the dialog closes.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                stepBack()
                true
            } else {
                keyCode == KeyEvent.KEYCODE_BACK
            }
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_vod_filter, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById(R.id.filter_title)
        categoryList = view.findViewById<RecyclerView>(R.id.filter_category_list).also {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = categoryAdapter.value
        }
        letterList = view.findViewById<RecyclerView>(R.id.filter_letter_list).also {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = letterAdapter.value
        }
        personList = view.findViewById<RecyclerView>(R.id.filter_person_list).also {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = personAdapter.value
        }
        view.findViewById<View>(R.id.btn_close).setOnClickListener(SearchClickListener(this, 0))
        view.findViewById<View>(R.id.filter_search_clear).setOnClickListener(SearchClickListener(this, 1))
        view.findViewById<View>(R.id.btn_filter_back).setOnClickListener { stepBack() }
        actorsButton = view.findViewById<View>(R.id.btn_type_actors).also {
            it.setOnClickListener { selectFilterType(FilterType.ACTOR) }
        }
        directorsButton = view.findViewById<View>(R.id.btn_type_directors).also {
            it.setOnClickListener { selectFilterType(FilterType.DIRECTOR) }
        }
        val edit = view.findViewById<EditText>(R.id.filter_search_edit)
        searchEdit = edit
        secondaryFocusView = edit
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Debounced: the search runs 300 ms after the last edit.
                pendingSearch?.let { searchHandler.removeCallbacks(it) }
                val text = s?.toString().orEmpty()
                val task = Runnable { performSearch(text) }
                pendingSearch = task
                searchHandler.postDelayed(task, 300L)
            }
        })
        edit.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                pendingSearch?.let { searchHandler.removeCallbacks(it) }
                performSearch(edit.text.toString())
                true
            } else {
                false
            }
        }
        // Wide screens show the three lists side by side.
        allPanesVisible = resources.configuration.screenWidthDp >= 600
        selectFilterType(personType)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroyView() {
        pendingSearch?.let { searchHandler.removeCallbacks(it) }
        pendingSearch = null
        searchEdit = null
        primaryFocusView = null
        secondaryFocusView = null
        super.onDestroyView()
    }

    /** Switches between actors and directors and starts over at the category page. */
    fun selectFilterType(type: FilterType) {
        personType = type
        actorsButton?.isSelected = type == FilterType.ACTOR
        directorsButton?.isSelected = type == FilterType.DIRECTOR
        refreshCategoryList()
        if (allPanesVisible) {
            // With every pane on screen, the first category that has names is opened at once.
            if (selectedCategoryId() == null) {
                categoryAdapter.value.currentList.firstOrNull { it.enabled }?.let { setSelectedCategory(it.id) }
            }
            categoryAdapter.value.setSelectedId(selectedCategoryId())
            refreshLetterList()
            refreshPersonList()
        }
        showPage(Page.CATEGORY)
    }

    /** Moves on after a pick: [FilterMode.LETTER] after a category, [FilterMode.PERSON] after a letter. */
    fun showMode(mode: FilterMode) {
        when (mode) {
            FilterMode.CATEGORY -> showPage(Page.CATEGORY)
            FilterMode.LETTER -> {
                refreshLetterList()
                showPage(Page.LETTER)
            }
            FilterMode.PERSON -> {
                refreshPersonList()
                showPage(Page.PERSON)
            }
        }
    }

    /** Shows one page (all three when wide) and titles it. */
    fun showPage(page: Page) {
        currentPage = page
        val all = allPanesVisible
        categoryList?.visibility = if (all || page == Page.CATEGORY) View.VISIBLE else View.GONE
        letterList?.visibility = if (all || page == Page.LETTER) View.VISIBLE else View.GONE
        personList?.visibility = if (all || page == Page.PERSON) View.VISIBLE else View.GONE
        titleView?.text = when (page) {
            Page.CATEGORY -> getString(R.string.filter_dialog_title)
            Page.LETTER -> selectedCategoryLabel()
            Page.PERSON -> "${selectedCategoryLabel()} · ${selectedLetter()}"
        }
        primaryFocusView = when (page) {
            Page.CATEGORY -> categoryList
            Page.LETTER -> letterList
            Page.PERSON -> personList
        }
        view?.post(UiTaskRunner(15, this))
    }

    /** Back: the person page returns to the letters, the letters to the categories, else closes. */
    fun stepBack() {
        when (currentPage) {
            Page.CATEGORY -> applyFilter(true, false)
            Page.LETTER -> showPage(Page.CATEGORY)
            Page.PERSON -> showPage(Page.LETTER)
        }
    }

    /** Closes the dialog; the choice has already gone to the listener. */
    fun applyFilter(allowStateLoss: Boolean, @Suppress("UNUSED_PARAMETER") fromOnDismiss: Boolean) {
        if (!isAdded) return
        if (allowStateLoss) dismissAllowingStateLoss() else dismiss()
    }

    /** Lists the people of the chosen category whose name contains [text] (all of them when blank). */
    fun performSearch(text: String) {
        pendingSearch = null
        val query = text.trim()
        if (query.isEmpty()) {
            refreshPersonList()
            return
        }
        val names = allNamesOfCategory().filter { it.contains(query, ignoreCase = true) }.sorted()
        personAdapter.value.submitList(names)
        AppLogger.d("MobileVodFilterDialog: search '$query' -> ${names.size} names")
        if (!allPanesVisible) showPage(Page.PERSON)
    }

    /** The categories of the current person type with their name counts; empty ones are disabled. */
    fun refreshCategoryList() {
        val rows = if (personType == FilterType.ACTOR) {
            TopActorLists.FilterCategory.getEntries().map { category ->
                val count = TopActorLists.INSTANCE.getAllActorsForCategory(category).size
                FilterCategoryAdapter.FilterCategoryUi(count, category.name, label(category.icon, category.displayName), count > 0)
            }
        } else {
            TopDirectorLists.FilterCategory.getEntries().map { category ->
                val count = TopDirectorLists.INSTANCE.getAllDirectorsForCategory(category).size
                FilterCategoryAdapter.FilterCategoryUi(count, category.name, label(category.icon, category.displayName), count > 0)
            }
        }
        categoryAdapter.value.selectedId = selectedCategoryId()
        categoryAdapter.value.submitList(rows)
    }

    /** The letters of the chosen category; letters without names are disabled. */
    fun refreshLetterList() {
        val rows = when (personType) {
            FilterType.ACTOR -> {
                val category = actorCategory() ?: return letterAdapter.value.submitList(emptyList())
                val counter = ActorLetterCountLambda(category)
                TopActorLists.INSTANCE.getAvailableLettersForCategory(category).map {
                    FilterLetterAdapter.FilterLetterUi(it, (counter.invoke(it) as Int) > 0)
                }
            }
            FilterType.DIRECTOR -> {
                val category = directorCategory() ?: return letterAdapter.value.submitList(emptyList())
                val counter = DirectorLetterCountLambda(category)
                TopDirectorLists.INSTANCE.getAvailableLettersForCategory(category).map {
                    FilterLetterAdapter.FilterLetterUi(it, (counter.invoke(it) as Int) > 0)
                }
            }
        }
        letterAdapter.value.selectedLetter = selectedLetter()
        letterAdapter.value.submitList(rows)
    }

    /** The people of the chosen category and letter. */
    fun refreshPersonList() {
        val letter = selectedLetter()
        val names = if (letter == "All") {
            allNamesOfCategory().sorted()
        } else when (personType) {
            FilterType.ACTOR -> actorCategory()?.let { TopActorLists.INSTANCE.getActorsForCategoryAndLetter(it, letter) }.orEmpty()
            FilterType.DIRECTOR -> directorCategory()?.let { TopDirectorLists.INSTANCE.getDirectorsForCategoryAndLetter(it, letter) }.orEmpty()
        }
        personAdapter.value.submitList(names)
    }

    private fun allNamesOfCategory(): List<String> = when (personType) {
        FilterType.ACTOR -> actorCategory()?.let { TopActorLists.INSTANCE.getAllActorsForCategory(it).toList() }.orEmpty()
        FilterType.DIRECTOR -> directorCategory()?.let { TopDirectorLists.INSTANCE.getAllDirectorsForCategory(it).toList() }.orEmpty()
    }

    private fun label(icon: String, name: String) = "$icon $name".trim()

    private fun selectedCategoryId(): String? =
        if (personType == FilterType.ACTOR) actorCategoryId else directorCategoryId

    private fun setSelectedCategory(id: String) {
        if (personType == FilterType.ACTOR) actorCategoryId = id else directorCategoryId = id
    }

    private fun selectedLetter(): String = if (personType == FilterType.ACTOR) actorLetter else directorLetter

    private fun selectedCategoryLabel(): String =
        categoryAdapter.value.currentList.firstOrNull { it.id == selectedCategoryId() }?.displayLabel
            ?: getString(R.string.filter_dialog_title)

    private fun actorCategory(): TopActorLists.FilterCategory? =
        actorCategoryId?.let { id -> TopActorLists.FilterCategory.values().firstOrNull { it.name == id } }

    private fun directorCategory(): TopDirectorLists.FilterCategory? =
        directorCategoryId?.let { id -> TopDirectorLists.FilterCategory.values().firstOrNull { it.name == id } }

    companion object {
        const val DEFAULT_INDEX = 0
        const val NO_SELECTION = -1
        @JvmField val `$stable` = 0
    }
}
