/*
 * Text message: stores word, answerRate, answerType, isGreeting, queuePriority, searchId, a
 * YIInfoBean list, YIClarifyBean options and yiBotSessionRound, each with a plain getter and
 * setter and no validation.
 */
package com.synovia.yiconnect.im.message;

import com.synovia.yiconnect.im.bean.YIClarifyBean;
import com.synovia.yiconnect.im.bean.YIInfoBean;

import java.io.Serializable;
import java.util.List;

/**
 * 文本消息实体类
 */
public class YIImTextMessage extends YIImMessage implements Serializable {

	/**
	 * Only these fields are serialized because the parent is not Serializable, and wordlist and
	 * relatedOptions must hold serializable objects at that time.
	 */
	private static final long serialVersionUID = 2L;

	private int answerRate;


	private String answerType;
	/**
	 * Stored as an int, not a boolean, so values other than 0 and 1 are accepted.
	 */
	private int isGreeting;
	/**
	 * Starts at -1 while every other int here starts at 0, so an unset priority reads as -1.
	 */
	private int queuePriority = -1;
	private String recommendPre;
	private YIClarifyBean relatedOptions;
	private String searchId;
	private String word;
	private List<YIInfoBean> wordlist;
	private int yiBotSessionRound;


	public int getAnswerRate() {
		return answerRate;
	}

	public String getAnswerType() {
		return answerType;
	}

	public int getIsGreeting() {
		return isGreeting;
	}

	public int getQueuePriority() {
		return queuePriority;
	}

	public String getRecommendPre() {
		return recommendPre;
	}

	public YIClarifyBean getRelatedOptions() {
		return relatedOptions;
	}

	public String getSearchId() {
		return searchId;
	}

	public String getWord() {
		return word;
	}

	public List<YIInfoBean> getWordlist() {
		return wordlist;
	}

	public int getYiBotSessionRound() {
		return yiBotSessionRound;
	}

	public void setAnswerRate(int answerRate) {
		this.answerRate = answerRate;
	}

	public void setAnswerType(String answerType) {
		this.answerType = answerType;
	}

	public void setIsGreeting(int isGreeting) {
		this.isGreeting = isGreeting;
	}

	public void setQueuePriority(int queuePriority) {
		this.queuePriority = queuePriority;
	}

	public void setRecommendPre(String recommendPre) {
		this.recommendPre = recommendPre;
	}

	public void setRelatedOptions(YIClarifyBean relatedOptions) {
		this.relatedOptions = relatedOptions;
	}

	public void setSearchId(String searchId) {
		this.searchId = searchId;
	}

	public void setWord(String word) {
		this.word = word;
	}

	/**
	 * Keeps the caller's list reference without copying, so later edits to that list change this
	 * message.
	 */
	public void setWordlist(List<YIInfoBean> wordlist) {
		this.wordlist = wordlist;
	}

	public void setYiBotSessionRound(int yiBotSessionRound) {
		this.yiBotSessionRound = yiBotSessionRound;
	}
}
