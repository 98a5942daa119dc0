/*
 * Accumulates one page's CPU readings as a running average and maximum, and writes them as two
 * metrics tagged with the page name; only code in this package can create and feed it.
 */
package com.meituan.metrics.sampler.cpu;

import com.meituan.metrics.sampler.BaseSampler;
import com.meituan.metrics.util.MetricUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PageCpuSampler表示页面的cpu采样结果
 */
public class PageCpuSampler extends BaseSampler {

    private final String pageName;

    //记录cpu使用的平均值
    private double avg;

    //记录cpu使用的最大值
    private double max;

    //记录采样的次数
    private int count;

    PageCpuSampler(String pageName) {
        this.pageName = pageName;
    }

    //添加并更新采样数据
    void addSample(double usage) {
        // Running mean without storing samples: readings 10, 20, 30 give 10, then (10*1+20)/2=15,
        // then (15*2+30)/3=20.
        avg = (avg * count + usage) / (count + 1);
        // max starts at 0, as does avg, so a page with no samples reports 0 for both values.
        if (max < usage) {
            max = usage;
        }
        ++count;
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public double getMetricValue() {
        return avg;
    }

    @Override
    public void fillJson(JSONObject jsonObject) throws JSONException {
        //构造metric格式上报
        JSONArray jsonArray = new JSONArray();

        JSONObject tags = new JSONObject();

        tags.put("pageName", pageName);

        // "#.##" keeps at most two decimals and drops trailing zeros, so 15.0 is sent as "15".
        jsonArray.put(MetricUtils.buildMetric("mobile.cpu.avg", decimalFormat.format(avg), tags, extra));

        jsonArray.put(MetricUtils.buildMetric("mobile.cpu.max", decimalFormat.format(max), tags, extra));
        //将构造的metric格式上报
        jsonObject.put("metrics", jsonArray);
    }

    @Override
    public String getMetricName() {
        return "mobile.cpu.avg";
    }
}
