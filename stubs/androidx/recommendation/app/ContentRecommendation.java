/*
 * Stand-in for androidx.recommendation's ContentRecommendation (the registry here serves no
 * androidx.recommendation): a recommendation built with the members the app uses and turned
 * into the notification that the home screen's recommendation row shows.
 */
package androidx.recommendation.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

public final class ContentRecommendation {
    public static final int INTENT_TYPE_ACTIVITY = 1;
    public static final String CHANNEL_ID = "recommendations";

    private final Builder builder;

    private ContentRecommendation(Builder builder) {
        this.builder = builder;
    }

    /** The notification that carries the recommendation. */
    public Notification getNotificationObject(Context context) {
        // The library's builder sets no channel; this one posts to CHANNEL_ID.
        Notification.Builder notification = new Notification.Builder(context, CHANNEL_ID)
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setContentTitle(builder.title)
                .setContentText(builder.text)
                .setSmallIcon(builder.badgeIcon)
                .setLargeIcon(builder.contentImage)
                .setLocalOnly(true)
                .setOngoing(true)
                .setSortKey(builder.idTag);
        if (builder.contentIntent != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            notification.setContentIntent(PendingIntent.getActivity(context, builder.requestCode,
                    builder.contentIntent, flags, builder.options));
        }
        return notification.build();
    }

    public static final class Builder {
        private String idTag;
        private String title;
        private String text;
        private Bitmap contentImage;
        private int badgeIcon;
        private Intent contentIntent;
        private int requestCode;
        private Bundle options;

        /**
         * Null is kept here; the library throws IllegalArgumentException for a null id tag, title,
         * content image or intent.
         */
        public Builder setIdTag(String idTag) {
            this.idTag = idTag;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setContentImage(Bitmap image) {
            this.contentImage = image;
            return this;
        }

        public Builder setBadgeIcon(int iconResourceId) {
            this.badgeIcon = iconResourceId;
            return this;
        }

        /** Only activities are opened, as with INTENT_TYPE_ACTIVITY. */
        public Builder setContentIntentData(int intentType, Intent intent, int requestCode, Bundle options) {
            // intentType goes unchecked here; the library throws IllegalArgumentException for a
            // type it does not define.
            this.contentIntent = intent;
            this.requestCode = requestCode;
            this.options = options;
            return this;
        }

        public ContentRecommendation build() {
            return new ContentRecommendation(this);
        }
    }
}
