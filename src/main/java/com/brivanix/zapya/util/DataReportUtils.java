/*
 * Queues usage records as JSON objects in a file under StorageManager2's report-data hidden
 * directory and uploads them as one JSON array. Each report* method builds one record with a type
 * number "t" and a millisecond timestamp "ts" and hands its text to writeReportLine.
 * writeReportLine appends it on a new thread, with "[" before the first record and "," before each
 * later one, so the file reads as an array missing its closing bracket. The listener form of
 * readReportFile reads the file, adds "]", sends it through CardManager and then trims what was
 * sent; writes and trims lock the same enum instance. sendNotificationRequest and
 * fetchAlbumChatRules are separate network calls, the latter caching group chat rules in
 * PrefsManager.
 */
package com.brivanix.zapya.util;

import android.util.Log;

import com.brivanix.library.account.CardManager;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.AppVersionInfo;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.settings.PrefsManager;
import com.google.volley.VolleyError;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public enum DataReportUtils {

    /**
     * The only instance, so DataReportUtils.INSTANCE and this are the same object and the same
     * lock.
     */
    INSTANCE;

    public static final String REPORT_FILE_NAME = "datareport.txt";

    /**
     * 应用行为上报
     *
     * @param action
     */
    public void reportAction(int action) {
        // Type 0 record with the action number. A JSONException from put is caught and printed,
        // and then nothing is written.
        JSONObject json = new JSONObject();
        try {
            json.put("t", 0);
            json.put("ts", System.currentTimeMillis());
            json.put("a", action);
            writeReportLine(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 已识别身份情况上报
     *
     * @param action
     * @param name
     * @param id
     */
    public void reportIdentified(int action, String name, String id) {
        // Type 1 record. A null name or id leaves that key out, since JSONObject.put with a null
        // value removes the key.
        JSONObject json = new JSONObject();
        try {
            json.put("t", 1);
            json.put("ts", System.currentTimeMillis());
            json.put("a", action);
            json.put("n", name);
            json.put("id", id);
            DataReportUtils.INSTANCE.writeReportLine(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 2 record. The path goes under "url", and size is stored as the caller's text, not as a
     * number.
     */
    public void reportFileTransfer(int action, int fileType, String name, String path, String md5, String healthtMd5, String size) {// 文件传输信息上报
        JSONObject json = new JSONObject();
        try {
            json.put("t", 2);
            json.put("ts", System.currentTimeMillis());
            json.put("a", action);
            json.put("f", fileType);
            json.put("n", name);
            json.put("url", path);
            json.put("md5", md5);
            json.put("hmd5", healthtMd5);
            json.put("s", size);
            DataReportUtils.INSTANCE.writeReportLine(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 3 record with the action number and id.
     */
    public void reportIdEvent(int action, String id) {// ID使用情况通计
        JSONObject json = new JSONObject();
        try {
            json.put("t", 3);
            json.put("ts", System.currentTimeMillis());
            json.put("a", action);
            json.put("id", id);
            DataReportUtils.INSTANCE.writeReportLine(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 4 record keyed by the event id alone, with no action number.
     */
    public void reportKeyEvent(String eventId) {// 关键事件统计
        JSONObject json = new JSONObject();
        try {
            json.put("t", 4);
            json.put("ts", System.currentTimeMillis());
            json.put("k", eventId);
            DataReportUtils.INSTANCE.writeReportLine(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取上报文件大小（KB）
     */
    public long getReportSizeKb() {
        String filePath = StorageManager2.getInstance().getReportDataHiddenDir() + File.separator + REPORT_FILE_NAME;
        File file = new File(filePath);
        if (file != null) {
            // Integer division, so 1,500 bytes reads as 1. A missing file has length 0 and so
            // reads as 0.
            return file.length() / 1024;
        }
        return 0L;
    }

    /**
     * 上报文件是否为空
     * @return 上报文件无内容时为true
     */
    public boolean isReportEmpty() {
        String filePath = StorageManager2.getInstance().getReportDataHiddenDir() + File.separator + REPORT_FILE_NAME;
        File file = new File(filePath);
        if (file != null) {
            // A missing file also has length 0, so it counts as empty; writeReportLine relies on
            // this to start a new array.
            return file.length() == 0L;
        } else {
            return true;
        }
    }

    /**
     * After this, the next record starts a new array with "[".
     */
    public void deleteReportFile() {
        String filePath = StorageManager2.getInstance().getReportDataHiddenDir() + File.separator + REPORT_FILE_NAME;
        File file = new File(filePath);
        if (file != null) {
            file.delete();
        }
    }

    /**
     * Each call starts its own thread, so lines land in the order threads take the lock, not in
     * call order. The lock is the enum instance, which the synchronized removeSentRecords also
     * uses.
     */
    public void writeReportLine(final String record) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (DataReportUtils.this) {
                try {
                    String filePath = StorageManager2.getInstance().getReportDataHiddenDir() + File.separator + REPORT_FILE_NAME;
                    // Opening in append mode creates a missing file before the length check, which
                    // then sees 0 and writes "[". An empty file thus gains "[{...}", and the next
                    // record adds ",{...}".
                    FileOutputStream fos = new FileOutputStream(filePath, true);
                    String line = "";
                    if (isReportEmpty()) {
                        line = "[";
                    } else {
                        line = ",";
                    }
                    line += record;
                    fos.write(line.getBytes());
                    fos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                }
            }
        });
        thread.start();
    }

    /**
     * Reads the whole file as UTF-8 on a new thread and calls back on that thread. A missing or
     * unreadable file gives onFail.
     */
    public void readReportFile(final ReadFileCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String filePath = StorageManager2.getInstance().getReportDataHiddenDir() + File.separator + REPORT_FILE_NAME;
                FileInputStream fin = null;
                String res = "";
                try {
                    fin = new FileInputStream(filePath);
                    int length = fin.available();
                    byte[] buffer = new byte[length];
                    fin.read(buffer);
                    res = EncodingUtils.getString(buffer, "UTF-8");
                    fin.close();
                    callback.onSuccess(res);
                } catch (Exception e) {
                    callback.onFail();
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }


    /**
     * Sends the queued records as one event batch, the file's array closed with "]". When the
     * server takes them (true) the sent records are removed from the file, so they go once. A
     * missing file sends nothing.
     */
    public void readReportFile(final ParsedRequest.ResponseListener<Boolean> listener) {
        readReportFile(new ReadFileCallback() {
            @Override
            public void onSuccess(String content) {
                String version = AppVersionInfo.getVersionName(GlobalState.getContext());
                // Byte count of the text as read, leading "[" included. Records appended during
                // the upload lie past this count, and removeSentRecords keeps them.
                final int sentLength = content.getBytes().length;
                CardManager.INSTANCE.sendEvent(version, content + "]", new ParsedRequest.ResponseListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean sent, String url, boolean isSoftError) {
                        if (Boolean.TRUE.equals(sent)) {
                            removeSentRecords(sentLength);
                        }
                        listener.onSuccess(sent, url, isSoftError);
                    }

                    @Override
                    public void onError(String url, VolleyError error) {
                        listener.onError(url, error);
                    }
                });
            }

            @Override
            public void onFail() {
            }
        });
    }

    /**
     * Keeps only what was appended after the sent text. The byte at sentLength is the comma before
     * the next record, so the rest is copied from sentLength + 1 behind a new "[". For example, if
     * "[A,B" (4 bytes) was sent and the file is now "[A,B,C" (6 bytes), then 6 > 5 and the file
     * becomes "[C"; if it is still "[A,B", 4 ≤ 5 and the file is deleted.
     */
    private synchronized void removeSentRecords(int sentLength) {
        String filePath = StorageManager2.getInstance().getReportDataHiddenDir() + File.separator + REPORT_FILE_NAME;
        File file = new File(filePath);
        try {
            FileInputStream fin = new FileInputStream(file);
            byte[] buffer = new byte[fin.available()];
            fin.read(buffer);
            fin.close();
            if (buffer.length <= sentLength + 1) {
                file.delete();
                return;
            }
            FileOutputStream fos = new FileOutputStream(file, false);
            fos.write("[".getBytes());
            fos.write(buffer, sentLength + 1, buffer.length - sentLength - 1);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendNotificationRequest(String id) {
        // The id is put into the path, the body is an empty JSON object, and no listener sees the
        // response.
        String file_url = String.format("/v7/notifications/%s", id);
        ParsedRequest request = new ParsedRequest(2, file_url, null, null);
        JSONObject body = new JSONObject();
        request.setBody(body.toString());

        RequestManager.enqueue(null, request);
    }

    /**
     * 获取群组聊天细则，并缓存
     */
    public void fetchAlbumChatRules() {
        // The cached version is sent as v and kept here to compare with the server's answer.
        final int version = PrefsManager.getInstance().getGroupChatRuleVersion();
        String file_url = String.format("/v7/albumchat/rules?v=%d",version);
        ParsedRequest request = new ParsedRequest(0, file_url, new ParsedRequest.ResponseListener<String>() {
            @Override
            public void onSuccess(String response, String url, boolean fromNet) {
                try {
                    // All three keys are read before any is stored, so a response missing one
                    // leaves the cached rules unchanged. A new version (cached 3, answer 4) also
                    // sets the first-use flag to true, while the same version leaves the flag as
                    // it was.
                    JSONObject json = new JSONObject(response);
                    String t = json.getString("t");
                    String c = json.getString("c");
                    int v = json.getInt("v");
                    PrefsManager.getInstance().setGroupChatRuleTitle(t);
                    PrefsManager.getInstance().setGroupChatRuleContent(c);
                    PrefsManager.getInstance().setGroupChatRuleVersion(v);
                    if (version != v) PrefsManager.getInstance().setFirstUseGroupChat(true);
                } catch (Exception json) {
                    Log.i("winbo","获取聊天细则失败:"+json.getMessage());
                }
            }

            @Override
            public void onError(String url, VolleyError error) {
                Log.i("winbo","获取聊天细则失败:"+error);
            }
        });
        RequestManager.enqueue(null, request);
    }

    /**
     * Result of the callback form of readReportFile, delivered on its worker thread.
     */
    public interface ReadFileCallback {
        void onSuccess(String content);
        void onFail();
    }
}
