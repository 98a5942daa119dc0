/*
 * Holds the content of one message: a lead-in text, the agent name, queue priority, type, word,
 * url, info, card status, session round, answer type, greeting flag, search id and recommended
 * questions. Three fields are initialised explicitly: queuePriority to -1, isGreeting to 0 and
 * search_id to an empty string. The other strings start null and the other ints start at 0.
 * Accessors copy values straight through without checks.
 */
package com.synovia.yiconnect.im.bean;

/**
 * 消息内容
 */
public class YIContentBean {
    private String recommendPre;//引导语
    private String name;//接待客服名字
    /**
     * Starts at -1, so a bean whose priority was never set reports -1 rather than 0.
     * setQueuePriority accepts any int.
     */
    private int queuePriority = -1;//排队优先级
    private String type;
    private String word;
    private String url;
    private String info;
    private int status;//卡片状态
    private int session_round;//轮次
    private String answer_type;//问题类型
    private int isGreeting = 0;//是否为招呼语,默认为0
    /**
     * Starts non-null, so getSearch_id returns a string before any setter call. setSearch_id(null)
     * can still make it null.
     */
    private String search_id = "";//搜索id,默认为空
    /**
     * Stored as one String, not a list; any splitting into separate questions is left to the
     * reader.
     */
    private String clarify;//推荐问题


    /**
     * getAnswer_type, getSearch_id and getSession_round keep the underscore from their field
     * names, so rename a field and its accessors together.
     */
    public String getAnswer_type() {
        return answer_type;
    }

    public String getClarify() {
        return clarify;
    }

    public String getInfo() {
        return info;
    }

    public int getIsGreeting() {
        return isGreeting;
    }

    public String getName() {
        return name;
    }

    public int getQueuePriority() {
        return queuePriority;
    }

    public String getRecommendPre() {
        return recommendPre;
    }

    public String getSearch_id() {
        return search_id;
    }

    public int getSession_round() {
        return session_round;
    }

    public int getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getWord() {
        return word;
    }

    public void setAnswer_type(String answer_type) {
        this.answer_type = answer_type;
    }

    public void setClarify(String clarify) {
        this.clarify = clarify;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setIsGreeting(int isGreeting) {
        this.isGreeting = isGreeting;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQueuePriority(int queuePriority) {
        this.queuePriority = queuePriority;
    }

    public void setRecommendPre(String recommendPre) {
        this.recommendPre = recommendPre;
    }

    public void setSearch_id(String search_id) {
        this.search_id = search_id;
    }

    public void setSession_round(int session_round) {
        this.session_round = session_round;
    }

    /**
     * Any int is stored. A bean that never had its status set reports 0.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
