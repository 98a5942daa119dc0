/*
 * An accessor-only bean that mixes agent identity (name, id, avatar), session state (a status
 * code, its text and a stage flag) and rating data (the evaluations list, a score, free text and
 * chosen tags).
 */
package com.synovia.yiconnect.im.bean;
import java.util.List;

/**
 * The agent a session is with, the session's status, and the user's rating of it.
 */
public class YIServiceInfoBean {
    private String serviceName;
    private String sessionID;
    private String serviceID;
    private String serviceAvatar;
    /**
     * If parsed by JsonCodec, a missing status stays 0, so 0 cannot be told apart from an absent
     * value.
     */
    private int status;
    private String statusDescription;
    /**
     * JsonCodec takes the element class from this type argument, so each object in the array is
     * read into a YIEvaluation; a missing or null array leaves the field null, not empty.
     */
    private List<YIEvaluation> evaluations;
    /**
     * An unset score reads as 0.
     */
    private int serviceEvaluation;
    private String evaluationContent;
    /**
     * Through JsonCodec, a number in the array becomes its text, so 3 becomes "3".
     */
    private List<String> selectedEvaluationTags;
    /**
     * JsonCodec reads this as true only for a JSON true or the text "true".
     */
    private boolean sessionStage;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public String getServiceAvatar() {
        return serviceAvatar;
    }

    public void setServiceAvatar(String serviceAvatar) {
        this.serviceAvatar = serviceAvatar;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public List<YIEvaluation> getEvaluations() {
        return evaluations;
    }

    public void setEvaluations(List<YIEvaluation> evaluations) {
        this.evaluations = evaluations;
    }

    public int getServiceEvaluation() {
        return serviceEvaluation;
    }

    public void setServiceEvaluation(int serviceEvaluation) {
        this.serviceEvaluation = serviceEvaluation;
    }

    public String getEvaluationContent() {
        return evaluationContent;
    }

    public void setEvaluationContent(String evaluationContent) {
        this.evaluationContent = evaluationContent;
    }

    public List<String> getSelectedEvaluationTags() {
        return selectedEvaluationTags;
    }

    public void setSelectedEvaluationTags(List<String> selectedEvaluationTags) {
        this.selectedEvaluationTags = selectedEvaluationTags;
    }

    public boolean isSessionStage() {
        return sessionStage;
    }

    public void setSessionStage(boolean sessionStage) {
        this.sessionStage = sessionStage;
    }
}
