/*
 * Serializable record of one download: identity and title, source link, save location and file
 * name, size, progress and speed, state and error codes, local and server checksums, notes and a
 * caller tag. DownloadCallback methods receive it, and DownloaderBean holds the one its downloader
 * is working on. Equality and hashing use only savePath and saveFileName, so two beans that name
 * the same target file are equal whatever their id or link differs in. A queue's contains or
 * remove will therefore match any bean aimed at the same file.
 */
package com.lanlaria.download;

import java.io.File;
import java.io.Serializable;

/**
 *  类描述：下载数据格式
 */
public class DownBean implements Serializable {


    private String id = null;
    private String appId = null;
    private String title = null;
    private String packageName = null;
    private String link = null;
    private String fullLink = null;
    private String savePath = null;
    private String postfix = null;
    private String saveFileName = null;

    /**
     * Both are long here, while DownloadCallback.onProgress receives size and progress as int.
     */
    private long size = 0;
    private long progress = 0;
    private int downloadSpeed = 0;
    private int downState = 0;
    /**
     * File is itself serializable, so this field does not stop the bean from being serialized.
     */
    private File saveFile = null;
    private int notDownDataTimes=1;

    private int goldenEggsState = 0;
    private int errorType = 0;
    private String localMd5 = null;
    private String serverMd5 = null;
    private String remark = null;
    private String note = null;
    /**
     * Any caller object, printed by toString but kept out of equals and hashCode; serializing the
     * bean throws NotSerializableException if the tag is not serializable.
     */
    private Object tag = null;



    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setLink(String fullLink) {
        this.link = fullLink;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }

    public void setSaveFileName(String saveFileName) {
        this.saveFileName = saveFileName;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public void setLocalMd5(String localMd5) {
        this.localMd5 = localMd5;
    }

    public void setServerMd5(String serverMd5) {
        this.serverMd5 = serverMd5;
    }

    public String getTitle() {
        return title;
    }

    public Object getTag() {
        return tag;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFullLink() {
        return link;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getPostfix() {
        return postfix;
    }

    public int getDownState() {
        return downState;
    }

    public void setDownState(int downState) {
        this.downState = downState;
    }

    public String getSaveFileName() {
        return saveFileName;
    }

    public void setDownloadSpeed(int downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public File getSaveFile() {
        return saveFile;
    }

    public void setSaveFile(File saveFile) {
        this.saveFile = saveFile;
    }

    public int getGoldenEggsState() {
        return goldenEggsState;
    }

    public int getErrorType() {
        return errorType;
    }



    /**
     * Uses the same two fields as equals, so equal beans always hash alike; for example, with both
     * fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((saveFileName == null) ? 0 : saveFileName.hashCode());

        result = prime * result + ((savePath == null) ? 0 : savePath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so an instance of a subclass never equals a plain
        // DownBean.
        if (getClass() != obj.getClass())
            return false;
        DownBean other = (DownBean) obj;
        // For each of the two fields, null matches only null and otherwise String.equals decides.
        if (saveFileName == null) {
            if (other.saveFileName != null)
                return false;
        } else if (!saveFileName.equals(other.saveFileName))
            return false;
        if (savePath == null) {
            if (other.savePath != null)
                return false;
        } else if (!savePath.equals(other.savePath))
            return false;
        return true;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
	public String toString() {
		// Prints every field except remark and note.
		return "DownBean [id=" + id + ", appid=" + appId + ", title="
				+ title + ", packageName=" + packageName + ", link=" + link
				+ ", full_link=" + fullLink + ", savePath=" + savePath
				+ ", postfix=" + postfix + ", saveFileName=" + saveFileName
				+ ", size=" + size + ", progress=" + progress
				+ ", downloadSpeed=" + downloadSpeed + ", downState="
				+ downState + ", saveFile=" + saveFile + ", notDownDataTimes="
				+ notDownDataTimes + ", goldenEggsState=" + goldenEggsState + ", errorType="
				+ errorType + ", localMd5=" + localMd5 + ", serverMd5=" + serverMd5 +", tag=" + tag + "]";
	}
}
