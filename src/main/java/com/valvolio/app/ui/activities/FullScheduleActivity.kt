/*
 * Shows an event's full schedule: the event model arrives as an intent extra, its banner is loaded
 * with Glide, one day entry is built for each day from event start through event end, and the
 * schedule is then fetched from the server. The adapter's list starts with a single item holding
 * the day entries, followed by header and panel rows for the selected day.
 * calculateDateDifferArray runs before the request, so eventDateArray is ready when the response
 * arrives and the first day can be shown. Tapping a day refilters the stored schedule, groups its
 * panels by start time and replaces every row after the day selector.
 */
package com.valvolio.app.ui.activities

import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.valvolio.app.R
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.models.EventDetailModel
import com.valvolio.app.models.EventDetailRequest
import com.valvolio.app.models.EventStartEndDateDiffer
import com.valvolio.app.models.FullScheduleItems
import com.valvolio.app.models.FullScheduleListItem
import com.valvolio.app.models.FullSheduleModel
import com.valvolio.app.models.UserProfile
import com.valvolio.app.ui.adapters.FullScheduleRecyclerAdapter
import com.valvolio.app.ui.dialogs.EventTicketDialog
import com.valvolio.app.ui.dialogs.FullScheduleDetailDialog
import com.valvolio.app.utils.DateDifferenceUtil
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Comparator
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone

class FullScheduleActivity : BaseActivity(){

    private lateinit var rvEventfulldata : RecyclerView
    private lateinit var ivBannerImage : ImageView
    private lateinit var ivBackbutton: ImageView
    private lateinit var ivTicketIcon:ImageView
    private var bannerFileName : String? = null
    /**
     * Filled only by a 200 response with a non-empty schedule; while it is null, day taps redraw
     * nothing.
     */
    private var eventFullScheduleModelList : List<FullSheduleModel>? = null
    private lateinit var fullScheduleRecyclerAdapter : FullScheduleRecyclerAdapter
    /**
     * Cookie name-to-value map from the same response, stored only together with the schedule.
     */
    private var cookieHashmap: java.util.HashMap<String, String>? = null
    private var eventDetailsModel : EventDetailModel? = null
    /**
     * Day entries in date order, appended once by calculateDateDifferArray; index 0 is the day
     * displayed when the schedule arrives.
     */
    private val eventDateArray = ArrayList<EventStartEndDateDiffer>()
    var selectedItem: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_schedule)

        // The adapter must exist before callBusinessLogic, because addDate and the response
        // handler write into it.
        setUserInterface()
        callBusinessLogic()
    }

    /**
     * Returns the drawer layout as this screen's root view.
     */
    override fun getRootView(): View {
        return findViewById<DrawerLayout>(R.id.full_schedule_root)
    }

    private fun setUserInterface(){
        rvEventfulldata = findViewById(R.id.rv_eventfulldata)
        ivBannerImage = findViewById(R.id.iv_bannerimage)
        ivBackbutton = findViewById(R.id.iv_back)
        ivTicketIcon = findViewById(R.id.iv_ticketicon)

        ivBackbutton.setOnClickListener {
            super.onBackPressed()
        } /* Listener to go back from the screen*/

        ivTicketIcon.setOnClickListener{
            // Does nothing until the event model has been read from the intent; the dialog's
            // callback is empty.
            eventDetailsModel?.let { model ->
                val dialog = EventTicketDialog(model) {

                }
                dialog.show(supportFragmentManager, "event_ticket")
            }
        } /* Listener to show the event ticket dialog*/

        fullScheduleRecyclerAdapter = FullScheduleRecyclerAdapter(UnlockedApplication.instance.currentContext,
            object: FullScheduleRecyclerAdapter.FullScheduleClickListener{
                override fun eventFullScheduleDataItemClick(fullScheduleListItem: FullScheduleListItem) {
                    // The !! requires the tapped row to carry a schedule model; header rows built
                    // in createListFromHashmap carry null.
                    val fullScheduleItem =  fullScheduleListItem.fullSheduleModel!!
                        var dialog = FullScheduleDetailDialog(fullScheduleItem,null)
                        dialog.show(supportFragmentManager,"FullSchedule")
                }

                override fun eventScheduleViewClick(eventStartEndDateDiffer: EventStartEndDateDiffer) {
                    // Choosing a day rebuilds the rows below the day selector for that day.
                    filterFullScheduleAndDisplay(eventStartEndDateDiffer)
                }
            })
        rvEventfulldata.adapter = fullScheduleRecyclerAdapter
        rvEventfulldata.layoutManager = LinearLayoutManager(this as android.content.Context)
    }

    private fun callBusinessLogic(){
        // A missing extra leaves the model null, and then no banner, day entries or request are
        // produced.
        eventDetailsModel = intent.getSerializableExtra("event_details_model") as EventDetailModel?
        eventDetailsModel?.let { eventDetailsModel ->
            this.bannerFileName = eventDetailsModel.sResourceURL
            // Without a URL the banner is hidden; with one, Glide shows the loader GIF, then a
            // preview at a tenth of full size, and falls back to the default banner drawable if
            // the load fails.
            if(bannerFileName !=null){
                val imageUri = Uri.parse(bannerFileName)
                ivBannerImage.visibility = View.VISIBLE
                val markerDefaultDrawable = ContextCompat.getDrawable(UnlockedApplication.instance.currentContext, com.valvolio.app.R.drawable.event_default_banner)

                val requestBuilder: RequestBuilder<Drawable> = Glide.with(UnlockedApplication.instance.currentContext)
                    .load(imageUri)
                    .error(Glide.with(UnlockedApplication.instance.currentContext).load(markerDefaultDrawable))
                    .apply(RequestOptions.placeholderOf(R.drawable.gif_loader))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .apply(RequestOptions.centerCropTransform())
                    .thumbnail(0.1f)
                requestBuilder
                    .into(ivBannerImage)
            }else{
                ivBannerImage.visibility = View.GONE
            }
            // Day entries are built whether or not a banner URL is present.
            calculateDateDifferArray(eventDetailsModel)
            // Runs after the day entries exist, so the response handler can display the first day.
            callFullScheduleApi(eventDetailsModel)
        }


    }

    private fun calculateDateDifferArray(eventDetailsModel: EventDetailModel){
        val eventStartTime = eventDetailsModel.lEventStart
        val eventEndTime = eventDetailsModel.lEventEnd

        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            sdf.timeZone = TimeZone.getDefault()
            val sdf1 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val eventDate:Date
            val eventEndDate:Date
            // Formatting and reparsing in the default time zone drops milliseconds, while both
            // dates keep their time of day.
            val currentTime = sdf.format(Date(eventStartTime))
            val endEventTime = sdf.format(Date(eventEndTime))
            eventDate = sdf1.parse(currentTime)
            eventEndDate = sdf1.parse(endEventTime)
            // The loop below makes daysDiffer + 1 entries, one per day including both ends.
            val daysDiffer = DateDifferenceUtil.getDateDifferinDays(eventDate, eventEndDate)
            var count = 0
            // One entry per day from the event start through the event end
            for (i in 0..daysDiffer.toInt()) {
                val c = Calendar.getInstance(Locale.getDefault())
                c.setTime(eventDate)
                // count equals i, so entry i is the start date plus i days; if daysDiffer is 2 for
                // an event from Friday the 14th to Sunday the 16th, the entries are 14 Friday, 15
                // Saturday and 16 Sunday, each with month name, year and its Calendar.
                c.add(Calendar.DATE, count)
                val eventStartEndDateDifferDate = c.get(Calendar.DATE)
                val eventStartEndDateDifferDay = SimpleDateFormat("EEEE", Locale.getDefault()).format(c.time)
                val eventStartEndDateDifferMonth = SimpleDateFormat("MMMM", Locale.getDefault()).format(c.time)
                val eventStartEndDateDifferYear = SimpleDateFormat("yyyy", Locale.getDefault()).format(c.time)
                count++
                val eventStartEndDateDiffer = EventStartEndDateDiffer(eventStartEndDateDifferDate,eventStartEndDateDifferDay,eventStartEndDateDifferMonth,eventStartEndDateDifferYear,c)
                eventDateArray.add(eventStartEndDateDiffer)
           }
            addDate(eventDateArray)
        } catch (e: Exception) {
            // Any exception skips addDate, so no day selector is added to the adapter.
            e.printStackTrace()
        }

    }


    private fun callFullScheduleApi(eventDetailsModel: EventDetailModel) {
        // Without a stored user profile no request is made and the busy animation is never shown.
        var tokenModel: UserProfile? = userService.userProfile
        tokenModel?.let { token ->
            dialogService.showBusyAnimation()
            val sessionModel = UserSessionUtils.getUserSession()
            val eventIdRequest = EventDetailRequest(eventDetailsModel.nEventID)

            // The subscription is kept in mCompositeDisposable; observeOn puts doOnNext and
            // doOnError on the main thread, where they touch views.
            mCompositeDisposable.add(
                retrofitClient.getEventFullSchedule(
                    token.sToken, token.nUserID, sessionModel.nPlatform,sessionModel.sDeviceID, sessionModel.sVersion,eventIdRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnNext { response ->
                        dialogService.hideBusyAnimation()

                        val fullSchedule = response.body()
                        val eventSchedule = fullSchedule?.data
                        when{
                            // Only 200 updates the screen; 201 shows the generic warning, and
                            // other codes just hide the busy animation.
                            response.code() == HttpURLConnection.HTTP_OK -> {

                                // Name and value of each Set-Cookie header, up to the first ';'
                                val cookieMap = java.util.HashMap<String, String>()
                                for (cookie in response.headers().values("Set-Cookie")) {
                                    // A header such as "sid=abc; Path=/" yields "sid" to "abc". A
                                    // header with no '=' makes substring throw, and doOnError
                                    // shows the server warning; with no ';' the value runs to the end.
                                    val separatorIndex = cookie.indexOf("=")
                                    val endIndex = cookie.indexOf(";").let { if (it < 0) cookie.length else it }
                                    cookieMap.put(cookie.substring(0, separatorIndex), cookie.substring(separatorIndex + 1, endIndex))
                                }

                                // An empty or missing schedule leaves both fields unchanged, so
                                // filtering below returns at its isNullOrEmpty check and only the
                                // day selector remains.
                                eventSchedule?.let { fullSheduleModelList ->
                                    if(fullSheduleModelList.isNotEmpty()){
                                        eventFullScheduleModelList  = fullSheduleModelList.toMutableList()
                                        cookieHashmap = cookieMap
                                    }

                                }
                                // Displays the first day, then lets the nested day adapter, if
                                // present, run its default click.
                                if (eventDateArray.size > 0) {
                                    val currentDate = eventDateArray.get(0)
                                    filterFullScheduleAndDisplay(currentDate)
                                    fullScheduleRecyclerAdapter.fullScheduleItemRecyclerAdapter?.callDefaultClick()
                                }

                            }
                            response.code() == HttpURLConnection.HTTP_CREATED -> {
                                dialogService.showGenericServerWarning()
                            }
                        }

                }.doOnError {
                    // Errors from the request or thrown inside doOnNext hide the busy animation
                    // and show the warning; the subscribe error handler only prints the stack
                    // trace.
                    dialogService.hideBusyAnimation()
                    dialogService.showGenericServerWarning()
                }
                    .subscribe({ }, { it.printStackTrace() })
            )
        }

    }
    /**
     * Resets the adapter to one item holding all the day entries; an empty array leaves the
     * adapter unchanged.
     */
    fun addDate(eventdatearray : ArrayList<EventStartEndDateDiffer>){
        if(eventdatearray.size > 0){
            fullScheduleRecyclerAdapter.clearList()
            fullScheduleRecyclerAdapter.fullScheduleItemsList.clear()
            val item = FullScheduleItems()
            item.eventStartEndDateDifferList = eventdatearray
            fullScheduleRecyclerAdapter.fullScheduleItemsList.add(item)
            fullScheduleRecyclerAdapter.notifyDataSetChanged()
        }

    }

    private fun filterFullScheduleAndDisplay(eventStartEndDateDiffer : EventStartEndDateDiffer) {
        // No stored schedule means nothing is redrawn for the chosen day.
        if(!eventFullScheduleModelList.isNullOrEmpty()) {
            var timeZone = Calendar.getInstance().timeZone
            // Comparing yyyyMMdd strings in the device time zone matches panels to the chosen day
            // by calendar date alone, ignoring time of day.
            var sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            sdf.timeZone = timeZone

            // Sorted ascending by start time, so the LinkedHashMap below receives its groups in
            // time order.
            var genericList = eventFullScheduleModelList?.filter { data ->
                val day = sdf.format(Date(data.lPanelStart))
                val onGoingDay = sdf.format(eventStartEndDateDiffer.currentCalender.time)
                day == onGoingDay
            }?.sortedWith(Comparator { first, second ->
                compareValues(first.lPanelStart, second.lPanelStart)
            })
            // Keeps insertion order, so panels a and b at 10:00 and c at 14:00 give {10:00: [a,
            // b], 14:00: [c]}.
            var fullScheduleHashMap = LinkedHashMap<Long, MutableList<FullSheduleModel>>()

           // Group the day's panels by their start time
           genericList?.forEach { fullSheduleModel ->
               var innerFullScheduleList = fullScheduleHashMap.get(fullSheduleModel.lPanelStart)
               if(innerFullScheduleList != null) {
                    innerFullScheduleList.add(fullSheduleModel)
               } else {
                   fullScheduleHashMap.put(fullSheduleModel.lPanelStart, mutableListOf(fullSheduleModel))
               }
           }

            // genericList is non-null here, so a day with no panels still passes an empty map on,
            // which clears the previous day's rows.
            if(genericList != null) {
                createListFromHashmap(fullScheduleHashMap)
            }

        }
    }

    /**
     * An empty list clears the previous day's panels and keeps the day selector.
     */
    private fun addScheduleView(fullScheduleListItemList: List<FullScheduleListItem>){
        // Proceeds when there are rows to add or old rows beyond the day selector to remove; with
        // neither, nothing is redrawn.
        if(fullScheduleListItemList.size > 0 || fullScheduleRecyclerAdapter.fullScheduleItemsList.size > 1){
            if(fullScheduleRecyclerAdapter.fullScheduleItemsList.size > 0){
                // Item 0 is kept as the day selector and every later item is replaced; with an
                // empty adapter list only notifyDataSetChanged runs.
                val item = fullScheduleRecyclerAdapter.fullScheduleItemsList.get(0)
                fullScheduleRecyclerAdapter.fullScheduleItemsList.clear()
                fullScheduleRecyclerAdapter.fullScheduleItemsList.add(item)

                fullScheduleListItemList.forEach {
                    val fullScheduleItem = FullScheduleItems()
                    fullScheduleItem.fullScheduleListItem = it
                    fullScheduleRecyclerAdapter.fullScheduleItemsList.add(fullScheduleItem)
                }
            }

            fullScheduleRecyclerAdapter.notifyDataSetChanged()

        }

    }

    private fun createListFromHashmap(fullSchedulehashmap : LinkedHashMap<Long, MutableList<FullSheduleModel>>) {
        var fullScheduleListItemList = ArrayList<FullScheduleListItem>()

        for(entry in fullSchedulehashmap.entries) {
            val lTimeInMillis = entry.key
            val listOfSchedule = entry.value
            // One header row per start time, then that time's panel rows: {10:00: [a, b], 14:00:
            // [c]} gives header 10:00, a, b, header 14:00, c, five items in all.
            fullScheduleListItemList.add(FullScheduleListItem(true, lTimeInMillis, null))
            listOfSchedule.forEach { schedule ->
                fullScheduleListItemList.add(FullScheduleListItem(false, lTimeInMillis, schedule))
            }
        }
        addScheduleView(fullScheduleListItemList)

    }

}
