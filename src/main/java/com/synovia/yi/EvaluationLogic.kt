/*
 * Drives a customer-service evaluation through a chain of bottom sheets shown on the given
 * activity. showResolveSelectSheet stores the service info bean, reloads the tag lists and asks
 * whether the problem was resolved. That answer leads to the satisfaction sheet. For an unresolved
 * problem with connect enabled in the config, it first leads to a sheet offering another
 * consultation. The satisfaction sheet writes the rating, free text and checked tags into the
 * shared bean and passes it to the activity when the activity implements ChatInterface. Every
 * later sheet reads the bean set by showResolveSelectSheet, so that method must run first.
 */
package com.synovia.yi

import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.zallerex.android.app.AndroidActivity
import com.zallerex.android.getAppResources
import com.zallerex.view.GridSpacingItemDecoration
import com.synovia.yi.adapter.EvaluationCheckBoxAdaptor
import com.synovia.yiconnect.im.bean.YIEvaluation
import com.synovia.yiconnect.im.bean.YIServiceInfoBean
import io.reactivex.Observable
import zallerex.android.common.services.ServiceLocator

class EvaluationLogic(val activity: AndroidActivity) {

    /**
     * Set only in showResolveSelectSheet. The satisfaction sheet's listeners read and write it, so
     * reaching them before that call throws on the uninitialized lateinit.
     */
    private lateinit var mYiServiceInfoBean: YIServiceInfoBean

    /**
     * Only the resolve sheet is kept here, and it is what isResolveSheetShow reports; the other
     * sheets live in locals and cannot be queried.
     */
    private var resolveSelectSheet: BottomSheetDialog? = null

    private var unSatisfyTags: List<String> = readyDefaultUnSatisfyTags()

    private var satisfyTags: List<String> = readyDefaultSatisfyTags()

    /**
     * Starts from the satisfied defaults, since there is no separate default list for the top
     * rating; readyTags may replace it from the bean.
     */
    private var verySatisfyTags: List<String> = readyDefaultSatisfyTags()

    /**
     * The numeric type is written to serviceEvaluation as an Int, while readyTags matches it as a
     * string, e.g. 32 against an evaluationType of "32". UN_KNOWN maps to no tag list in showTags.
     */
    enum class TagType(val type: Int) {
        UN_KNOWN(-1),
        UN_SATISFY_VALUE(31),
        SATISFY_VALUE(32),
        VERY_SATISFY_VALUE(33)
    }

    /**
     * Built unchecked by wrapTags; isChecked is mutable so the check state can change after
     * creation.
     */
    data class TagBean(val content: String, var isChecked: Boolean = false)

    fun isResolveSheetShow(): Boolean = resolveSelectSheet?.isShowing ?: false

    //问题是否解决
    fun showResolveSelectSheet(mYiServiceInfoBean: YIServiceInfoBean?) {
        // A null bean shows nothing and leaves the previous bean and sheet in place.
        if (mYiServiceInfoBean == null) return
        this.mYiServiceInfoBean = mYiServiceInfoBean
        // Tags are reloaded before any sheet is shown, so each evaluation uses the lists of the
        // current bean rather than leftovers from an earlier one.
        readyTags()
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.evaluation_resolve_select_sheet, null, false)
        // Each call builds a new sheet and overwrites the field.
        resolveSelectSheet = activity.bottomSheet(dialogView)

        val rgResolve = dialogView.findViewById<RadioGroup>(R.id.rg_resolve)!!
        val ivClose = dialogView.findViewById<ImageView>(R.id.iv_close)!!

        //关闭评价
        ivClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                resolveSelectSheet?.dismiss()
            }
        })
        rgResolve.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // Either answer dismisses this sheet first. Resolved goes straight to rating with
                // very satisfied preselected. Unresolved offers a new consultation only when the
                // config enables connecting; otherwise it goes to rating with satisfied
                // preselected.
                when (rgResolve.checkedRadioButtonId) {
                    R.id.rb_resolved -> {
                        resolveSelectSheet?.dismiss()
                        showSatisfySelectSheet(true)
                    }
                    R.id.rb_unresolved -> {
                        resolveSelectSheet?.dismiss()
                        val connect = ServiceLocator.Companion.getInstance().getConfig().isConnectEnabled()
                        if (connect) {
                            showConsultAgainSheet()
                        } else {
                            showSatisfySelectSheet(false)
                        }
                    }
                }
            }
        })
    }

    /**
     * Resets all three lists to the resource defaults, then overrides each with the tagList of the
     * evaluation whose evaluationType matches its code. Evaluations with any other type change
     * nothing, and with two matching entries the later one wins because items are handled in
     * order. The map runs on the subscribing thread since no scheduler is given, and the empty
     * error handler means a failure keeps whatever lists were set so far.
     */
    private fun readyTags() {
        unSatisfyTags = readyDefaultUnSatisfyTags()
        satisfyTags = readyDefaultSatisfyTags()
        verySatisfyTags = readyDefaultSatisfyTags()
        mYiServiceInfoBean.evaluations?.let {
            Observable.fromIterable(it)
                    .map {
                        when (it.evaluationType) {
                            TagType.UN_SATISFY_VALUE.type.toString() -> unSatisfyTags = it.tagList
                            TagType.SATISFY_VALUE.type.toString() -> satisfyTags = it.tagList
                            TagType.VERY_SATISFY_VALUE.type.toString() -> verySatisfyTags = it.tagList
                        }
                    }
                    .subscribe({ }, { })
        }
    }

    /**
     * Each call builds fresh unchecked beans, so switching rating clears any checks made under the
     * previous rating.
     */
    private fun wrapTags(tags: List<String>): List<TagBean> {
        val tagTemp = mutableListOf<TagBean>()
        tags.forEach {
            tagTemp.add(TagBean(it))
        }
        return tagTemp
    }

    //问题未解决再次咨询
    private fun showConsultAgainSheet() {
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.evaluation_consult_again_sheet, null, false)
        val consultAgainSheet = activity.bottomSheet(dialogView)

        val btnCancel = dialogView.findViewById<Button>(R.id.btn_cancel)!!
        val btnConsultAgain = dialogView.findViewById<Button>(R.id.btn_consult_again)!!
        // Looked up on the dialog with a safe call, so a layout without this view simply has no
        // close action.
        consultAgainSheet.findViewById<ImageView>(R.id.iv_close)?.let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    consultAgainSheet.dismiss()
                }
            })
        }
        // Declining another consultation still leads to rating, preselected as satisfied because
        // the problem stayed unresolved.
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                consultAgainSheet.dismiss()
                showSatisfySelectSheet(false)
            }
        })
        // Asks the activity to connect to customer service when it implements ChatInterface, then
        // closes without any rating being reported.
        btnConsultAgain.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                (activity as? ChatInterface)?.connectToCustomerService()
                consultAgainSheet.dismiss()
            }
        })
    }

    // 客服满意度
    private fun showSatisfySelectSheet(resolved: Boolean) {

        val dialogView = LayoutInflater.from(activity).inflate(R.layout.evaluation_satisfy_select_sheet, null, false)
        val rvCheckBox = dialogView.findViewById<RecyclerView>(R.id.rv_check_box)!!
        val btnCommit = dialogView.findViewById<Button>(R.id.btn_commit)!!
        val rgSatisfy = dialogView.findViewById<RadioGroup>(R.id.rg_satisfy)!!
        val rbSatisfied = dialogView.findViewById<RadioButton>(R.id.rb_satisfied)!!
        val rbVerySatisfied = dialogView.findViewById<RadioButton>(R.id.rb_very_satisfied)!!
        val etExtraContent = dialogView.findViewById<EditText>(R.id.et_extra_content)!!
        val ivClose = dialogView.findViewById<ImageView>(R.id.iv_close)!!
        val tvTagContent = dialogView.findViewById<TextView>(R.id.tv_tag_content)!!

        val satisfySelectSheet = activity.bottomSheet(dialogView)
        val adapter = EvaluationCheckBoxAdaptor()
        rvCheckBox.adapter = adapter
        // Three tag columns, with 10 dp spacing converted to pixels for the decoration below.
        val gridLayoutManager = GridLayoutManager(activity, 3)
        rvCheckBox.layoutManager = gridLayoutManager
        // 网格item间距
        rvCheckBox.addItemDecoration(GridSpacingItemDecoration(gridLayoutManager, 3, AppTools.dip2px(activity, 10f), false))

        //评价满意度
        rgSatisfy.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            // Each rating sets the bean's serviceEvaluation code, loads that rating's tags into
            // the grid and shows the matching heading.
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                when (rgSatisfy.checkedRadioButtonId) {
                    R.id.rb_unsatisfied -> {
                        mYiServiceInfoBean.serviceEvaluation = TagType.UN_SATISFY_VALUE.type
                        showTags(adapter, enum = TagType.UN_SATISFY_VALUE)
                        tvTagContent.setText(R.string.zallerex_im_unsatisfy_tag)
                    }
                    R.id.rb_satisfied -> {
                        mYiServiceInfoBean.serviceEvaluation = TagType.SATISFY_VALUE.type
                        showTags(adapter, enum = TagType.SATISFY_VALUE)
                        tvTagContent.setText(R.string.zallerex_im_satisfy_tag)
                    }
                    R.id.rb_very_satisfied -> {
                        mYiServiceInfoBean.serviceEvaluation = TagType.VERY_SATISFY_VALUE.type
                        showTags(adapter, enum = TagType.VERY_SATISFY_VALUE)
                        tvTagContent.setText(R.string.zallerex_im_very_satisfy_tag)
                    }
                }
            }
        })
        //已解决默认非常满意,否则默认满意
        if (resolved) {
            // Checking a button after the listener is attached fires that listener, so
            // serviceEvaluation and the tag grid are already filled when the sheet appears. Doing
            // this before attaching the listener would leave the grid empty and serviceEvaluation
            // unset by this sheet.
            rbVerySatisfied.isChecked = true
        } else {
            rbSatisfied.isChecked = true
        }

        //提交评价
        btnCommit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Copies the text and the adapter's checked tags into the bean, which already
                // holds the rating. It reports the bean through ChatInterface when the activity
                // implements it and closes the sheet either way.
                mYiServiceInfoBean.evaluationContent = etExtraContent.text.toString()
                mYiServiceInfoBean.selectedEvaluationTags = adapter.getCheckedList()
                (activity as? ChatInterface)?.reportEvaluationContent(mYiServiceInfoBean)
                satisfySelectSheet.dismiss()
            }
        })

        //关闭评价框
        ivClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                satisfySelectSheet.dismiss()
            }
        })
    }

    /**
     * UN_KNOWN yields null, which is passed to updateData as is.
     */
    private fun showTags(adaptor: EvaluationCheckBoxAdaptor, enum: TagType) {
        val tags: List<TagBean>? = when (enum) {
            TagType.UN_SATISFY_VALUE -> wrapTags(unSatisfyTags)
            TagType.SATISFY_VALUE -> wrapTags(satisfyTags)
            TagType.VERY_SATISFY_VALUE -> wrapTags(verySatisfyTags)
            else -> null
        }
        adaptor.updateData(tags)
    }

    /**
     * Builds five tags from string resources and returns a new list on each call.
     */
    private fun readyDefaultUnSatisfyTags(): List<String> {
        val tags = mutableListOf<String>()
        tags.add(getAppResources().getString(R.string.zallerex_im_unfamiliar_business)!!)
        tags.add(getAppResources().getString(R.string.zallerex_im_no_patience)!!)
        tags.add(getAppResources().getString(R.string.zallerex_im_poor_understanding)!!)
        tags.add(getAppResources().getString(R.string.zallerex_im_slow_response)!!)
        tags.add(getAppResources().getString(R.string.zallerex_im_not_flexible)!!)
        return tags
    }


    /**
     * Same pattern as the unsatisfied defaults, also five entries; it serves both the satisfied
     * and the very satisfied lists.
     */
    private fun readyDefaultSatisfyTags(): List<String> {
        val tags = mutableListOf<String>()
        tags.add(getAppResources().getString(R.string.zallerex_im_reply_in_time)!!)
        tags.add(getAppResources().getString(R.string.zallerex_im_good_attitude)!!)
        tags.add(getAppResources().getString(R.string.zallerex_im_service_profession)!!)
        tags.add(getAppResources().getString(R.string.zallerex_im_patience)!!)
        tags.add(getAppResources().getString(R.string.zallerex_im_care)!!)
        return tags
    }

}
