/*
 * Describes one evaluation option: a name, a type string and a tag list kept in its raw string
 * form. getTagList turns that raw string into a list of tags each time it is called.
 */
package com.synovia.yiconnect.im.bean;

import java.util.Arrays;
import java.util.List;

/**
 * 项目评价
 */
public class YIEvaluation {
    private String evaluationName;
    private String evaluationType;
    private String tagList;

    public String getEvaluationName() {
        return evaluationName;
    }

    public String getEvaluationType() {
        return evaluationType;
    }

    /**
     * Example: the stored text ["a","b"] becomes [a,b] after quote removal, then a,b after
     * dropping the first and last characters, then splits into a and b. The raw string must be
     * set, and it must still be at least two characters long after quote removal; otherwise
     * replace or substring throws. Arrays.asList returns a fixed-size list, so callers cannot add
     * or remove tags.
     */
    public List<String> getTagList() {
        // strips quotes and the surrounding brackets, then splits on commas
        return Arrays.asList(tagList.replace("\"", "").substring(1, tagList.replace("\"", "").length() - 1).split(","));
    }

    public void setEvaluationName(String evaluationName) {
        this.evaluationName = evaluationName;
    }

    public void setEvaluationType(String evaluationType) {
        this.evaluationType = evaluationType;
    }

    public void setTagList(String tagList) {
        this.tagList = tagList;
    }
}
