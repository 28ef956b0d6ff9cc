/*
 * Stand-in for androidx.tvprovider's TvContractCompat (the registry here serves no
 * androidx.tvprovider): the TV provider's URIs and columns that the app uses, as the platform's
 * TvContract defines them.
 */
package androidx.tvprovider.media.tv;

import android.content.ContentUris;
import android.net.Uri;

public final class TvContractCompat {
    public static final String AUTHORITY = "android.media.tv";
    public static final String EXTRA_CHANNEL_ID = "android.media.tv.extra.CHANNEL_ID";

    private TvContractCompat() {
    }

    public static Uri buildChannelUri(long channelId) {
        return ContentUris.withAppendedId(Channels.CONTENT_URI, channelId);
    }

    public static Uri buildPreviewProgramsUriForChannel(long channelId) {
        return PreviewPrograms.CONTENT_URI.buildUpon()
                .appendQueryParameter("channel", String.valueOf(channelId)).build();
    }

    public static final class Channels {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/channel");
        public static final String COLUMN_BROWSABLE = "browsable";
        public static final String COLUMN_DISPLAY_NAME = "display_name";
        public static final String COLUMN_TYPE = "type";
        public static final String TYPE_PREVIEW = "TYPE_PREVIEW";

        private Channels() {
        }
    }

    public static final class PreviewPrograms {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/preview_program");
        public static final String COLUMN_CHANNEL_ID = "channel_id";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_SHORT_DESCRIPTION = "short_description";
        public static final String COLUMN_POSTER_ART_URI = "poster_art_uri";
        public static final String COLUMN_INTENT_URI = "intent_uri";
        public static final int TYPE_CLIP = 4;

        private PreviewPrograms() {
        }
    }
}
