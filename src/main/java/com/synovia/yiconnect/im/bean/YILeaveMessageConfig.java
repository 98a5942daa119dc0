package com.synovia.yiconnect.im.bean;

/**
 * The type Yi leave message config.
 */
public class YILeaveMessageConfig {

    private int id;
    private String name;
    /**
     * isUse and required are int flags rather than booleans.
     */
    private int isUse;
    private int required;
    private String editType;
    /**
     * maxLength is 0 unless it is set.
     */
    private int maxLength;
    private String content;
    private String placeholder;
    private String showType;

    /**
     * Gets content.
     *
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * Gets edit type.
     *
     * @return the edit type
     */
    public String getEditType() {
        return editType;
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * Gets is use.
     *
     * @return the is use
     */
    public int getIsUse() {
        return isUse;
    }

    /**
     * Gets max length.
     *
     * @return the max length
     */
    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets placeholder.
     *
     * @return the placeholder
     */
    public String getPlaceholder() {
        return placeholder;
    }

    /**
     * Gets required.
     *
     * @return the required
     */
    public int getRequired() {
        return required;
    }

    /**
     * Gets show type.
     *
     * @return the show type
     */
    public String getShowType() {
        return showType;
    }

    /**
     * Sets content.
     *
     * @param content the content
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Sets edit type.
     *
     * @param editType the edit type
     */
    public void setEditType(String editType) {
        this.editType = editType;
    }

    /**
     * Sets id.
     *
     * @param id the id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Sets is use.
     *
     * @param isUse the is use
     */
    public void setIsUse(int isUse) {
        this.isUse = isUse;
    }

    /**
     * Sets max length.
     *
     * @param maxLength the max length
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Sets name.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets placeholder.
     *
     * @param placeholder the placeholder
     */
    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * Sets required.
     *
     * @param required the required
     */
    public void setRequired(int required) {
        this.required = required;
    }

    /**
     * Sets show type.
     *
     * @param showType the show type
     */
    public void setShowType(String showType) {
        this.showType = showType;
    }
}
