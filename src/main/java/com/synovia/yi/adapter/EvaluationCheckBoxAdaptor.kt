/*
 * Shows evaluation tags as checkboxes in a RecyclerView and tracks which ones the user ticks. Each
 * tag keeps its own checked flag. A separate list collects the content of the ticked tags, which
 * getCheckedList returns. Each checkbox finds its tag by the position stored in its view tag, so
 * binding must set that position before it changes the checked state.
 */
package com.synovia.yi.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton

import com.synovia.yi.EvaluationLogic
import com.synovia.yi.R

class EvaluationCheckBoxAdaptor : RecyclerView.Adapter<EvaluationCheckBoxAdaptor.MyViewHolder>() {
    private var list: MutableList<EvaluationLogic.TagBean> = ArrayList()
    /**
     * Contents of ticked tags, kept in the order they were ticked.
     */
    private val checkList: MutableList<String> = ArrayList()


    override fun onCreateViewHolder(parent: ViewGroup, i: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.check_box_item, parent, false)
        val myViewHolder = MyViewHolder(view)
        // There is one listener per holder, and it reads the bound position from the view tag
        // instead of capturing one.
        myViewHolder.checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                val tagBean = list[(buttonView.tag as Int)]
                // Binding fires the listener with a value that is already stored; returning here
                // keeps the contents from being added twice.
                if (tagBean.isChecked == isChecked) {
                    return
                }
                tagBean.isChecked = isChecked
                if (isChecked) {
                    checkList.add(tagBean.content)
                } else {
                    checkList.remove(tagBean.content)
                }
            }
        })
        return myViewHolder
    }

    override fun onBindViewHolder(holder: MyViewHolder, i: Int) {
        // The tag is set first, so a listener fired by restoring the checked state sees this item.
        holder.checkBox.tag = i
        holder.checkBox.isChecked = list[i].isChecked
        holder.checkBox.setText(list[i].content)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun updateData(list: List<EvaluationLogic.TagBean>?) {
        // A null or empty list is ignored, and the current tags and selections stay.
        if (list == null || list.isEmpty()) {
            return
        }
        checkList.clear()
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun getCheckedList(): List<String> {
        // The live list is returned, so later checks and unchecks show up in it.
        return checkList
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var checkBox: CheckBox = itemView.findViewById(R.id.check_box)!!

    }
}
