/*
 * Runs a timed network check on a local publish. Construction creates a
 * PhenixPublisherNetworkMonitor with this object as its callback and starts publishing with the
 * "prefer-h264" and "sd" options. Once publishing starts, onStartedPublish turns data quality
 * events into true or false signals in signalRelay. From the first true signal, a ticker reports
 * onPassed, while a separate timer reports onFailed. stopEverything is the only place those
 * subscriptions are disposed.
 */
package com.valvolio.app.helper.phenix

import com.brameren.common.RequestStatus
import com.brameren.express.ExpressPublisher
import com.brameren.pcast.DataQualityReason
import com.brameren.pcast.DataQualityStatus
import com.valvolio.app.models.QualityModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

class PhenixNetworkCheck(core: PhenixCore, phenixNetworkListener: PhenixNetworkListener)
    : PhenixPublisherNetworkMonitor.PhenixPublisherInterface {
    /**
     * Starts at false, so the pass path stays idle until a quality event maps to true.
     */
    val signalRelay = BehaviorSubject.createDefault(false)!!
    var publisher: PhenixPublisherNetworkMonitor? = null
    private var phenixNetworkListener: PhenixNetworkListener? = null

    private var networkCheckDisposable: CompositeDisposable? = null

    init {
        publisher = PhenixPublisherNetworkMonitor(core, this,
                arrayOf("prefer-h264", "sd"))
        this.phenixNetworkListener = phenixNetworkListener
        publisher?.phenixLocalNetworkpublish()
        networkCheckDisposable = CompositeDisposable()
    }

    override fun onStartedPublish(requestStatus: RequestStatus?, publisher: ExpressPublisher?) {
        // The callback is registered only when this observable is subscribed below. Each event
        // goes into the stream and also straight to the listener.
        val publisherEventObservable: Observable<QualityModel> = Observable.create() { emitter ->
            publisher?.setDataQualityChangedCallback(object : ExpressPublisher.DataQualityChangedCallback {
                override fun onEvent(publisher: ExpressPublisher?, dataQualityStatus: DataQualityStatus, dataQualityReason: DataQualityReason) {
                    val qualityModel = QualityModel(dataQualityStatus, dataQualityReason)
                    emitter.onNext(qualityModel)
                    phenixNetworkListener?.onLocalQualityChangedListener(dataQualityStatus, dataQualityReason)
                }
            })
        }

        networkCheckDisposable?.add(
                publisherEventObservable.map {
                    // A signal counts as good only when the status is ALL and the reason is NONE.
                    it.dataQualityStatus == DataQualityStatus.ALL && it.dataQualityReason == DataQualityReason.NONE
                }.observeOn(AndroidSchedulers.mainThread()).subscribe { signalRelay.onNext(it) })
        // On the first true signal, a ticker emits 0 at once and then one value per second. Value
        // 4 arrives at about four seconds, so take(1) fires onPassed and disposes every ticker. A
        // later false does not cancel this.
        networkCheckDisposable?.add(signalRelay.filter { it }
                .flatMap { Observable.interval(0, 1000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()) }
                .filter { it > 3 }
                .take(1)
                .subscribe { phenixNetworkListener?.onPassed()
                })

        // Fails the network check once more than nine one-second ticks have passed
        networkCheckDisposable?.add(
                Observable.interval(1000L, TimeUnit.MILLISECONDS)
                        .timeInterval().observeOn(AndroidSchedulers.mainThread())
                        .filter { it.value() > 9}
                        .take(1)
                        .subscribe {
                            // interval emits 0 after one second, so value 10 first gets through at
                            // about eleven seconds, whether or not onPassed has fired.
                            phenixNetworkListener?.onFailed()
                        })
    }

    interface PhenixNetworkListener {
        fun onFailed()
        fun onLocalQualityChangedListener(status: DataQualityStatus, reason: DataQualityReason)
        fun onPassed()
    }

    fun stopEverything() {
        // Cancels all three subscriptions, including the failure timer.
        networkCheckDisposable?.dispose()
        publisher?.stopLocalRender()
        publisher = null
        phenixNetworkListener = null
    }
}
