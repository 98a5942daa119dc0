/*
 * An EditText that keeps its content in MM/YY shape and parses it back. A text watcher removes
 * every slash and reinserts one after the second character on each edit. getMonth, getYear and
 * getDateFormatValidCode then read fixed character positions of that text. formattedText holds the
 * last text the watcher wrote, so the watcher can recognise its own setText.
 */
package com.zallerex.mobikeapp.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.zallerex.view.ClearableEditText;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 月/年（MM/YY）日期输入控件
 */
public class DateEditText extends ClearableEditText{

    private StringBuilder formattedText;
    public DateEditText(Context context,AttributeSet attributeSet){
        super(context,attributeSet);
        formattedText = new StringBuilder();
        initClearDrawable();
    }

    public DateEditText(Context context,AttributeSet attributeSet,int iStyleAttr){
        super(context,attributeSet,iStyleAttr);
        formattedText = new StringBuilder();
        initClearDrawable();
    }

    public DateEditText(Context context){
        this(context,null);
        formattedText = new StringBuilder();
        initClearDrawable();
    }

    private void initClearDrawable(){
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String original = getText().toString();
                // Example: typing "122" differs from formattedText, so it becomes "12/2" and is
                // set back with the cursor at the end. The nested afterTextChanged then sees equal
                // text and stops.
                if(!formattedText.toString().equals(original)){
                    formattedText.delete(0, formattedText.length());
                    original = original.replace("/","");
                    formattedText.append(original);
                    if(formattedText.length()>2){
                        formattedText.insert(2,"/");
                    }
                    setText(formattedText);
                    setSelection(formattedText.length());
                }
            }
        });
    }

    /**
     * Returns the digits without the slash: "12/25" becomes "1225".
     */
    public String getRealText(){
        return getText().toString().replace("/","").trim();
    }

    public int getMonth(){
        if(getDateFormatValidCode()==0){
            // The month is read only when the format code is 0; any other state returns 0.
            return Integer.parseInt(getText().toString().substring(0,2));
        } else {
            return 0;
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    public int getYear(){
        int year;
        Date date = new Date();
        int currentYear;//当前年

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy");
            String temp = format.format(date);
            currentYear = Integer.parseInt(temp);
            // The century comes from the first two characters of the current year and the two year
            // digits from positions 3 and 4. Text shorter than 5 characters makes substring throw,
            // and the catch returns 0.
            String yearText = (temp.substring(0,2) + getText().toString().substring(3,5));
            year = Integer.parseInt(yearText);
        } catch (Exception e){
            return 0;
        }

        if(year < currentYear){
            // A resulting year earlier than the current year is moved one century forward.
            year = (year + 100);
        }

        return year;
    }

    public int getDateFormatValidCode(){

        if(TextUtils.isEmpty(this.getText())){
            return 1; //内容为空
        } else if(getText().length()!= 5){
            return 2; //内容长度不为5
        }

        try {
            // Only the month part is parsed. Non-digit month characters such as "ab/25" throw and
            // are reported as 3.
            int month = Integer.parseInt(getText().toString().substring(0,2));
            if(month<=0 || month>12){
                return 3; //月份无效
            }
        } catch (Exception e){
            e.printStackTrace();
            return 3; //月份无效
        }
        return 0; //此日期即为有效日期

    }
}
