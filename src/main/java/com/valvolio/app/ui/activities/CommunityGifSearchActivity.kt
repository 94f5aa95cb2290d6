/*
 * Shows a searchable grid of GIFs with a category row on top, and hands the GIF the user taps back
 * to the launching screen as an OK result. It starts from the categories and GIF models passed in
 * the launching Intent, then loads trending or tag results over Retrofit with RxJava. Both request
 * methods share the adapter's gifSearchItemList, whose first entry is the category row, plus the
 * raw gifItemModelList that mirrors the entries after it. The paging cursors nextGif and
 * nextTrendingGif decide the outcome of a response: a null cursor rebuilds the list, and a set
 * cursor appends to it.
 */
package com.valvolio.app.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.valvolio.app.R
import com.valvolio.app.apiclient.ApiConstants
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.helper.animationhelper.ItemDecorationAlbumColumns
import com.valvolio.app.models.GifCategoryItem
import com.valvolio.app.models.GifItemModel
import com.valvolio.app.models.GifSearchItem
import com.valvolio.app.ui.adapters.GifItemsSearchRecyclerAdapter
import com.valvolio.app.utils.MiscUtils
import com.valvolio.app.utils.PreferencesUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CommunityGifSearchActivity: BaseActivity(){

    @BindView(R.id.rl_gifItems)                   lateinit var rlGifItems: RecyclerView
    private lateinit var gifItemsSearchRecyclerAdapter: GifItemsSearchRecyclerAdapter

    /**
     * Set by the global layout listener in initUserInterface, and read on back press to decide
     * whether the keyboard must be closed first.
     */
    private var isKeyboardOpen = false

    /**
     * Category position passed under "SelectedGif_Category", defaulting to 0 when the extra is
     * absent.
     */
    var selectedItem: Int = 0

    /**
     * Paging cursor for tag and text searches. Null means the next response replaces the list
     * rather than extending it.
     */
    private var nextGif: String? = null
    /**
     * Paging cursor for trending results, with the same null rule as nextGif.
     */
    private var nextTrendingGif: String? = null

    @BindView(R.id.searchBar)                   lateinit var searchView: SearchView
    @BindView(R.id.cl_searchRoot)               lateinit var clSearchRoot: ConstraintLayout

    private var gifCategoryItemList:MutableList<GifCategoryItem> = mutableListOf()
    /**
     * Raw GIF models in display order. addGifItem relies on this matching the adapter entries
     * after the category row.
     */
    private var gifItemModelList:MutableList<GifItemModel> = mutableListOf()

    @OnClick(R.id.ibtn_back)
    fun onBackClick() {
        if(isKeyboardOpen) {
            hideSoftKeyboard()
        }
        finish()
    }

    @OnClick(R.id.searchCardView)
    fun onSearchCardViewClick() {
        searchView.requestFocus()
        searchView.isIconified = false
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_community_gif_search)
        ButterKnife.bind(this)

        // Both lists arrive as Serializable extras from the launching screen and are cast without
        // a type check.
        gifCategoryItemList = intent.getSerializableExtra("Gifcategories") as MutableList<GifCategoryItem>
        gifItemModelList = intent.getSerializableExtra("GifItemModel") as MutableList<GifItemModel>
        selectedItem = intent.getIntExtra("SelectedGif_Category", 0)

        initUserInterface()
    }

    override fun getRootView(): View? {
        return findViewById<DrawerLayout>(R.id.community_gif_root)
    }

    fun initUserInterface() {
        clSearchRoot.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The gap between the window's root view and this layout is read as keyboard
                // height. For example, a 2000 px root over a 1200 px layout gives 800 px, which is
                // more than 200 dp at 3x density (600 px), so the keyboard counts as open.
                val heightDiff = clSearchRoot.rootView.height - clSearchRoot.height
                isKeyboardOpen = heightDiff > MiscUtils.dpToPx(this@CommunityGifSearchActivity, 200f)
            }
        })

        setupSearchViewListener()

        gifItemsSearchRecyclerAdapter = GifItemsSearchRecyclerAdapter(UnlockedApplication.getInstance().currentContext, object : GifItemsSearchRecyclerAdapter.GifIItemSearchClickListener{
            override fun categoryItemClick(categoryName: String,selectedPosition: Int) {
                // Position 0 of the category row is trending. Every other position is searched by
                // its name. Each branch clears its cursor so the result replaces the grid.
                if(selectedPosition == 0){
                    nextTrendingGif = null
                    dialogService.showBusyAnimation()
                    callTrendingGifsApi()
                } else {
                    nextGif = null
                    dialogService.showBusyAnimation()
                    callGifsFromCategoryApi(categoryName)
                }
            }

            // The chosen model travels back under "SelectedGifItem", and this activity closes.
            override fun gifItemClick(selectedGifItem: GifItemModel) {
                val resultIntent = Intent()
                resultIntent.putExtra("SelectedGifItem", selectedGifItem)
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        })

        // The grid is eight spans wide. Position 0, the category row, takes all eight. After that,
        // position % 8 pairs the items into rows of 4+4, 5+3, 4+4 and 5+3. For example, positions
        // 3 and 4 get 5 and 3. The else branch is never reached for non-negative positions.
        val gridLayoutManager = GridLayoutManager(this, 8)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (position == 0) {
                    8
                }else {
                    when (position % 8) {
                        0, 4 -> {
                            3
                        }
                        1, 2, 5, 6 -> {
                            4
                        }
                        3, 7 -> {
                            5
                        }
                        else -> {
                            3
                        }
                    }
                }
            }
        }

        rlGifItems.layoutManager = gridLayoutManager
        rlGifItems.adapter = gifItemsSearchRecyclerAdapter
        rlGifItems.addItemDecoration(ItemDecorationAlbumColumns(rlGifItems.resources.getDimensionPixelSize(R.dimen.dimen_3dp), 2))


        // The category row is added first so that it holds index 0. The GIFs passed in by the
        // caller are then shown beneath it.
        addCategories()
        for (item in gifItemModelList){
            val gifSearchItem = GifSearchItem()
            gifSearchItem.gifItemModel = item
            gifItemsSearchRecyclerAdapter.gifSearchItemList.add(gifSearchItem)
        }
    }

    private fun setupSearchViewListener() {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Only non-empty submissions start a new search. Returning false leaves
                // SearchView's default submit handling in place.
                if (query != null && query.isNotEmpty()) {
                    nextGif = null
                    callGifsFromCategoryApi(query)
                }
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return doQuery(newText)
            }

            private fun doQuery(query: String?): Boolean {
                // A search runs only for text longer than two characters, so "cat" sends a request
                // and "ca" does not. Each further keystroke sends a new request from the first
                // page.
                if (null != query && query.length > 2) {
                    nextGif = null
                    callGifsFromCategoryApi(query)
                }
                return false
            }
        })

        val searchCardView = findViewById<CardView>(R.id.searchCardView)
        searchCardView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                searchView.requestFocus()
                searchView.isIconified = false
            }
        })
    }

    /**
     * Nothing is sent unless a stored anonymous-id response with a non-null sAnonId exists. The
     * request carries the API key, that id and nextTrendingGif as the page position. Results are
     * observed on the main thread, so the adapter is changed on the UI thread.
     */
    fun callTrendingGifsApi() {

        PreferencesUtils.getAnonymousIdResponse()?.let {anonymousIdResponse->
            anonymousIdResponse.sAnonId?.let {sAnonId->
                mCompositeDisposable.add(RetrofitClient.createGif().getTrendingGifs(ApiConstants.TENOR_API_KEY, sAnonId, null, nextTrendingGif)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).
                        map { it.body() }
                        .doOnNext {gifsResponse ->
                            gifsResponse?.let {
                                // A null cursor means a fresh trending list: the grid is emptied,
                                // the category row is put back, and the raw list becomes the
                                // response's list. Otherwise the new page is appended.
                                it.gifItemModelList?.let{ gifItemModelList->
                                    if(nextTrendingGif == null) {
                                        // New , clear current raw list
                                        gifItemsSearchRecyclerAdapter.gifSearchItemList.clear()
                                        gifItemsSearchRecyclerAdapter.notifyDataSetChanged()

                                        // Add Categories
                                        addCategories()

                                        this.gifItemModelList.clear()
                                        // From here on, the field refers to the response's own
                                        // list, so later pages are appended to that list.
                                        this.gifItemModelList = gifItemModelList
                                    }else{
                                        // new items received, add current raw list to these
                                        this.gifItemModelList.addAll(gifItemModelList)
                                    }

                                    gifItemsSearchRecyclerAdapter.categoryName = "Trending"

                                    // Save the next gif value
                                    nextTrendingGif = gifsResponse.sNext

                                    // Add Gifs from current Search Result
                                    addGifItem()
                                }
                            }
                            // Runs after every delivered response, including one with a null body
                            // or item list.
                            dialogService.hideBusyAnimation()
                        }
                        .doOnError {
                            // Only shows a warning. The empty error callback in subscribe absorbs
                            // the failure so the stream does not crash the app.
                            dialogService.showGenericServerWarning()
                        }
                        .subscribe({ }, { }))
            }
        }
    }

    /**
     * Serves both category taps and typed text, since the tag is sent as the search term.
     */
    fun callGifsFromCategoryApi(tag: String){

        PreferencesUtils.getAnonymousIdResponse()?.let {anonymousIdResponse->
            anonymousIdResponse.sAnonId?.let {sAnonId->
                val requestCursor = nextGif
                mCompositeDisposable.add(
                        RetrofitClient.createGif().getGifsFromCategories(tag, ApiConstants.TENOR_API_KEY, sAnonId, null, requestCursor)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io()).
                                map { it.body() }
                                .doOnNext {gifsResponse ->
                                    gifsResponse?.let {
                                        // The cursor as it was when this request was sent decides
                                        // whether the response replaces or appends.
                                        it.gifItemModelList?.let{ gifItemModelList->
                                            if(requestCursor == null) {
                                                // New , clear current raw list
                                                gifItemsSearchRecyclerAdapter.gifSearchItemList.clear()
                                                gifItemsSearchRecyclerAdapter.notifyDataSetChanged()

                                                // Add Categories
                                                addCategories()

                                                this.gifItemModelList.clear()
                                                this.gifItemModelList = gifItemModelList
                                            }else{
                                                // new items received, add current raw list to these
                                                this.gifItemModelList.addAll(gifItemModelList)
                                            }

                                            // The adapter is told which tag the shown results
                                            // belong to.
                                            gifItemsSearchRecyclerAdapter.categoryName = tag

                                            // Save the next gif value
                                            nextGif = gifsResponse.sNext

                                            // Add Gifs from current Search Result
                                            addGifItem()
                                        }
                                    }
                                    dialogService.hideBusyAnimation()
                                }
                                .doOnError {
                                    dialogService.showGenericServerWarning()
                                }
                                .subscribe({ }, { }))
            }
        }
    }

    /**
     * Adds a single entry that carries the whole category list. Callers invoke this right after
     * clearing the adapter, which keeps it at index 0.
     */
    fun addCategories(){
        gifCategoryItemList?.let { gifCategories->
            val gifSearchItem = GifSearchItem()
            gifSearchItem.categoryItemList = gifCategories
            gifItemsSearchRecyclerAdapter.gifSearchItemList.add(gifSearchItem)
        }
    }

    fun addGifItem(){
        // Skips the models already on screen: adapter size minus one for the category row. For
        // example, with 1 + 20 entries shown and 40 raw models, 20 are dropped and 20 are added.
        // After a rebuild, the size is 1, so every model is added.
        for (gifitem in gifItemModelList.drop(gifItemsSearchRecyclerAdapter.gifSearchItemList.size - 1)){
            val searchItem = GifSearchItem()
            searchItem.gifItemModel = gifitem
            gifItemsSearchRecyclerAdapter.gifSearchItemList.add(searchItem)
        }
        gifItemsSearchRecyclerAdapter.notifyDataSetChanged()
    }

    fun hideSoftKeyboard() {
        val inputMethodManager =  getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput flips the keyboard's state, so it hides the keyboard only because it is
        // called while isKeyboardOpen is true.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    }
}
