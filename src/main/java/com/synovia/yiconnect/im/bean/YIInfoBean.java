/*
 * A bean of four Strings with accessors only; Java serialization writes all of them, since none is
 * transient.
 */
package com.synovia.yiconnect.im.bean;

import java.io.Serializable;

/**
 * One answer of the robot: the matched question, its answer, the document id it came from
 * and the related questions (JSON text).
 * Stored inside text messages, so it stays serializable.
 */
public class YIInfoBean implements Serializable {
    /**
     * Bytes stored earlier stay readable only while this value is unchanged; after a change,
     * CommonUtil.deserialize catches the class mismatch and returns null.
     */
    private static final long serialVersionUID = 8L;
    private String id;
    private String question;
    private String answer;
    /**
     * If filled by JsonCodec, a JSON array here arrives as its compact text and must be parsed
     * again before use.
     */
    private String relate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getRelate() {
        return relate;
    }

    public void setRelate(String relate) {
        this.relate = relate;
    }
}
