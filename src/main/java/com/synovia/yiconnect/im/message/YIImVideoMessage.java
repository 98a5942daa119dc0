/*
 * Video message: holds the video payload as Object, its server file name, type, size and download
 * URL as strings, and a first-frame thumbnail whose type T the caller chooses.
 */
package com.synovia.yiconnect.im.message;

import java.io.Serializable;

/**
 *  视频消息实体类
 */
public class YIImVideoMessage<T> extends YIImMessage implements Serializable {

	/**
	 * The non-Serializable parent's id and listeners are not written, and videoData and the
	 * thumbnail must be serializable for serialization to succeed.
	 */
	private static final long serialVersionUID = 5L;
	
	/**
	 * 视频二进制数据
	 */
	private Object videoData;
	/**
	 * 视频对应服务器中的文件名
	 */
	private String videoName;
	/**
	 * 视频类型
	 */
	private String videoType;
	/**
	 * 视频大小
	 */
	private String videoSize;

	/**
	 * 视频第一帧图片（缩略图）
	 */
	private T videoFirstFrameImage;
	/**
	 * 视频下载路径
	 */
	private String videoUrl;

	public Object getVideoData() {
		return videoData;
	}


	public T getVideoFirstFrameImage() {
		return videoFirstFrameImage;
	}

	public String getVideoName() {
		return videoName;
	}

	public String getVideoSize() {
		return videoSize;
	}

	public String getVideoType() {
		return videoType;
	}



	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoData(Object videoData) {
		this.videoData = videoData;
	}


	public void setVideoFirstFrameImage(T videoFirstFrameImage) {
		this.videoFirstFrameImage = videoFirstFrameImage;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	/**
	 * Size is text; nothing checks that it is numeric.
	 */
	public void setVideoSize(String videoSize) {
		this.videoSize = videoSize;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
}
