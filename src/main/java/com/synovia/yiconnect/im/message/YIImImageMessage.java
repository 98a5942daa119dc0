/*
 * Holds an image message's data and metadata in plain fields with paired getters and setters and
 * no checks. Size, type, URL and both dimensions are strings, and imageData is typed Object.
 */
package com.synovia.yiconnect.im.message;

import java.io.Serializable;

/**
 *  图片消息实体类
 */
public class YIImImageMessage extends YIImMessage implements Serializable {

	/**
	 * The parent class is not Serializable, so its messageId and listeners are not written, and a
	 * non-serializable imageData makes serialization throw.
	 */
	private static final long serialVersionUID = 3L;


	/**
	 * 图片二进制数据
	 */
	private Object imageData;
	/**
	 * 图片对应服务器文件名
	 */
	private String imageName;
	/**
	 * Kept as text, so no numeric range is enforced.
	 */
	private String imageSize;
	private String imageType;
	private String imageUrl;
	private String imageHigh;

	private String imageWidth;



	public Object getImageData() {
		return imageData;
	}

	public String getImageHigh() {
		return imageHigh;
	}

	public String getImageName() {
		return imageName;
	}
	
	public String getImageSize() {
		return imageSize;
	}

	public String getImageType() {
		return imageType;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getImageWidth() {
		return imageWidth;
	}

	public void setImageData(Object imageData) {
		this.imageData = imageData;
	}

	public void setImageHigh(String imageHigh) {
		this.imageHigh = imageHigh;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setImageSize(String imageSize) {
		this.imageSize = imageSize;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImageWidth(String imageWidth) {
		this.imageWidth = imageWidth;
	}
}
