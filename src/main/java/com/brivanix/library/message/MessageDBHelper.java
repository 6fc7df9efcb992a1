/*
 * Creates and upgrades the SQLite store for chat messages. A messages table holds each message,
 * and a conversations table holds a summary row per unique_key that triggers keep up to date
 * whenever messages are inserted or deleted or a conversation row is removed. onCreate builds both
 * tables before the triggers, because each trigger is attached to one of them. It then adds an
 * index on unique_key and create_at, the columns the delete trigger filters and sorts by when it
 * finds a conversation's newest message.
 */
package com.brivanix.library.message;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageDBHelper extends SQLiteOpenHelper {
    public static final String TABLE_CONVERSATIONS = "conversations";
    public static final String TABLE_MESSAGES = "messages";

    /**
     * Passes a null CursorFactory, so queries use the default cursor; the caller supplies the name
     * and the schema version, and a version higher than the stored one runs onUpgrade.
     */
    public MessageDBHelper(final Context context, final String name, final int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        createMessagesTable(db);
        createConversationsTable(db);
        createTriggers(db);
        createIndexes(db);
    }

    /**
     * Each trigger is dropped before it is created so this method can run again during an upgrade,
     * when the triggers already exist and a plain CREATE TRIGGER would fail.
     */
    private void createTriggers(SQLiteDatabase db) {
        db.execSQL("DROP TRIGGER IF EXISTS insert_conversations_on_insert_message");
        // Creates a conversation only when the new message has source 2 and its unique_key has no
        // conversation row yet; the row copies the message as its first snippet and has a null
        // name.
        db.execSQL("CREATE TRIGGER insert_conversations_on_insert_message AFTER INSERT ON " + TABLE_MESSAGES + " "
                + INSERT_CONVERSATIONS_ON_INSERT_MESSAGE);

        // This second AFTER INSERT trigger overwrites the snippet, type, date and sender fields of
        // the matching conversation for every insert, whatever its source or create_at. The most
        // recently inserted message therefore becomes the snippet, even if an earlier message has
        // a later create_at.
        db.execSQL("DROP TRIGGER IF EXISTS update_conversations_on_insert_message");
        db.execSQL("CREATE TRIGGER update_conversations_on_insert_message AFTER INSERT ON " + TABLE_MESSAGES + " "
                + UPDATE_CONVERSATIONS_ON_UPDATE);

        // The two AFTER DELETE triggers have opposite WHEN conditions, so exactly one of them runs
        // for each deleted row. If messages with that key remain, the other trigger refreshes the
        // summary from the newest remaining message. If none remain, this one clears the snippet
        // and sender fields and sets snippet_type to 0, but leaves latest_date unchanged.
        db.execSQL("DROP TRIGGER IF EXISTS update_conversations_on_delete_all");
        db.execSQL("CREATE TRIGGER update_conversations_on_delete_all AFTER DELETE ON " + TABLE_MESSAGES + " "
                + UPDATE_CONVERSATIONS_ON_DELETE_ALL);

        db.execSQL("DROP TRIGGER IF EXISTS update_conversations_on_delete");
        db.execSQL("CREATE TRIGGER update_conversations_on_delete AFTER DELETE ON " + TABLE_MESSAGES + " "
                + UPDATE_CONVERSATIONS_ON_DELETE);

        // When a conversation row is deleted, this trigger sets read to 0 on every message with
        // its key, then deletes only those whose unique_key ends in 3. Those deletions fire the
        // message delete triggers, but their updates match no row because the conversation row is
        // already gone.
        db.execSQL("DROP TRIGGER IF EXISTS update_read_on_delete_conversation ");
        db.execSQL("CREATE TRIGGER update_read_on_delete_conversation AFTER DELETE ON " + TABLE_CONVERSATIONS + " "
                + UPDATE_READ_ON_DELETE_CONVERSATION);
    }

    private void createConversationsTable(SQLiteDatabase db) {
        // Dropping the table first makes this a full rebuild, which is how onUpgrade resets
        // databases older than version 3.
        db.execSQL("DROP TABLE IF EXISTS conversations");
        db.execSQL("CREATE TABLE " + TABLE_CONVERSATIONS + " ( "
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT, unique_key TEXT, name TEXT,"
                + " snippet TEXT, snippet_type INTEGER, latest_date INTEGER, msg_sender TEXT, msg_sender_nick TEXT, user TEXT "
                + " ) ");
    }

    private void createMessagesTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS messages");
        // The table is created with sender_name and id, the columns that the upgrade steps add by
        // ALTER TABLE, so a fresh database needs none of those steps.
        db.execSQL("CREATE TABLE " + TABLE_MESSAGES +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + MessageColumns.MSGID + " TEXT , " + MessageColumns.UNIQUE_KEY + " TEXT, " +
                MessageColumns.SOURCE + " INTEGER, " + MessageColumns.BODY_TYPE + " INTEGER," +
                " body TEXT, sender TEXT, sender_name TEXT," +
                MessageColumns.STATUS + " INTEGER, " +
                MessageColumns.CREATE_AT + " INTEGER, read INTEGER," +
                MessageColumns.LOCAL_PATH + " TEXT, " +
                MessageColumns.USER + " TEXT" +
                " ) ");
    }

    private void createIndexes(SQLiteDatabase db) {
        // IF NOT EXISTS makes this call harmless when the index already exists.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + "unikeyKeyCreate_Index ON " + TABLE_MESSAGES + " (" + MessageColumns.UNIQUE_KEY + ", " + MessageColumns.CREATE_AT + ");");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions from 3 on apply each step they are missing. Versions below 3 are rebuilt from
        // scratch with the current schema, which loses stored messages.
        if (oldVersion < 3) {
            createMessagesTable(db);
            createConversationsTable(db);
            createTriggers(db);
        } else if (oldVersion < 4) {
            db.execSQL("ALTER TABLE " + TABLE_MESSAGES + " ADD COLUMN " + MessageColumns.SENDER_NAME + " TEXT");
            createTriggers(db);
            updateConversationName();
        }
        // This check stands apart from the chain above so that version 3 gets both steps,
        // sender_name and then id, while version 4 gets only id. The lower bound keeps this ALTER
        // off tables the first branch has just rebuilt; they already have the id column and would
        // reject a duplicate.
        if (oldVersion >= 3 && oldVersion < 5) {
            db.execSQL("ALTER TABLE " + TABLE_MESSAGES + " ADD COLUMN " + MessageColumns.MSGID + " TEXT");
        }
    }

    private void updateConversationName() {
    }

    private static final String UPDATE_READ_ON_DELETE_CONVERSATION = "BEGIN  UPDATE messages SET READ = 0  WHERE messages.unique_key = old.unique_key;  DELETE FROM messages WHERE messages.unique_key = old.unique_key    AND messages.unique_key like '%3';END;";

    /**
     * All five updates select the same row, the newest remaining message of the deleted row's key
     * by create_at with LIMIT 1, and each copies one column from it; the inner selects only rename
     * body and body_type to the snippet names.
     */
    private static final String UPDATE_CONVERSATIONS_ON_DELETE = "WHEN OLD.unique_key IN (SELECT unique_key FROM messages)BEGIN  UPDATE conversations SET latest_date =     (SELECT create_at FROM       (SELECT unique_key, create_at, body AS snippet, body_type AS snippet_type, sender FROM messages)       WHERE unique_key = old.unique_key ORDER BY create_at DESC LIMIT 1)   WHERE conversations.unique_key = old.unique_key;   UPDATE conversations SET snippet =     (SELECT snippet FROM       (SELECT unique_key, create_at, body AS snippet, body_type AS snippet_type, sender FROM messages)       WHERE unique_key = old.unique_key ORDER BY create_at DESC LIMIT 1)   WHERE conversations.unique_key = old.unique_key;  UPDATE conversations SET snippet_type =    (SELECT snippet_type FROM       (SELECT unique_key, create_at, body AS snippet, body_type AS snippet_type , sender FROM messages)       WHERE unique_key = old.unique_key ORDER BY create_at DESC LIMIT 1)   WHERE conversations.unique_key = old.unique_key;  UPDATE conversations SET msg_sender =    (SELECT sender FROM       (SELECT unique_key, create_at, body AS snippet, body_type AS snippet_type, sender FROM messages)       WHERE unique_key = old.unique_key ORDER BY create_at DESC LIMIT 1)   WHERE conversations.unique_key = old.unique_key;  UPDATE conversations SET msg_sender_nick =    (SELECT sender_name FROM       (SELECT unique_key, create_at, body AS snippet, body_type AS snippet_type, sender_name FROM messages)       WHERE unique_key = old.unique_key ORDER BY create_at DESC LIMIT 1)   WHERE conversations.unique_key = old.unique_key; END;";

    private static final String UPDATE_CONVERSATIONS_ON_DELETE_ALL = "WHEN OLD.unique_key NOT IN (SELECT unique_key FROM messages)BEGIN UPDATE conversations SET snippet = null, snippet_type = 0, msg_sender = null, msg_sender_nick = null WHERE conversations.unique_key = old.unique_key; END;";

    private static final String UPDATE_CONVERSATIONS_ON_UPDATE = "BEGIN  UPDATE conversations SET      snippet = new.body,      snippet_type = new.body_type,      latest_date = new.create_at,      msg_sender = new.sender,      msg_sender_nick = new.sender_name  WHERE conversations.unique_key = new.unique_key; END;";

    private static final String INSERT_CONVERSATIONS_ON_INSERT_MESSAGE = "WHEN new.source = 2 AND new.unique_key NOT IN (SELECT unique_key FROM conversations)BEGIN  INSERT INTO conversations (unique_key, name, snippet, snippet_type, latest_date, msg_sender, msg_sender_nick, user    ) VALUES (      new.unique_key,       null,       new.body,       new.body_type,       new.create_at,       new.sender,       new.sender_name,       new.user     );END;";
}
