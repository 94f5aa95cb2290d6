/*
 * Shows an event's ticket inside a dialog and walks the user through getting one when the user has
 * none. When the dialog is built it binds its views and fetches the ticket for the event. The
 * reply either draws the first ticket with its banner and optional QR code, or swaps in a panel of
 * three purchase options. Those options lead to a web page, a digital purchase paid in stars, or a
 * redeem-code form; each sends its own request, and the reply redraws the same views. All requests
 * share one disposable container that is cleared on destroy, and explicit calls to dismiss run the
 * optional onSave hook.
 */
package com.valvolio.app.ui.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf
import com.bumptech.glide.request.RequestOptions.placeholderOf
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.valvolio.app.R
import com.valvolio.app.apiclient.RetrofitClient
import com.valvolio.app.controller.UnlockedApplication
import com.valvolio.app.interfaces.RetrofitRequestInterface
import com.valvolio.app.models.EventDetailModel
import com.valvolio.app.models.EventDetailRequest
import com.valvolio.app.models.EventTicketModel
import com.valvolio.app.models.EventTicketRedeemRequest
import com.valvolio.app.models.UserSessionModel
import com.valvolio.app.ui.activities.EventWebLinkActivity
import com.valvolio.app.utils.DialogUtils
import com.valvolio.app.utils.PreferencesUtils
import com.valvolio.app.utils.UserSessionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.startActivity
import com.google.gson.Gson

/**
 * Takes the event whose ticket is shown, a flow index and a callback. An index of 3 opens straight
 * into the redeem form and reports a successful redeem through onRedeemSuccess instead of drawing
 * the ticket. Any other index follows the normal fetch-and-display path.
 */
class EventTicketDialog(
        val eventDetailModel: EventDetailModel,
        val eventTicketPageFlowIndex: Int = 0,
        private val onRedeemSuccess: () -> Unit
) : DialogFragment() {
    /** Only for the framework's restore: the data and listener are gone, so the dialog closes. */
    constructor() : this(Gson().fromJson("{}", EventDetailModel::class.java), 0, {})

    /**
     * A non-null saved state means the framework re-created the fragment through the no-argument
     * constructor. Turning off showsDialog and dismissing keeps the fragment from building a
     * dialog out of the empty model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            showsDialog = false
            dismiss()
        }
    }

    /**
     * These view references are filled only in onCreateDialog; reading any of them before that
     * throws, because they are lateinit.
     */
    private lateinit var iv_qrcodeimage: ImageView
    private lateinit var tv_title: TextView
    private lateinit var iv_bannerimage: ImageView
    private lateinit var cl_qrcodelayout: ConstraintLayout
    private lateinit var cl_nullqrcodelayout: ConstraintLayout
    private lateinit var cl_redeemlayout: ConstraintLayout
    private lateinit var cl_purchaselayout: ConstraintLayout
    private lateinit var cl_first_option: ConstraintLayout
    private lateinit var cl_second_option: ConstraintLayout
    private lateinit var cl_third_option: ConstraintLayout
    private lateinit var tv_staramount: TextView
    private lateinit var et_redeemcode: EditText
    private lateinit var btn_redeemcontinue: Button
    private lateinit var btn_continue: Button
    private lateinit var iv_first_option: ImageView
    private lateinit var iv_second_option: ImageView
    private lateinit var iv_third_option: ImageView
    private lateinit var tv_first_option: TextView
    private lateinit var tv_second_option: TextView
    private lateinit var tv_third_option: TextView
    /**
     * Holds every request subscription so that onDestroy can dispose of them together. Replies
     * arriving after that are dropped instead of reaching views that no longer exist.
     */
    private var mCompositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Set in onAttach and read with !! in onCreateDialog, so the fragment must be attached before
     * its dialog is built.
     */
    private var mContext: Context? = null
    /**
     * Built when the fragment is constructed and shared by the ticket, redeem and purchase
     * requests.
     */
    private val retrofitRequestInterface: RetrofitRequestInterface = RetrofitClient.create()
    /**
     * Copied from the model in onCreateDialog; the digital purchase request sends this id.
     */
    private var eventID=0
    /**
     * Optional hook that runs after each explicit dismiss call, including the ones made by the
     * option buttons.
     */
    var onSave: (() -> Unit)? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Inflates with a null parent because AlertDialog.Builder supplies the container through
        // setView below.
        val inflater = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        @SuppressLint("InflateParams") val mView = inflater.inflate(R.layout.dialog_event_ticket, null)


        iv_qrcodeimage = mView.findViewById(R.id.iv_qrcodeimage)
        tv_title = mView.findViewById(R.id.tv_title)
        iv_bannerimage = mView.findViewById(R.id.iv_bannerimage)
        cl_qrcodelayout = mView.findViewById(R.id.cl_qrcodelayout)
        cl_nullqrcodelayout = mView.findViewById(R.id.cl_nullqrcodelayout)
        cl_purchaselayout = mView.findViewById(R.id.cl_purchaselayout)
        cl_redeemlayout = mView.findViewById(R.id.cl_redeemlayout)
        cl_first_option = mView.findViewById(R.id.cl_first_option)
        cl_second_option = mView.findViewById(R.id.cl_second_option)
        cl_third_option = mView.findViewById(R.id.cl_third_option)
        et_redeemcode = mView.findViewById(R.id.et_redeemcode)
        btn_redeemcontinue = mView.findViewById(R.id.btn_redeemcontinue)
        btn_continue = mView.findViewById(R.id.btn_continue)

        tv_first_option = mView.findViewById(R.id.tv_first_option)
        tv_second_option = mView.findViewById(R.id.tv_second_option)
        tv_third_option = mView.findViewById(R.id.tv_third_option)
        iv_first_option = mView.findViewById(R.id.iv_first_option)
        iv_second_option = mView.findViewById(R.id.iv_second_option)
        iv_third_option = mView.findViewById(R.id.iv_third_option)
        tv_staramount = mView.findViewById(R.id.tv_staramount)
        eventID = eventDetailModel.nEventID
        // The fetch runs asynchronously, and its reply arrives on the main thread after this
        // method returns. So the reply can overwrite the title and banner that are set just below.
        loadEventTicket(eventID)

        tv_title.text = eventDetailModel.sEventTitle
        val eventBannerImageUrl = eventDetailModel.sResourceURL.orEmpty()

        // Fallback drawable that Glide's error request loads when the banner URL fails.
        val drawable = ContextCompat.getDrawable(UnlockedApplication.instance.currentContext, R.drawable.event_default_banner)

        // Glide shows the loader GIF while loading and first fills the view with a thumbnail at a
        // tenth of full size. If the main load fails, it falls back to the default banner.
        val glideRequest = Glide.with(UnlockedApplication.instance.currentContext)
                .load(eventBannerImageUrl)
                .error(Glide.with(UnlockedApplication.instance.currentContext).load(drawable))
                .apply(placeholderOf(R.drawable.gif_loader))
                .apply(diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .thumbnail(0.1f)
        glideRequest.into(iv_bannerimage)

        // In redeem mode the form appears at once instead of waiting for the ticket fetch, whose
        // reply shows the form again.
        if(eventTicketPageFlowIndex==3){
            callRedeemPurchase()
        }

        // activity!! requires the fragment to be attached to an activity when the dialog is built.
        val alertDialogBuilder = AlertDialog.Builder(activity!!)
                .setView(mView)
        val alertDialog = alertDialogBuilder.create()
        // Tapping outside closes the dialog through cancel rather than through the dismiss
        // override below, so onSave does not run on that path.
        alertDialog.setCanceledOnTouchOutside(true)

        return alertDialog
    }

    //----------Set Animation------------
    fun setAnimation(viewToAnimate: View) {
        // Loads the fade_in animation from resources and starts it on the given view immediately.
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in)
        viewToAnimate.startAnimation(animation)
    }

    /**
     * Leaves the image as it was when the barcode is null, or when encoding throws a
     * WriterException, which is only printed.
     */
    private fun callQRCodeGenerator(barcode:String?) {
        if(barcode!=null){
            val multiFormatWriter = MultiFormatWriter()
            try {
                // Asks for a 200 by 200 matrix, so the bitmap is 200 by 200 pixels before the
                // ImageView scales it.
                val bitMatrix = multiFormatWriter.encode(barcode, BarcodeFormat.QR_CODE, 200, 200)
                val barcodeEncoder = BarcodeEncoder()
                val bitmap = barcodeEncoder.createBitmap(bitMatrix)
                iv_qrcodeimage.setImageBitmap(bitmap)
            } catch (e: WriterException) {
                e.printStackTrace()
            }
        }
    }

    private fun callDigitalPurchase(eventTicketModel: EventTicketModel){
        // Makes the purchase panel the only one of the four panels that is visible.
        cl_qrcodelayout.visibility=View.GONE
        cl_nullqrcodelayout.visibility=View.GONE
        cl_purchaselayout.visibility=View.VISIBLE
        cl_redeemlayout.visibility=View.GONE
        tv_title.text  = "Purchase Digital Ticket AMKE 2019"
        // Shows the star price; for example, an nDigitalAmount of 150 shows "150 star".
        tv_staramount.text = String.format("%d star",eventTicketModel.purchaseInformationModel.nDigitalAmount)
        btn_continue.setOnClickListener{
            val userProfile= PreferencesUtils.getUserProfile()
            if (userProfile != null) {
                // The comparison is inclusive: a balance of 150 stars against a price of 150 buys
                // the ticket, while 149 opens the star purchase dialog instead. Without a stored
                // profile the button does nothing.
                if(userProfile.nStars>=eventTicketModel.purchaseInformationModel.nDigitalAmount){
                    callDigitalPurchaseApi(eventID)
                }
                else{
                    callPurchaseGiftScreen()
                }
            }
        }
    }
    //----------Open star purchase dialog
    private fun callPurchaseGiftScreen(){
        // Shows the star-buying dialog through this fragment's fragment manager under a fixed tag;
        // this dialog stays open underneath it.
        val purchaseDialog = PurchaseDialog()
        purchaseDialog.show(fragmentManager, "purchaseStars")
    }

    //----------Call Redeem Purchase
    private fun callRedeemPurchase(){
        // Shows only the redeem form. Each call replaces the button's listener, so calling it
        // twice, as redeem mode does, still leaves a single listener.
        cl_qrcodelayout.visibility=View.GONE
        cl_nullqrcodelayout.visibility=View.GONE
        cl_purchaselayout.visibility=View.GONE
        cl_redeemlayout.visibility=View.VISIBLE
        tv_title.text  = getString(R.string.redeem_purchase)
        btn_redeemcontinue.setOnClickListener{
            val redeemValue = et_redeemcode.text.toString()
            // Empty input sends nothing; text made only of spaces still passes this check and is
            // sent.
            if(redeemValue.isNotEmpty()){
                callRedeemApi(redeemValue)
            }
        }
    }

    /**
     * Sends the code together with the token and user id from the stored profile and the platform,
     * device id and version from the session. Without a stored profile nothing happens, and no
     * busy animation is shown.
     */
    private fun callRedeemApi(redeemCode:String){
        val userProfile= PreferencesUtils.getUserProfile()
        if (userProfile != null) {
            DialogUtils.showBusyAnimation()
            val eventTicketRedeemRequest = EventTicketRedeemRequest(redeemCode)
            val userSessionModel: UserSessionModel = UserSessionUtils.getUserSession()
            // The container is a non-null property set at construction, so this check always
            // passes.
            if (mCompositeDisposable != null) {
                mCompositeDisposable.add(
                        retrofitRequestInterface.getEventTicketRedeem(
                                userProfile.sToken,
                                userProfile.nUserID,
                                userSessionModel.nPlatform,
                                userSessionModel.sDeviceID,
                                userSessionModel.sVersion,
                                eventTicketRedeemRequest
                        )
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .doOnNext { eventTicketResponse ->
                                    DialogUtils.hideBusyAnimation()
                                    val eventTicketRedeemResponse = eventTicketResponse.body()
                                    // Only 200 and 201 are handled; any other status just hides
                                    // the busy animation and changes nothing else.
                                    when (eventTicketResponse.code()) {
                                        //-------------------success
                                        200 -> {
                                            // A 200 reply without a body or without data leaves
                                            // the redeem form on screen.
                                            if (eventTicketRedeemResponse != null && eventTicketRedeemResponse.data != null) {
                                                val eventTicketModel = eventTicketRedeemResponse.data
                                                //----------------------check flow index
                                                if(eventTicketPageFlowIndex!=3)
                                                populateRedeemTicketData(eventTicketModel)
                                                else{
                                                    onRedeemSuccess()
                                                }
                                            }

                                        }
                                        //---------------error
                                        201 -> {
                                            // Shows the server's message under its title, or under
                                            // "Ups!" when there is no title. A 201 reply without a
                                            // message gets the generic warning instead.
                                            if (eventTicketRedeemResponse != null && eventTicketRedeemResponse.sMessage != null) {
                                                DialogUtils.showWarning(UnlockedApplication.instance.currentActivity, eventTicketRedeemResponse.sTitle ?: "Ups!",eventTicketRedeemResponse.sMessage!!, getString(R.string.ok_text))
                                            } else {
                                                DialogUtils.showGenericServerWarning()
                                            }
                                        }
                                    }
                                }
                                .doOnError { DialogUtils.hideBusyAnimation()
                                    DialogUtils.showGenericServerWarning() }
                                .subscribe({}, {})
                )
            }
        }
    }

    /**
     * Buys the digital ticket with stars for the given event. A 200 reply draws the first ticket
     * through populateTicketQRData, and a 201 reply shows the server's message.
     */
    private fun callDigitalPurchaseApi(eventID: Int){
        DialogUtils.showBusyAnimation()
        val userProfile= PreferencesUtils.getUserProfile()
        if (userProfile != null) {
            val userSessionModel = UserSessionUtils.getUserSession()
            val eventDetailRequest = EventDetailRequest(eventID)
                mCompositeDisposable.add(
                        retrofitRequestInterface.getEventTicketPurchase(
                                userProfile.sToken,
                                userProfile.nUserID,
                                userSessionModel.nPlatform,
                                userSessionModel.sDeviceID,
                                userSessionModel.sVersion,
                                eventDetailRequest
                        )
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .doOnNext { eventTicketResponse ->

                                    DialogUtils.hideBusyAnimation()
                                    // Status codes are read from the Retrofit response, while the
                                    // parsed body supplies the ticket data or the error text.
                                    val eventTicketResponse1 = eventTicketResponse.body()
                                    when (eventTicketResponse.code()) {
                                        //--------Success-----------
                                        200 -> {
                                            if (eventTicketResponse1 != null) {
                                                val eventTicketModel = eventTicketResponse1.data
                                                if (eventTicketModel != null) {
                                                    if (eventTicketModel.ticketList != null && !eventTicketModel.ticketList.isNullOrEmpty()) {
                                                        // Only the first ticket in the list is shown; any
                                                        // further tickets are ignored.
                                                        val ticketData = eventTicketModel.ticketList[0]
                                                        val title = ticketData.sTicketTitle
                                                        val qrcodedata = ticketData.sBarcode
                                                        val bannerImageUrl = ticketData.sTicketBannerURL
                                                        val ticketType = ticketData.sTicketType
                                                        populateTicketQRData(bannerImageUrl,title,qrcodedata,ticketType)
                                                    }
                                                }
                                            }
                                        }
                                        //------------error---------
                                        201 -> {
                                            if (eventTicketResponse1 != null && eventTicketResponse1.message != null) {
                                                DialogUtils.showWarning(UnlockedApplication.instance.currentActivity, eventTicketResponse1.sTitle ?: "Ups!",eventTicketResponse1.message!!, getString(R.string.ok_text))
                                            } else {
                                                DialogUtils.showGenericServerWarning()
                                            }
                                        }
                                    }
                                }
                                .doOnError { DialogUtils.hideBusyAnimation()
                                    DialogUtils.showGenericServerWarning() }
                                .subscribe({}, {})
                )
        }
    }

    /**
     * Uses the same first-ticket extraction as handleEventTicketResponse and is called after a
     * redeem outside redeem mode. A null or empty list leaves the redeem form on screen.
     */
    private fun populateRedeemTicketData(eventTicketModel: EventTicketModel){
        if (eventTicketModel.ticketList != null && !eventTicketModel.ticketList.isNullOrEmpty()) {
            val ticketData = eventTicketModel.ticketList[0]
            val title = ticketData.sTicketTitle
            val qrcodedata = ticketData.sBarcode
            val bannerImageUrl = ticketData.sTicketBannerURL
            val ticketType = ticketData.sTicketType
            populateTicketQRData(bannerImageUrl,title,qrcodedata,ticketType)
        }


    }

    private fun populateTicketQRData(ticketBannerURL:String?,ticketTitle:String?,ticketBarcode:String?,sTicketType:String?){
        // Makes the ticket panel the only visible panel, then sets the title, the QR code and the
        // banner.
        cl_qrcodelayout.visibility = View.VISIBLE
        cl_nullqrcodelayout.visibility = View.GONE
        cl_purchaselayout.visibility = View.GONE
        cl_redeemlayout.visibility = View.GONE
        // A null title shows as blank text rather than keeping the event title.
        tv_title.text = ticketTitle ?: ""
        // Tickets of type "digital" and tickets with no type show no QR code. Any other type gets
        // a QR code generated from the barcode.
        if(sTicketType.isNullOrEmpty() || sTicketType=="digital")
            iv_qrcodeimage.visibility = View.GONE
        else {
            iv_qrcodeimage.visibility = View.VISIBLE
            callQRCodeGenerator(ticketBarcode)
        }
        // Reloads the banner from the ticket's own URL, replacing the event banner loaded in
        // onCreateDialog.
        val drawable = ContextCompat.getDrawable(UnlockedApplication.instance.currentContext, R.drawable.event_default_banner)
        val glideRequest = Glide.with(
                UnlockedApplication.instance.currentContext)
                .load(ticketBannerURL).error(
                        Glide.with(UnlockedApplication.instance.currentContext).load(drawable)
                )
                .apply(placeholderOf(R.drawable.gif_loader))
                .apply(diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .thumbnail(0.1f)
        glideRequest.into(iv_bannerimage)
    }


    /**
     * Fetches the user's ticket for the event. Replies with no body or null data are filtered out,
     * so the dialog keeps its initial layout, and errors are swallowed by the empty handlers in
     * subscribe.
     */
    fun loadEventTicket(eventid: Int) {
        val userProfile = PreferencesUtils.getUserProfile()
        if (userProfile != null) {
            val userSessionModel = UserSessionUtils.getUserSession()
            val eventDetailRequest = EventDetailRequest(eventid)
                mCompositeDisposable.add(
                retrofitRequestInterface.getEventTicket(
                        userProfile.sToken,
                        userProfile.nUserID,
                        userSessionModel.nPlatform,
                        userSessionModel.sDeviceID,
                        userSessionModel.sVersion,
                        eventDetailRequest
                )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .filter { it.body()?.data != null }
                        .map { it.body()!!.data!! }
                        .doOnNext { it ->
                            if(it!=null) {
                               //-------------------show redeem form or ticket state
                                if(eventTicketPageFlowIndex==3){
                                    // In redeem mode the fetched ticket is ignored and the redeem
                                    // form is shown again.
                                    callRedeemPurchase()
                                }
                                else
                                    handleEventTicketResponse(it)
                            }
                        }
                        .subscribe({}, {})
                )
        }
    }

    /**
     * When the list has a ticket, draws the first one; when the list is null or empty, shows the
     * panel with the three purchase options.
     */
    private fun handleEventTicketResponse(eventTicketModel: EventTicketModel){
        if (eventTicketModel.ticketList != null && !eventTicketModel.ticketList.isNullOrEmpty()) {
            val ticketData = eventTicketModel.ticketList[0]
            val title = ticketData.sTicketTitle
            val qrcodedata = ticketData.sBarcode
            val bannerImageUrl = ticketData.sTicketBannerURL
            val ticketType = ticketData.sTicketType
            populateTicketQRData(bannerImageUrl,title,qrcodedata,ticketType)
        } else {
            cl_qrcodelayout.visibility = View.GONE
            cl_nullqrcodelayout.visibility = View.VISIBLE
            cl_purchaselayout.visibility = View.GONE
            cl_redeemlayout.visibility = View.GONE
            // Colors the text from the first "Redeem Here" in the string through to its end; text
            // before that phrase keeps its default color.
            val redeemText =getString(R.string.already_purchased_your_badge_or_digitalticket_redeem_here)
            val str = redeemText
            val sb = SpannableStringBuilder(str)
            val redeem = "Redeem Here"
            val color = Color.parseColor("#1c9cff")
            val start = str.indexOf(redeem)
            val end = str.length
            val fcs = ForegroundColorSpan(color)
            sb.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // This spanned text is overwritten below when the event model carries a third option
            // label.
            tv_third_option.text=sb
            // Default first-option action: opens the purchase web URL in an in-app activity and
            // closes the dialog. A null URL makes taps do nothing.
            cl_first_option.setOnClickListener {
                val url=eventTicketModel.purchaseInformationModel.sWeburl
                if(url!=null) {
                    if (mContext != null) {
                        mContext?.startActivity<EventWebLinkActivity>("Weblink_URL" to url)
                    }
                    this@EventTicketDialog.dismiss()
                }
            }
            // The second and third options default to the digital purchase panel and the redeem
            // form; both stay inside this dialog.
            cl_second_option.setOnClickListener {
                //--------CallDigitalPurchase---------
                callDigitalPurchase(eventTicketModel)
            }
            cl_third_option.setOnClickListener {
                //---------CallRedeemPurchase-------
                callRedeemPurchase()
            }
            // Labels from the event model replace the layout's default text only when they are
            // present.
            if(eventDetailModel.sPurchaseOptionTextOne!=null) {
                tv_first_option.text=eventDetailModel.sPurchaseOptionTextOne
            }
            if(eventDetailModel.sPurchaseOptionTextTwo!=null) {
                tv_second_option.text=eventDetailModel.sPurchaseOptionTextTwo
            }
            if(eventDetailModel.sPurchaseOptionTextThree!=null) {
                tv_third_option.text=eventDetailModel.sPurchaseOptionTextThree
            }
            // Each option icon is loaded from the model's URL and falls back to its own bundled
            // drawable on error.
            if(eventDetailModel.sPurchaseOptionIconUrlOne!=null){
                val drawable = ContextCompat.getDrawable(UnlockedApplication.instance.currentContext, R.drawable.ic_buytickets)
                val glideRequest = Glide.with(UnlockedApplication.instance.currentContext)
                        .load(eventDetailModel.sPurchaseOptionIconUrlOne)
                        .error(Glide.with(UnlockedApplication.instance.currentContext).load(drawable))
                        .apply(placeholderOf(R.drawable.gif_loader))
                        .apply(diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .thumbnail(0.1f)
                glideRequest.into(iv_first_option)
            }
            if(eventDetailModel.nPurchaseOptionIconOneWidth!=null){
                // Sizes are doubled and written into the layout params, which are in pixels; for
                // example, a width of 40 becomes 80 pixels.
                iv_first_option.layoutParams.width= (eventDetailModel.nPurchaseOptionIconOneWidth!! * 2)
            }
            if(eventDetailModel.nPurchaseOptionIconOneHeight!=null){
                iv_first_option.layoutParams.height= (eventDetailModel.nPurchaseOptionIconOneHeight!! * 2)
            }
            if(eventDetailModel.sPurchaseOptionIconUrlTwo!=null){
                val drawable = ContextCompat.getDrawable(UnlockedApplication.instance.currentContext, R.drawable.ic_digitalticket)
                val glideRequest = Glide.with(UnlockedApplication.instance.currentContext)
                        .load(eventDetailModel.sPurchaseOptionIconUrlTwo)
                        .error(Glide.with(UnlockedApplication.instance.currentContext).load(drawable))
                        .apply(placeholderOf(R.drawable.gif_loader))
                        .apply(diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .thumbnail(0.1f)
                glideRequest.into(iv_second_option)
            }
            if(eventDetailModel.nPurchaseOptionIconTwoWidth!=null){
                iv_second_option.layoutParams.width= (eventDetailModel.nPurchaseOptionIconTwoWidth!! * 2)
            }
            if(eventDetailModel.nPurchaseOptionIconTwoHeight!=null){
                iv_second_option.layoutParams.height= (eventDetailModel.nPurchaseOptionIconTwoHeight!! * 2)
            }
            if(eventDetailModel.sPurchaseOptionIconUrlThree!=null){
                val drawable = ContextCompat.getDrawable(UnlockedApplication.instance.currentContext, R.drawable.ic_redeemtickets)
                val glideRequest = Glide.with(UnlockedApplication.instance.currentContext)
                        .load(eventDetailModel.sPurchaseOptionIconUrlThree)
                        .error(Glide.with(UnlockedApplication.instance.currentContext).load(drawable))
                        .apply(placeholderOf(R.drawable.gif_loader))
                        .apply(diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .thumbnail(0.1f)
                glideRequest.into(iv_third_option)
            }
            if(eventDetailModel.nPurchaseOptionIconThreeWidth!=null){
                iv_third_option.layoutParams.width= (eventDetailModel.nPurchaseOptionIconThreeWidth!! * 2)
            }
            if(eventDetailModel.nPurchaseOptionIconThreeHeight!=null){
                iv_third_option.layoutParams.height= (eventDetailModel.nPurchaseOptionIconThreeHeight!! * 2)
            }

            //----------------------1st
            if(eventDetailModel.sPurchaseOptionRedirectUriOne!=null){
                val uri = eventDetailModel.sPurchaseOptionRedirectUriOne

                cl_first_option.setOnClickListener {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(uri)
                    // If no installed app can handle the URI, Android throws
                    // ActivityNotFoundException here.
                    startActivity(intent)
                    this@EventTicketDialog.dismiss()
                }
            }
            //--------------------------2nd
            if(eventDetailModel.sPurchaseOptionRedirectUriTwo!=null){
                val uri = eventDetailModel.sPurchaseOptionRedirectUriTwo

                cl_second_option.setOnClickListener {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(uri)
                    startActivity(intent)
                    this@EventTicketDialog.dismiss()
                }
            }
            //------------------------------------3rd
            if(eventDetailModel.sPurchaseOptionRedirectUriThree!=null){
                val uri = eventDetailModel.sPurchaseOptionRedirectUriThree

                cl_third_option.setOnClickListener {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(uri)
                    startActivity(intent)
                    this@EventTicketDialog.dismiss()
                }
            }
        }
    }

    override fun onDestroy() {
        // Disposes of pending requests so that their callbacks never run against destroyed views.
        // After clear the container can still accept new subscriptions.
        mCompositeDisposable.clear()
        super.onDestroy()
    }

    override fun dismiss() {
        // The base dismissal runs first, then onSave. onCreate's restore path also comes through
        // here.
        super.dismiss()
        if (onSave != null) {
            onSave!!()
        }
    }

}
