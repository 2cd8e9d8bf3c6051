/*
 * Sends share-related analytics events through Analytics.logEvent, always passing the application
 * context from AppContext. EventShare maps each share channel to the string sent as the event
 * value. logClickButtonEvent sends the share-button value under the "click_button" event, while
 * logShareEvent sends the chosen channel's value under the "share" event.
 */
package com.solmero.android.share;

import com.solmero.android.common.AppContext;

import unnamed.Analytics;

/**
 * 分享事件统计
 */
public class ShareEventUtil {

    public enum EventShare {
        /**
         * 分享按钮
         */
        SHARE("share"),
        /**
         * 分享给微信好友
         */
        SHARE_TO_WEIXIN("share_to_weixin"),
        /**
         * 分享到微信朋友圈
         */
        SHARE_TO_WEIXIN_FRIENDS("share_to_weixin_friends"),
        /**
         * 分享到微博
         */
        SHARE_TO_WEIBO("share_to_weibo"),
        /**
         * 复制链接
         */
        SHARE_COPY_LINK("share_copy_link"),
        /**
         * 分享给QQ好友
         */
        SHARE_TO_QQ("share_to_qq"),
        /**
         * 分享到QQ空间
         */
        SHARE_TO_QQZONE("share_to_qqzone"),
        /**
         * 分享给短信好友
         */
        SHARE_SMS("share_sms"),
        /**
         * 分享二维码
         */
        SHARE_QRCODE("share_qrcode");

        /**
         * The string sent as the event value, set once by the constructor.
         */
        private String eventName;

        EventShare(String eventName) {
            this.eventName = eventName;
        }

        public String getEventName() {
            return eventName;
        }
    }

    /**
     * 记录分享按钮点击事件
     */
    public static void logClickButtonEvent() {
        Analytics.logEvent(AppContext.getContext(), "click_button", EventShare.SHARE.getEventName());
    }

    /**
     * 记录分享类型点击事件
     */
    public static void logShareEvent(EventShare eventShare) {
        // A null eventShare throws NullPointerException here, before anything is logged.
        Analytics.logEvent(AppContext.getContext(), "share", eventShare.getEventName());
    }
}
