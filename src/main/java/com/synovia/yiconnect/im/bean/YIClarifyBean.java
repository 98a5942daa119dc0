/*
 * Serializable holder of four strings, DATA, question, answer and relate, with plain accessors and
 * no validation.
 */
package com.synovia.yiconnect.im.bean;

import java.io.Serializable;

public class YIClarifyBean implements Serializable {
    /**
     * Fixed serial version id, so serialized instances still load after compatible edits. Changing
     * this value makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 7L;
    /**
     * The upper-case field name is matched by getDATA and setDATA. Renaming it also changes the
     * serialized field name.
     */
    private String DATA;
    private String question;
    private String answer;
    private String relate;

    public String getAnswer() {
        return answer;
    }

    public String getDATA() {
        return DATA;
    }

    public String getQuestion() {
        return question;
    }

    public String getRelate() {
        return relate;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setDATA(String DATA) {
        this.DATA = DATA;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setRelate(String relate) {
        this.relate = relate;
    }
}
