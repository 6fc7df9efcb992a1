/*
 * Lazily created singleton that keeps the Context it was first given and, on each getConversation
 * call, builds a new FeedbackAgent and returns that agent's default conversation.
 */
package com.brivanix.zapya.activity;

import android.content.Context;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

public class FeedbackManager {
	private static FeedbackManager instance = null;

	Context context;

	FeedbackAgent feedbackAgent;

	Conversation conversation;

	/**
	 * Later calls ignore their context argument and return the instance built with the first one.
	 */
	public static FeedbackManager getInstance(Context context) {
		if (instance == null) {
			instance = new FeedbackManager(context);
		}
		return instance;
	}

	public Conversation getConversation() {
		feedbackAgent = new FeedbackAgent(context);
		return feedbackAgent.getDefaultConversation();
	}

	private FeedbackManager(Context context) {
		this.context = context;
	}
}
