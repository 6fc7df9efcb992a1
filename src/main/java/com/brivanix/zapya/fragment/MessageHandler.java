package com.brivanix.zapya.fragment;

import android.os.Handler;
import android.os.Message;

import com.brivanix.zapya.R;
import com.brivanix.zapya.object.ChatListItem;

import java.util.List;
import java.util.concurrent.Executors;

/**
 * The UI-thread handler of a page. On PrivateTransferFragment, RELOAD starts the conversation
 * loader (one at a time; a reload asked for meanwhile is retried after 500 ms) and UPDATE shows
 * its list. On MyPageFragment the transfer line shows the unfinished transfers, else the latest
 * finished one.
 */
class MessageHandler extends Handler {

    static final int RELOAD = 801;
    static final int UPDATE = 803;
    static final int UPDATE_TRANSFER = 654321;
    static final int UPDATE_NEW_TRANSFER = 654322;
    static final int UPDATE_DEFAULT_TRANSFER = 654323;

    final PrivateTransferFragment transferFragment;
    final MyPageFragment pageFragment;

    MessageHandler(PrivateTransferFragment fragment) {
        this.transferFragment = fragment;
        this.pageFragment = null;
    }

    MessageHandler(MyPageFragment fragment) {
        this.transferFragment = null;
        this.pageFragment = fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (transferFragment != null) {
            switch (msg.what) {
            case RELOAD:
                synchronized (transferFragment.lock) {
                    if (transferFragment.mLoaderTask == null || transferFragment.mLoaderTask.isDone()) {
                        if (transferFragment.mExecutor == null) {
                            transferFragment.mExecutor = Executors.newFixedThreadPool(2);
                        }
                        transferFragment.mLoaderTask = transferFragment.mExecutor
                                .submit(transferFragment.new ConversationLoader());
                    } else if (!hasMessages(RELOAD)) {
                        sendMessageDelayed(obtainMessage(RELOAD, false), 500);
                    }
                }
                break;
            case UPDATE:
                transferFragment.mAdapter.setData((List<ChatListItem>) msg.obj);
                break;
            default:
                break;
            }
            return;
        }
        if (pageFragment.mTranContent == null) {
            return;
        }
        switch (msg.what) {
        case UPDATE_TRANSFER:
            if (pageFragment.noCompleteTransfer > 0) {
                pageFragment.mTranContent.setText(String.valueOf(pageFragment.noCompleteTransfer));
            }
            break;
        case UPDATE_NEW_TRANSFER:
            if (pageFragment.noCompleteTransfer == 0) {
                pageFragment.mTranContent.setText(pageFragment.getString(R.string.session_news_transfer,
                        pageFragment.newCompleteTransfer));
            }
            break;
        case UPDATE_DEFAULT_TRANSFER:
            if (pageFragment.noCompleteTransfer == 0) {
                pageFragment.mTranContent.setText("");
            }
            break;
        default:
            break;
        }
    }
}
