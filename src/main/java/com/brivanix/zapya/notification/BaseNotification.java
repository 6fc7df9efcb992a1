/*
 * Base for a chat message that is turned into a notification. The constructor parses the message
 * content into info and records the app's version code. isValid runs the subclass parse and
 * returns valid. The default show either stops or calls notifyUser, which wraps getIntent in a
 * StartupActivity intent, builds through NotificationHelper.create and applies the light, sound
 * and vibrate bits of getNotifyFlags. Subclasses supply title, text, id and intent, and may
 * replace show entirely.
 */
package com.brivanix.zapya.notification;

import android.content.Context;
import android.content.Intent;

import com.brivanix.library.common.util.AppVersionInfo;
import com.brivanix.library.object.ChatMessage;
import com.brivanix.library.object.DmMsg;
import com.brivanix.zapya.activity.StartupActivity;
import com.brivanix.zapya.message.MessageDispatcher;

import org.jivesoftware.smack.util.StringUtils;

abstract public class BaseNotification {
    protected Context context;
    protected DmMsg msg;
    protected ChatMessage info;
    protected int sdkVersion;
    public boolean valid = true;
    /**
     * Null until parseSender runs; the default show passes it to
     * MessageDispatcher.isSessionAllowed.
     */
    public String sender;
    /**
     * Bit values, so they can be combined. Only an exact FLAG_SILENT counts as silent: FLAG_SILENT
     * | FLAG_SOUND (3) still posts, with sound and no lights.
     */
    public final static int FLAG_SILENT = 1;
    public final static int FLAG_SOUND = 2;
    public final static int FLAG_LIGHTS = 4;
    public final static int FLAG_VIBRATE = 8;

    public BaseNotification(Context context, DmMsg msg) {
        this.context = context;
        this.msg = msg;
        this.info = ChatMessage.parse(msg.content);
        sdkVersion = AppVersionInfo.getVersionCode(context);
    }

    /**
     * A bound of 0 means unbounded. With version 45, min 30 and max 0 passes, while min 30 and max
     * 40 fails.
     */
    public boolean isVersionSupported() {
        return (info.minVersion == 0 || sdkVersion >= info.minVersion)
                && (info.maxVersion == 0 || sdkVersion <= info.maxVersion);
    }

    abstract public void apply();

    abstract public void parse();

    public boolean isValid() {
        parse();
        return this.valid;
    }

    public void parseSender() {
        String senderId = msg.from;
        // For an address such as user1@host/res, parseName keeps the part before the @, giving
        // user1; a value without @ is kept whole.
        if (msg.from.lastIndexOf("@") != -1) {
            StringUtils.parseResource(msg.from);
            senderId = StringUtils.parseName(msg.from);
        }

        sender = senderId;
    }

    public void notifyUser() {
        Intent startupIntent = new Intent(context, StartupActivity.class);
        startupIntent.putExtra("extra_intent", getIntent());
        startupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startupIntent.putExtra("extra_target", "notification");
        NotificationHelper.NotifyBuilder builder = NotificationHelper.create(context, getTitle(),
                getText(), startupIntent, getId());
        // Uses the message's own timestamp, not the current time.
        builder.setWhen(info.timestamp);
        builder.setNumber(0);

        builder.setTicker(getTicker());

        final int flags = getNotifyFlags();
        // Checked after the builder is made, so a silent notification is built but never posted.
        if (flags == FLAG_SILENT)
            return;
        builder.applyLight((flags & FLAG_LIGHTS) != 0);
        builder.applySound((flags & FLAG_SOUND) != 0);
        builder.applyVibrate((flags & FLAG_VIBRATE) != 0);

        NotificationHelper.getInstance().show(builder);
    }

    /**
     * The default 0 is not FLAG_SILENT, so the notification is posted with no light, sound or
     * vibration.
     */
    public int getNotifyFlags() {
        return 0;
    }

    public void show() {

        if (MessageDispatcher
                .isSessionAllowed(sender) || (getNotifyFlags() == FLAG_SILENT)) {
            return;
        } else {
            notifyUser();
        }

    }

    public CharSequence getSubtext() {
        return null;
    }

    public abstract String getTitle();

    public abstract String getText();

    public abstract int getId();

    public abstract Intent getIntent();

    public CharSequence getTicker() {
        return null;
    }

}
