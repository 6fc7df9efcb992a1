/*
 * Helpers around the message provider: they build and parse session keys of the form
 * session$U_user$T_type, build session URIs, and run provider calls through the global Context's
 * ContentResolver. updateUploadMessage reads one message, rewrites its file body from an upload
 * task and writes it back through the provider; deleteGroup and deleteMessage remove a group
 * conversation or one of the user's own messages.
 */
package com.brivanix.library.message;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.upload.UploadMessage;

import java.util.Locale;

public class MessageUtil {

    /**
     * Example: session g1, user u9, type 3 give g1$U_u9$T_3; parseSessionKey splits at the first
     * $U_ and then the first following $T_ to undo it.
     */
    private static final String KEY_FORMATAR = "%s$U_%s$T_%d";
    private static final String USER_START = "$U_";
    private static final String TYPE_START = "$T_";

    public static String getUniqueKeyForSession(SessionKey key) {
        // A key with an empty session or user, or type 0, becomes the empty string rather than a
        // partial key.
        if (key.isIllegal()) {
            return "";
        }
        return String.format(Locale.getDefault(), KEY_FORMATAR, key.session, key.user, key.type);
    }

    public static SessionKey parseSessionKey(String key) {
        String tempKey = new String(key);

        int userIndex = tempKey.indexOf(USER_START);
        String session = null;
        String user = null;
        int type = 0;
        // Input without $U_ or $T_ makes substring throw; the exception is swallowed and the
        // fields set so far are kept, so abc yields null session and user with type 0, which
        // isIllegal reports.
        try {
            session = tempKey.substring(0, userIndex);
            tempKey = tempKey.substring(userIndex + USER_START.length());
            int typeIndex = tempKey.indexOf(TYPE_START);
            user = tempKey.substring(0, typeIndex);
            type = Integer.parseInt(tempKey.substring(typeIndex + TYPE_START.length()));
        } catch (Exception e) {
        }

        return new SessionKey(session, user, type);
    }

    /**
     * Concatenates the decimal code of each UTF-16 char with no separator, so Ab becomes 6598.
     */
    public static String stringToAscii(String value) {
        StringBuilder sbu = new StringBuilder();
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            sbu.append((int) chars[i]);
        }
        return sbu.toString();
    }

    public static Uri getSessionUri(String sessionKey) {
        // The key is appended as an already-encoded segment, giving message/session/<key>, which
        // the provider matches as a session URI.
        return MessageProvider.SESSION_URI.buildUpon().appendEncodedPath(sessionKey).build();
    }

    public static void updateUploadMessage(UploadMessage task){
        DebugLog.debug("upload message", "update upload progress");
        ContentResolver cr = GlobalState.getContext().getContentResolver();
        Uri messageUri = ContentUris.withAppendedId(MessageProvider.CONTENT_URI, task.messageId);
        Cursor cursor = cr.query(messageUri, null, null, null, null);
        try {
            // A missing or empty cursor skips the update; the message's extra must be a FileBody
            // or the cast throws, and the catch below prints it.
            if (cursor != null && cursor.getCount() != 0 && cursor.moveToNext()) {
                DmMessage data = new DmMessage(cursor);
                DebugLog.debug("upload message", "update upload id " + data.id);
                FileBody fileBody = (FileBody) data.getExtra();
                // Progress is a fraction scaled to a whole percent and truncated, so 0.427 becomes
                // 42.
                fileBody.uploadProgress = (int) (task.progress * 100.0);
                fileBody.uploadStatus = task.status;
                DebugLog.debug("file url", task.fileDownloadAddr);
                if (!TextUtils.isEmpty(task.fileDownloadAddr)) {// upload fileurl
                    fileBody.fileUrl = task.fileDownloadAddr;
                }
                if (!TextUtils.isEmpty(task.thumbDownloadAddr)) {
                    fileBody.fileThumb = task.thumbDownloadAddr;
                }
                // The edited FileBody is serialised back into the body and the whole row is
                // written through message/<id>.
                data.body = fileBody.toJson();
                cr.update(messageUri, data.toContentValues(), null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // delete group
    public static void deleteGroup(String groupId) {
        // The key is built for the current user in group-chat mode and deleted through
        // conversations/<key>, which the provider handles as a single-conversation delete.
        String key = MessageUtil.getUniqueKeyForSession(new SessionKey(groupId, AccountManager.getUserId(), SessionKey.SESSION_MODE_GROUP_CHAT));
        Uri deleteUri = Uri.withAppendedPath(MessageProvider.CONVERSATION_URI, key);
        GlobalState.getContext().getContentResolver().delete(deleteUri, null, null);
    }

    public static int deleteMessage(DmMessage data) {
        ContentResolver cr = GlobalState.getContext().getContentResolver();
        // Only messages sent by the current user are deleted. The rows of this session with this
        // message's create_at and sender match (its sent copy too), and any other sender returns 0.
        if (AccountManager.isCurrentUser(data.sender)) {
            return cr.delete(MessageProvider.CONTENT_URI, "unique_key = ? AND create_at = ? AND sender = ? ",
                    new String[]{data.uniqueKey, String.valueOf(data.getCreateTime()), data.sender});
        }
        return 0;
    }

}
