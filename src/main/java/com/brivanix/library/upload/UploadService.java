/*
 * Runs file uploads for messages on one background thread, driven by integer message codes.
 * onStartCommand turns the "action" extra into code 8, 0 or 7; handleMessage loads or creates the
 * stored task, starts an UploadWorker with workHandler, and handles the result codes 2 to 6
 * arriving there. runningTasks maps each msgid to a work id and is shared with every worker;
 * outcomes go out as SUCCESS and FAILURE broadcasts.
 */
package com.brivanix.library.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.zapya.config.Constants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadService extends Service implements Handler.Callback {
	private static final String TAG = UploadService.class.getSimpleName();

	private HandlerThread workThread;
	private Handler workHandler;
	private Handler mainHandler;
	private SparseIntArray runningTasks;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugLog.info(TAG, "onStartCommand: startId," + startId);

		// The system passes a null intent when it restarts the service; nothing is queued then.
		if (intent == null) {
			DebugLog.warn(TAG, "Restart service and intent is null!");
			return super.onStartCommand(intent, flags, startId);
		} else {
			String action = intent.getStringExtra("action");
			DebugLog.debug("action," + action);
			// The action extra must be present; an unknown action queues nothing.
			if (action.equals("init")) {
				workHandler.sendEmptyMessage(8);
			}
			if (action.equals("add")) {
				workHandler.sendMessage(workHandler.obtainMessage(
						0, intent));
			}
			if (action.equals("cancel")) {
				int msgid = intent.getIntExtra("msgid", -1);
				DebugLog.debug("msgid," + msgid);
				workHandler.sendMessage(workHandler.obtainMessage(
						7,msgid));
			}
		}
		return super.onStartCommand(intent, Service.START_REDELIVER_INTENT,startId);
	}

	@Override
	public void onCreate() {
		DebugLog.debug("onCreate");
		super.onCreate();

		workThread = new HandlerThread("uploadthread");
		workThread.start();
		// Both handlers use this class as callback, so messages sent to workHandler are handled on
		// the upload thread.
		workHandler = new Handler(workThread.getLooper(), this);
		mainHandler = new Handler(this.getMainLooper(), this);
		runningTasks = new SparseIntArray();
	}

	@Override
	public void onDestroy() {
		DebugLog.debug("UploadService onDestory");
		// valueAt gives the work id stored for each running msgid.
		for (int i=0;i<runningTasks.size();i++){
			UploadDatabase.getInstance().cancelWork(runningTasks.valueAt(i));
		}
		workThread.quit();
		super.onDestroy();
	}
	

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		DebugLog.debug("onLowMemory");
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0: // add task
			Intent intent = (Intent) msg.obj;
			int msgid = intent.getIntExtra("msgid", -1);
			String path = intent.getStringExtra("path");
			String thumb = intent.getStringExtra("thumb");
			DebugLog.info(TAG, "add task, msgid," + msgid + "\npath,"
					+ path +"\nthumb,"+thumb);
			// A stored task is reused, so re-adding resumes it instead of making a second one; a
			// done task is not scheduled again.
			UploadTask task = UploadDatabase.getInstance().findTask(this.getApplicationContext(),
					msgid);
			if (task == null) {
				task = UploadDatabase.getInstance().createTask(this.getApplicationContext(),
						msgid, path, thumb);
			}
			if (!task.isDone()) {
				workHandler.sendMessage(workHandler.obtainMessage(
						1, task));
			}
			break;
		case 1: // schedule task
			task = (UploadTask) msg.obj;
			UploadWorker case0Worker = new UploadWorker(this.getApplicationContext(),
					task, workHandler);
			case0Worker.setRunningTasks(runningTasks);
			case0Worker.start();
			break;
		case 2: // thumb uploaded
			DebugLog.info(TAG, "UPLOAD_THUMB_SUCCESS");
			task = (UploadTask) msg.obj;
			UploadDatabase.getInstance().saveTask(this.getApplicationContext(), task);
			break;
		case 3: // upload finished
			JSONObject j = (JSONObject) msg.obj;
			msgid = msg.arg1;
			String thumburl = UploadDatabase.getInstance().getThumbUrl(getApplicationContext(),msgid);
			Intent successIntent = new Intent("com.brivanix.upload.SUCCESS");
			successIntent.putExtra("thumburl", thumburl);
			successIntent.putExtra("msgid", msgid);
			// If "u" is missing, getString throws before either extra is set, and the broadcast is
			// still sent.
			try {
				successIntent.putExtra("dlurl", j.getString("u"));
				successIntent.putExtra("ep", j.getLong("ep@"));
			} catch (JSONException e) {
				DebugLog.warn(TAG,e.getMessage());
			}
			sendBroadcast(successIntent);
			
			UploadDatabase.getInstance().deleteTask(getApplicationContext(), msgid);
			runningTasks.delete(msgid);
			break;
		case 4: // file upload failed, arg1 holds the error code
			task = (UploadTask) msg.obj;
			// Codes 3 and 4 show a toast and save the task unchanged, other positive codes mark it
			// failed first, and 0 or below goes through saveFailedTask; each path removes the
			// msgid from runningTasks.
			if (msg.arg1 > 0) {
				if (msg.arg1 == 3){
					Toast.makeText(getApplicationContext(), Constants.Upload.FAIL_FILECHANGE, Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 4) {
					Toast.makeText(getApplicationContext(), Constants.Upload.FAIL_FILENOTEXISTS, Toast.LENGTH_SHORT).show();
				}else{
					task.setFailed();
				}
				UploadDatabase.getInstance().saveTask(getApplicationContext(), task);
			} else {
				UploadDatabase.getInstance().saveFailedTask(getApplicationContext(), task);
			}
			runningTasks.delete(task.msgId);
			break;
		case 5: // resource upload failed
			// Unlike code 4, codes 5 and 6 leave the msgid in runningTasks.
			task = (UploadTask) msg.obj;
			UploadDatabase.getInstance().saveFailedTask(getApplicationContext(), task);
			break;
		case 6: // thumb upload failed
			task = (UploadTask) msg.obj;
			UploadDatabase.getInstance().saveTask(getApplicationContext(), task);
			break;
		case 7: // cancel task
			msgid = (Integer)msg.obj;
			// get yields 0 for an msgid not in the map, and that 0 is passed to cancelWork; the
			// stored task is deleted either way.
			int workId =runningTasks.get(msgid);
			UploadDatabase.getInstance().cancelWork(workId);
			UploadDatabase.getInstance().deleteTask(getApplicationContext(), msgid);
			runningTasks.delete(msgid);
			break;
		case 8: // report stored tasks that are not running as failed
			List<UploadTask> tasks = UploadDatabase.getInstance().loadTasks(this);
			// One Intent is reused, with putExtra replacing msgid before each broadcast; tasks
			// still in runningTasks are skipped.
			Intent failureIntent = new Intent("com.brivanix.upload.FAILURE");
			for(UploadTask tt:tasks){
				if (runningTasks.indexOfKey(tt.msgId) < 0){
					failureIntent.putExtra("msgid",tt.msgId);
					UploadDatabase.getInstance().markFailed(this,tt.msgId);
					getApplicationContext().sendBroadcast(failureIntent);
				}
			}
			break;
		}
		// Returning false lets the Handler run its own handleMessage, which does nothing on a
		// plain Handler.
		return false;
	}
}
