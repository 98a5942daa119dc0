/*
 * Holds a file message's URL, name and type as mutable strings on top of YIImMessage; all three
 * are null until set.
 */
package com.synovia.yiconnect.im.message;
import java.io.Serializable;

/**
 * A file the agent sent: its address, name and type. Stored serialized with the message.
 */
public class YIImFileMessage extends YIImMessage implements Serializable {
    /**
     * Changing this makes messages serialized under the old value fail to load, since Java
     * serialization compares it on reading.
     */
    private static final long serialVersionUID = 4L;
    private String fileUrl;
    private String fileName;
    private String fileType;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
