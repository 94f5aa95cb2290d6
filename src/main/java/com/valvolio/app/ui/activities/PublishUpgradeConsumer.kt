/*
 * Each accepted value, itself unused, adds another one-second ticker on the main thread to the
 * activity's composite disposable; it steps the local publisher's quality up until the activity's
 * signal relay emits false. Ticks count from 0 at one second, so tick 6 at about seven seconds
 * fires first, then ticks 12, 18 and so on.
 */
package com.valvolio.app.ui.activities

import android.util.Log
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

internal class PublishUpgradeConsumer(private val activity: LiveSessionAudienceActivity) : Consumer<Boolean> {
    override fun accept(isPublishing: Boolean) {
        activity.mCompositeDisposable.add(
                Observable.interval(1000, TimeUnit.MILLISECONDS)
                        .timeInterval()
                        .observeOn(AndroidSchedulers.mainThread())
                        .takeUntil(activity.signalRelay.filter(IsFalseFilterPredicate))
                        .filter(EverySixthTickFilterPredicate)
                        .subscribe {
                            Log.d("signalRelay", "phenixPublisher upgrade resolution")
                            // Needs both a current matrix and a publisher; a null upgrade result
                            // keeps the matrix and resolution as they are.
                            activity.currentQualityMatrix?.let { currentQualityMatrix ->
                                activity.phenixLocalPublisher?.let { phenixPublisher ->
                                    phenixPublisher.upgradeQuality(currentQualityMatrix)?.let {
                                        activity.currentQualityMatrix = it
                                        activity.phenixLocalPublisher?.adjustResolution(activity.currentQualityMatrix)
                                    }

                                }
                            }
                        })
    }
}
