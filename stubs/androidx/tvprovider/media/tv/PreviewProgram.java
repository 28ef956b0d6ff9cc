/*
 * Stand-in for androidx.tvprovider's PreviewProgram (the registry here serves no
 * androidx.tvprovider): a program of a home screen channel, built and turned into the TV
 * provider's columns.
 */
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.net.Uri;

public final class PreviewProgram {
    private final ContentValues values;

    private PreviewProgram(ContentValues values) {
        this.values = values;
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder setChannelId(long channelId) {
            values.put(TvContractCompat.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            return this;
        }

        public Builder setType(int type) {
            values.put(TvContractCompat.PreviewPrograms.COLUMN_TYPE, type);
            return this;
        }

        public Builder setTitle(String title) {
            values.put(TvContractCompat.PreviewPrograms.COLUMN_TITLE, title);
            return this;
        }

        public Builder setDescription(String description) {
            values.put(TvContractCompat.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description);
            return this;
        }

        public Builder setPosterArtUri(Uri uri) {
            values.put(TvContractCompat.PreviewPrograms.COLUMN_POSTER_ART_URI, uri == null ? null : uri.toString());
            return this;
        }

        public Builder setIntentUri(Uri uri) {
            values.put(TvContractCompat.PreviewPrograms.COLUMN_INTENT_URI, uri == null ? null : uri.toString());
            return this;
        }

        public PreviewProgram build() {
            return new PreviewProgram(new ContentValues(values));
        }
    }
}
