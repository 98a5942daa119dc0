/*
 * Message base class: keeps a message id and forwards id changes and upload progress to one
 * listener each, called synchronously on the caller's thread.
 */
package com.synovia.yiconnect.im.message;

/**
 * 消息基类
 */
public class YIImMessage {

	//消息id，变更时通知 onMessageIdChangeListener
	private String messageId;

	public String getMessageId() {
		return messageId;
	}

	/**
	 * Percent is not stored; it is passed on with the current messageId, and nothing happens when
	 * no listener is set.
	 */
	public void setMediaUpProgress(double percent) {
		if (mOnMediaUpProgressListener != null) {
			mOnMediaUpProgressListener.progress(messageId,percent);
		}
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
		// Fires after the assignment and even when the id is unchanged, so the listener already
		// sees the new getMessageId().
		if (mOnMessageIdChangeListener != null) {
			mOnMessageIdChangeListener.onChange(messageId);
		}
	}

	public void setOnMediaUpProgressListener(onMediaUpProgressListener onMediaUpProgressListener) {
		mOnMediaUpProgressListener = onMediaUpProgressListener;
	}

	public YIImMessage setOnMessageIdChangeListener(onMessageIdChangeListener onMessageIdChangeListener) {
		mOnMessageIdChangeListener = onMessageIdChangeListener;
		return this;
	}

	private onMediaUpProgressListener mOnMediaUpProgressListener;
	private onMessageIdChangeListener mOnMessageIdChangeListener;

	public interface onMessageIdChangeListener{
		void onChange(String messageId);
	}
	public interface onMediaUpProgressListener{

		void progress(String messageId ,double percent);
	}
}
