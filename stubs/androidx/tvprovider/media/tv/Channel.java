/*
 * Stand-in for androidx.tvprovider's Channel (the registry here serves no androidx.tvprovider):
 * a TV provider channel row, with the members the app uses.
 */
package androidx.tvprovider.media.tv;

import android.database.Cursor;

public final class Channel {
    private final boolean browsable;

    private Channel(boolean browsable) {
        this.browsable = browsable;
    }

    /** Reads the channel at the cursor's current row. */
    public static Channel fromCursor(Cursor cursor) {
        int column = cursor.getColumnIndex(TvContractCompat.Channels.COLUMN_BROWSABLE);
        return new Channel(column >= 0 && cursor.getInt(column) == 1);
    }

    /** Whether the home screen shows this channel. */
    public boolean isBrowsable() {
        return browsable;
    }
}
