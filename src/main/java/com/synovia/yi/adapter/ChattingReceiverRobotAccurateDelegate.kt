/*
 * Renders the bot's accurate-answer row: the first answer's text, a list of related questions the
 * user can click, and the "solved / unsolved" feedback area. A message is matched on answer rate,
 * type and queue priority. During binding, the HTML answer is turned into text with emoji, and the
 * JSON list of related questions is decoded with Gson into RelateQuestion objects. The message
 * type then chooses which feedback views are shown. Clicks on the feedback buttons go to the
 * adapter's shared listener.
 */
package com.synovia.yi.adapter

import android.content.Context
import android.text.Html
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.synovia.yi.AppTools
import com.synovia.yi.FaceConversionUtil
import com.synovia.yi.R
import com.synovia.yi.adapter.listview.ViewHolder
import com.synovia.yi.adapter.listview.base.ItemViewDelegate
import com.synovia.yiconnect.im.bean.YINewsBean

class ChattingReceiverRobotAccurateDelegate(
    private val context: Context,
    private val adapter: ChatMessageAdapter,
    private val onItemClickListener: ChatMessageAdapter.OnItemClickListener
) : ItemViewDelegate<YINewsBean> {
    var gson: Gson = Gson()
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_chat_robot_accurate
    }

    override fun isForViewType(bean: YINewsBean?, i: Int): Boolean {
        // Answer rate 200 marks an accurate answer. Plain words and both evaluation states share
        // this layout, and a nonzero queue priority keeps the message away from the human-service
        // row.
        return (bean != null && bean.identity == "yibot" && bean.yiImTextMessage.answerRate == 200
                && (bean.messageType== "word"||bean.messageType=="zallerex_robot_evaluation"||bean.messageType=="zallerex_robot_evaluation_ok")  && bean.yiImTextMessage.queuePriority != 0)
    }

    override fun convert(holder: ViewHolder?, bean: YINewsBean?, i: Int) {
        holder?.setImageResource(R.id.iv_userhead, R.drawable.artificial2)
        val layout_receivedContent = holder?.getView<LinearLayout>(R.id.layout_receivedContent)
        val llRelateQuestion = holder?.getView<LinearLayout>(R.id.ll_relate_question)
        val tvRelateQuestion = holder?.getView<TextView>(R.id.tv_relate_question)
        val tv_solved = holder?.getView<View>(R.id.tv_solved)
        val tv_unsolved = holder?.getView<View>(R.id.tv_unsolved)
        val llFeedbackTouser = holder?.getView<View>(R.id.ll_feedback_from_user)
        val tv_feedback_touser = holder?.getView<View>(R.id.tv_feedback_to_user)
        val message = holder?.getView<TextView>(R.id.tv_chatcontent)
        // Only the first wordlist entry is shown. Its HTML is parsed to plain text, and the emoji
        // converter then builds the spannable.
        val spannableString = FaceConversionUtil.getInstace().getExpressionString(context, Html.fromHtml(bean?.yiImTextMessage?.wordlist?.get(0)?.answer).toString())
        message?.setText(spannableString)
        //处理推荐
        val questions: List<RelateQuestion>? = gson.fromJson(bean?.yiImTextMessage?.wordlist?.get(0)?.relate, object : TypeToken<List<RelateQuestion>>() {}.type)
        val relateStrings = ArrayList<String>()
        if (questions != null && questions.size > 0) {
            for (question in questions) {
                // Entries without a question text are skipped, and a question mark is appended to
                // the rest; for example, entries qt "Reset password" and qt null give ["Reset
                // password?"].
                if(question.qt!=null)
                relateStrings.add(question.qt+"?")
            }
        }
        // Visibility is set in both branches because the row's views may still hold the state left
        // by an earlier message.
        if (relateStrings.size > 0) {
            llRelateQuestion?.visibility = View.VISIBLE
            AppTools.clickableText(context, tvRelateQuestion, relateStrings)
        } else {
            llRelateQuestion?.visibility = View.GONE
        }

        // "_ok" means feedback was already given, so only the thank-you view shows. Plain
        // "evaluation" shows the buttons, and any other type hides both.
        if (bean?.messageType.equals("zallerex_robot_evaluation_ok")) {
            llFeedbackTouser?.visibility = View.GONE
            tv_feedback_touser?.visibility = View.VISIBLE
        } else if (bean?.messageType.equals("zallerex_robot_evaluation")) {
            llFeedbackTouser?.visibility = View.VISIBLE
            tv_feedback_touser?.visibility = View.GONE
            tv_solved?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The clicked view and the content layout go to the listener, so it can tell
                    // solved from unsolved and act on this row.
                    onItemClickListener.onClick(tv_solved, i, bean, layout_receivedContent)
                }
            })
            tv_unsolved?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onItemClickListener.onClick(tv_unsolved, i, bean, layout_receivedContent)
                }
            })
        } else {
            llFeedbackTouser?.visibility = View.GONE
            tv_feedback_touser?.visibility = View.GONE
        }
    }

    /**
     * Holds one decoded related question; only qt is read here.
     */
    class RelateQuestion {
        val qt:String?=null
        val id:String?=null


    }
}
