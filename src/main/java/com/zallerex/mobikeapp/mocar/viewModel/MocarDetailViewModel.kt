/*
 * Holds state for a car detail screen. It polls the order state on a background thread and wraps
 * car control API calls so that each one records its subscription. start() launches the polling
 * thread and first stops any earlier one; stop() signals that thread and waits for it to end;
 * onCleared stops polling and disposes every tracked subscription. Most wrappers raise loadCount
 * on subscribe and lower it when they finish. They do this through LiveData.setValue, so they must
 * be subscribed to and finish on the main thread.
 */
package com.zallerex.mobikeapp.mocar.viewModel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.zallerex.mobikeapp.mocar.api.MocarApi
import com.zallerex.mobikeapp.mocar.data.MocarCarInfo
import com.zallerex.mobikeapp.mocar.data.MocarEndOrderData
import com.zallerex.mobikeapp.mocar.data.MocarParkingLocation
import com.zallerex.mobikeapp.mocar.model.OrderStateModel
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import timber.log.Timber

class MocarDetailViewModel : ViewModel() {
    val loadCount = MutableLiveData<Int>()
    val parkingLocation = MutableLiveData<MocarParkingLocation>()
    val parkingLocations = MutableLiveData<List<MocarParkingLocation>>()
    val lockable = MutableLiveData<Boolean>()

    private val disposables = CompositeDisposable()
    @Volatile
    private var pulling = false
    private var pullThread: Thread? = null

    /**
     * seconds is the pause after each successful refresh; a refresh that throws skips the pause
     * and is retried at once.
     */
    fun start(seconds: Long = 5) {
        if (pullThread != null) {
            stop()
        }
        pulling = true
        // refreshes the order state every few seconds until stop() is called
        pullThread = thread(name = "order-status-pull") {
            Timber.d("pullThread started")
            while (pulling) {
                try {
                    OrderStateModel.initStateCurrent().blockingAwait()
                    TimeUnit.SECONDS.sleep(seconds)
                } catch (e: Exception) {
                    Timber.d(e)
                }
            }
            Timber.d("pullThread exit")
        }
    }

    fun stop() {
        pulling = false
        pullThread?.interrupt()
        // Blocks the caller until the loop ends, which can include waiting for an in-flight
        // blockingAwait to return.
        pullThread?.join()
        pullThread = null
    }

    override fun onCleared() {
        stop()
        disposables.dispose()
        disposables.clear()
    }

    private fun startLoad() {
        // A null value counts as zero, so the first startLoad sets 1.
        loadCount.value = (loadCount.value ?: 0) + 1
    }

    private fun stopLoad() {
        loadCount.value = (loadCount.value ?: 0) - 1
    }

    fun unlock(): Completable = MocarApi.unlock()
            .doOnSubscribe { disposables.add(it);startLoad() }
            .doFinally { stopLoad() }

    fun doubleFlash(): Completable = MocarApi.doubleFlash()
            .doOnSubscribe { disposables.add(it);startLoad() }
            .doFinally { stopLoad() }

    fun ringBell(): Completable = MocarApi.ringBell()
            .doOnSubscribe { disposables.add(it);startLoad() }
            .doFinally { stopLoad() }

    fun lock(): Completable = MocarApi.lock()
            .doOnSubscribe { disposables.add(it);startLoad() }
            .doFinally { stopLoad() }

    fun checkLockable(): Single<MocarCarInfo> = MocarApi.isLockable()
            .doOnSubscribe { disposables.add(it);startLoad() }
            .doFinally { stopLoad() }

    /**
     * Unlike the other calls, lockAndEnd and createOrder leave loadCount unchanged.
     */
    fun lockAndEnd(): Single<MocarEndOrderData> = MocarApi.lockAndEndOrder()
            .doOnSubscribe { disposables.add(it) }

    fun createOrder(): Completable = MocarApi.createOrder()
            .doOnSubscribe { disposables.add(it) }

    fun cancelBooking(): Single<Int> = MocarApi.getTodayCancelCount()
            .doOnSubscribe { disposables.add(it);startLoad() }
            .doFinally { stopLoad() }
}
