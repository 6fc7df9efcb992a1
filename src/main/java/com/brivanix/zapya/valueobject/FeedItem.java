/*
 * Holds one feed entry and derives what a list shows for it. getDisplayName prefers the
 * AvatarResolver value for the feed type, then the attached CustomMessage's non-empty name, then
 * title; getCount and isSpecial combine count with state, feedType and the attached message.
 * equals and hashCode look only at feedType, so items with the same feedType are equal whatever
 * their other fields hold. Parceling writes only feedType, title, target, timestamp, state, count
 * and enabled; CREATOR is a FeedItemCreator.
 */
package com.brivanix.zapya.valueobject;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brivanix.library.xmpp.intent.XmppIntents;
import com.brivanix.zapya.friend.official.AvatarResolver;
import com.brivanix.zapya.message.custom.CustomMessage;

public class FeedItem implements Parcelable {

    public int type;

    public int state;

    public int count;

    public int enabled;

    public boolean pinned;

    public String feedType;

    public String target;

    public String title;

    public String summary;

    public String icon;

    public long timestamp;

    public CustomMessage info;

    public FeedItem() {
        this.feedType = null;
        this.target = null;
        this.title = null;
        this.summary = null;
        this.icon = null;
        this.timestamp = 0;
        this.state = 0;
        this.count = 0;
        this.enabled = 0;
        this.pinned = false;
        this.info = null;
    }

    public final String getFeedType() {
        return feedType;
    }

    public final String getDisplayName() {
        if (AvatarResolver.hasAvatar(feedType)) {
            return AvatarResolver.getAvatar(feedType);
        } else if (info != null && !TextUtils.isEmpty(info.getDisplayName())) {
            return info.getDisplayName();
        } else {
            return title;
        }
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final int getCount() {
        // When state is 100 and the attached message has type 1, the reported count is 0 whatever
        // count holds; otherwise the stored count is returned unchanged.
        if (state == 100 && info != null
                && info.getType() == 1) {
            return 0;
        }
        return count;
    }

    public final boolean isEnabled() {
        return (1 == enabled);
    }

    public final boolean isSpecial() {
        boolean flag = false;

        // A count of zero or less rules out special status for every feed type. Past that check,
        // feedType "1002" is special outright, while "1003" also needs state 100 and an attached
        // message whose payload is active.
        if (count <= 0) {
            return flag;
        } else if ("1002".equals(feedType)) {
            return true;
        } else if ("1003".equals(feedType) && state == 100 && info != null && info.getPayload().active && count > 0) {
            return true;
        }
        return flag;
    }

    public final boolean isVerified() {
        return (info != null) ? info.isVerified() : false;
    }

    public final Intent buildIntent(Context ctx) {
        // Feed types XmppIntents does not support yield null, so callers must check the result
        // before starting it.
        if (!XmppIntents.isSupported(feedType)) {
            return null;
        }
        return XmppIntents.build(ctx, feedType, target);
    }

    @Override
    public boolean equals(Object obj) {
        boolean flag = true;
        if (this == obj) {
            return flag;
        } else if (obj == null) {
            flag = false;
            return flag;
        }

        if (!(obj instanceof FeedItem)) {
            flag = false;
            return flag;
        }

        FeedItem otherFI = (FeedItem) obj;
        // A null feedType equals only another null feedType, which agrees with hashCode mapping
        // null to 0.
        if (feedType == null) {
            if (otherFI.feedType != null) {
                flag = false;
            }
        } else if (!feedType.equals(otherFI.feedType)) {
            flag = false;
        }
        return flag;
    }

    @Override
    public int hashCode() {
        return (feedType == null) ? 0 : feedType.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the order the reading side must follow; adding or
        // reordering fields changes the parcel layout on both ends.
        dest.writeString(feedType);
        dest.writeString(title);
        dest.writeString(target);
        dest.writeLong(timestamp);
        dest.writeInt(state);
        dest.writeInt(count);
        dest.writeInt(enabled);
    }

    public static final Parcelable.Creator<FeedItem> CREATOR = (new FeedItemCreator());
}
