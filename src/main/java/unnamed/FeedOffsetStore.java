/*
 * Keeps the feed's top, bottom and member offsets in memory and in the current account's
 * SharedPreferences. Each offset field uses -1 to mean "not loaded yet". Every public read or
 * write first calls validateRefreshId. If the stored refresh id differs from the current user's,
 * that call deletes every stored offset. Writes go through persistOffsets, which stamps the
 * current refresh id next to the values. Getters load lazily from preferences and return 0 when
 * nothing valid is stored.
 */
package unnamed;

import android.content.SharedPreferences;

/**
 * 保存feed流的刷新id和相关偏移变量
 */
public class FeedOffsetStore {

    private long memberOffset = -1L;
    private long topOffset = -1L;
    private long bottomOffset = -1L;

    /**
     * Holder idiom: the JVM creates the instance only when getInstance first touches this class,
     * and class initialisation makes that creation thread-safe.
     */
    static class InstanceHolder {
        private static FeedOffsetStore instance = new FeedOffsetStore();
    }

    public static FeedOffsetStore getInstance() {
        return InstanceHolder.instance;
    }

    private FeedOffsetStore() {

    }

    /**
     * 保存顶部和底部偏移量
     */
    public void saveTopAndBottomOffsets(long top, long bottom) {
        SharedPreferences preferences = AccountManager.getPreferences();
        validateRefreshId(preferences);
        // Negative arguments leave the previous field value in place. For example, top=5 and
        // bottom=-1 updates only topOffset.
        if (bottom >= 0) {
            bottomOffset = bottom;
        }
        if (top >= 0) {
            topOffset = top;
        }

        // A field still at -1 is written back as its stored value (default 0), so a partial save
        // never persists -1.
        persistOffsets();
    }

    public void saveMemberOffset(long memberOffset) {
        SharedPreferences preferences = AccountManager.getPreferences();
        validateRefreshId(preferences);
        // A negative member offset resets the field to 0 in memory only; nothing is persisted in
        // that branch.
        if (memberOffset >= 0) {
            this.memberOffset = memberOffset;
            persistOffsets();
        } else {
            this.memberOffset = 0;
        }
    }

    private void persistOffsets() {
        SharedPreferences preferences = AccountManager.getPreferences();
        preferences.edit()
                .putLong("key_tf_refresh_id", AccountManager.getCurrentUser().getRefreshId())
                .putLong("key_last_top_offset", topOffset == -1
                        ? preferences.getLong("key_last_top_offset", 0) : topOffset)
                .putLong("key_last_bottom_offset", bottomOffset == -1
                        ? preferences.getLong("key_last_bottom_offset", 0) : bottomOffset)
                .putLong("key_last_member_offset", memberOffset == -1
                        ? preferences.getLong("key_last_member_offset", 0) : memberOffset)
                .apply();
    }

    public long getBottomOffset() {
        SharedPreferences preferences = AccountManager.getPreferences();
        // On a refresh-id mismatch the stored keys are already gone, so the cached value is forced
        // to 0 instead of being returned stale.
        if (!validateRefreshId(preferences)) {
            bottomOffset = 0;
        }
        // Lazy load on first use; a stored -1 is also normalised to 0, so callers only ever see
        // values of 0 or more.
        if (bottomOffset == -1) {
            bottomOffset = preferences.getLong("key_last_bottom_offset", 0);
            if (bottomOffset == -1) {
                bottomOffset = 0;
            }
        }
        return bottomOffset;
    }

    public long getTopOffset() {
        SharedPreferences preferences = AccountManager.getPreferences();
        if (!validateRefreshId(preferences)) {
            topOffset = 0;
        }
        if (topOffset == -1) {
            topOffset = preferences.getLong("key_last_top_offset", 0);
            if (topOffset == -1) {
                topOffset = 0;
            }
        }
        return topOffset;
    }

    // 刷新id不一致时清除已保存的偏移量
    private boolean validateRefreshId(SharedPreferences sp) {
        // A missing key reads as 0, so the check passes only if the current user's refresh id is
        // also 0.
        long refreshId = sp.getLong("key_tf_refresh_id", 0);
        if (refreshId != AccountManager.getCurrentUser().getRefreshId()) {
            // Removals go through apply(), which updates the in-memory preferences at once, so
            // later reads in the same call already see the keys as absent.
            sp.edit()
                    .remove("key_tf_refresh_id")
                    .remove("key_last_top_offset")
                    .remove("key_last_bottom_offset")
                    .remove("key_last_member_offset")
                    .apply();
            return false;
        }
        return true;
    }

    public long getMemberOffset() {
        SharedPreferences preferences = AccountManager.getPreferences();
        if (!validateRefreshId(preferences)) {
            memberOffset = 0;
        }
        if (memberOffset == -1) {
            memberOffset = preferences.getLong("key_last_member_offset", 0);
            if (memberOffset == -1) {
                memberOffset = 0;
            }
        }
        return memberOffset;
    }

}
