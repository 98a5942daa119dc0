/*
 * Holds process-wide home-screen state: a subject for nearby-unlock events and a preference-backed
 * guide-shown flag.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.android.appPreferences
import com.zallerex.rxjava.PreferenceDefaultSubject
import io.reactivex.subjects.PublishSubject
import org.snailya.kotlinparsergenerator.d

/**
 * A PublishSubject replays nothing, so subscribers only see pairs emitted after they subscribe.
 */
val nearbyUnlockSubject = PublishSubject.create<Pair<String, Boolean>>()
val nearbyUnlockGuideShown = PreferenceDefaultSubject(appPreferences(), "is_show_nearby_unlock_guide", false, d.c())
