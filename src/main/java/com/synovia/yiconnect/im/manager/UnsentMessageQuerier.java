/*
 * Scans the message database at a fixed rate for unsent messages and hands each one that is old
 * enough to the subclass as a rebuilt typed message. startQuerying schedules queryTask every
 * SdkConstants.timeoutMillis on one thread shared by all instances. The task cancels its own
 * schedule when the unsent list is empty. Subclasses implement onUnsentMessage, which runs on that
 * scheduler thread.
 */
package com.synovia.yiconnect.im.manager;

import com.synovia.yiconnect.im.bean.YINewsBean;
import com.synovia.yiconnect.im.common.CommonUtil;
import com.synovia.yiconnect.im.common.SdkConstants;
import com.synovia.yiconnect.im.common.YILogger;
import com.synovia.yiconnect.im.message.YIImImageMessage;
import com.synovia.yiconnect.im.message.YIImLocationMessage;
import com.synovia.yiconnect.im.message.YIImMessage;
import com.synovia.yiconnect.im.message.YIImTextMessage;
import com.synovia.yiconnect.im.message.YIImVideoMessage;

import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

abstract class UnsentMessageQuerier {
	private static final ScheduledThreadPoolExecutor scheduler=new ScheduledThreadPoolExecutor(1);
	private Future future;

	public UnsentMessageQuerier() {
	}

	/**
	 * Cancels any earlier schedule first, so repeated calls keep one running task; the first run
	 * comes after one full interval.
	 */
	synchronized void startQuerying() {
		stopQuerying();
		future = scheduler.scheduleAtFixedRate(queryTask, SdkConstants.timeoutMillis, SdkConstants.timeoutMillis, TimeUnit.MILLISECONDS);
		YILogger.errorUnless("==========startQueryUnSendbeat========", SdkConstants.logEnabled);
	}

	synchronized void stopQuerying() {
		if (future != null) {
			future.cancel(true);
			YILogger.errorUnless("==========stopQueryUnSendbeat========", SdkConstants.logEnabled);
		}
	}

	/**
	 * True before the first start and after any cancel; stopQuerying leaves future set, so the
	 * cancelled check covers that case.
	 */
	synchronized boolean isStopped() {
		return future == null || future.isCancelled();
	}

	private Runnable queryTask = new Runnable() {
		@Override
		public void run() {
			ArrayList<YINewsBean> unSendSuccessMessage = MessageDatabase.getUnsentMessages();
			String currentTimestamp = CommonUtil.getCurrentTimestamp();
			YILogger.errorUnless("===UnSendSuccessMessage===" + unSendSuccessMessage.toString(), SdkConstants.logEnabled);
			// An empty list stops the schedule, and only a later startQuerying resumes it.
			if (unSendSuccessMessage.size() != 0) {
				for (YINewsBean yiNewsBean : unSendSuccessMessage) {
					YILogger.errorUnless("==========start queryUnSendSuccessMessage========" + currentTimestamp, SdkConstants.logEnabled);
					// Age is the difference of the two timestamps parsed as longs, compared
					// directly with SdkConstants.timeoutMillis; a message dated 1000 checked at
					// 61000 has age 60000 and passes only if that is at least timeoutMillis. A
					// non-numeric date throws NumberFormatException, and an exception from a
					// fixed-rate task stops its later runs.
					long messageIntervalTimeSeconds = Long.parseLong(currentTimestamp) - Long.parseLong(yiNewsBean.getMessageDate());
					if (messageIntervalTimeSeconds >= SdkConstants.timeoutMillis) {
						YIImMessage yiImMessage;
						// Each case copies that type's payload fields and the messageId from the
						// stored bean into a new message; other types are skipped by continue.
						switch (yiNewsBean.getMessageType()) {
							case "word":
								//文本消息
								yiImMessage = new YIImTextMessage();
								((YIImTextMessage) yiImMessage).setWord(yiNewsBean.getYIImTextMessage().getWord());
								((YIImTextMessage) yiImMessage).setMessageId(yiNewsBean.getMessageId());
								break;
							case "image":
								//图像消息
								yiImMessage = new YIImImageMessage();
								((YIImImageMessage) yiImMessage).setImageUrl(yiNewsBean.getYIImImageMessage().getImageUrl());
								((YIImImageMessage) yiImMessage).setImageName(yiNewsBean.getYIImImageMessage().getImageName());
								((YIImImageMessage) yiImMessage).setImageType(yiNewsBean.getYIImImageMessage().getImageType());
								((YIImImageMessage) yiImMessage).setImageData(yiNewsBean.getYIImImageMessage().getImageData());
								((YIImImageMessage) yiImMessage).setMessageId(yiNewsBean.getMessageId());
								break;
							case "video":
								yiImMessage = new YIImVideoMessage();
								((YIImVideoMessage) yiImMessage).setVideoData(yiNewsBean.getYIImVideoMessage().getVideoData());
								((YIImVideoMessage) yiImMessage).setVideoName(yiNewsBean.getYIImVideoMessage().getVideoName());
								((YIImVideoMessage) yiImMessage).setVideoSize(yiNewsBean.getYIImVideoMessage().getVideoSize());
								((YIImVideoMessage) yiImMessage).setVideoType(yiNewsBean.getYIImVideoMessage().getVideoType());
								((YIImVideoMessage) yiImMessage).setVideoUrl(yiNewsBean.getYIImVideoMessage().getVideoUrl());
								((YIImVideoMessage) yiImMessage).setMessageId(yiNewsBean.getMessageId());
								break;
                            case "location":
                                yiImMessage = new YIImLocationMessage();
                                ((YIImLocationMessage)yiImMessage).setLatitude(yiNewsBean.getYIImLocationMessage().getLatitude());
                                ((YIImLocationMessage)yiImMessage).setLongitude(yiNewsBean.getYIImLocationMessage().getLongitude());
                                ((YIImLocationMessage)yiImMessage).setMapType(yiNewsBean.getYIImLocationMessage().getMapType());
                                ((YIImLocationMessage)yiImMessage).setMessageId(yiNewsBean.getMessageId());
                                break;


                            default:
                                continue;
						}
						// Called once per qualifying message on each pass, so a message still
						// unsent on the next pass is reported again.
						onUnsentMessage(yiImMessage);
					}
				}
			} else
				stopQuerying();
		}
	};

	public abstract void onUnsentMessage(YIImMessage message);
}
