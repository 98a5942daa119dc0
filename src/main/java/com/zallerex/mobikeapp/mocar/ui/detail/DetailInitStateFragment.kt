/*
 * Holds the initial detail state. While the fragment is started, it keeps the activity-scoped
 * MocarDetailViewModel running and a blocking progress dialog shown. It stops both when the
 * fragment stops.
 */
package com.zallerex.mobikeapp.mocar.ui.detail

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.zallerex.mobikeapp.mocar.ui.detail.base.DetailBaseFragment
import com.zallerex.mobikeapp.mocar.viewModel.MocarDetailViewModel

class DetailInitStateFragment : DetailBaseFragment() {
    private lateinit var viewModel: MocarDetailViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity so this state shares one view model with the other detail
        // fragments.
        this.viewModel = ViewModelProviders.of(activity!!).get(MocarDetailViewModel::class.java)
    }

    override fun onStart() {
        super.onStart()
        viewModel.start()
        detailActivity?.blockingProgressDialog()
    }

    override fun onStop() {
        super.onStop()
        viewModel.stop()
        detailActivity?.dismissProgressDialog()
    }
}
