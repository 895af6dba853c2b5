/*
 * Wraps a ListView whose header is a QuestionDescriptionView created at construction;
 * setResponseData passes the question detail straight to that header.
 */
package com.dalbelia.views.questionlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.dalbelia.bean.QuestionDetailModel;

/**
 * 问题与回答的列表，显示问题和所有的回答信息
 */
public class QuestionDetailListView extends ListView {
	private static final String TAG = "QuestionDetailListView";

	private Context context;

	private QuestionDescriptionView mHeaderQuestionView;

	public QuestionDetailListView(Context context) {
		super(context);
		initializeView(context);
	}

	public QuestionDetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView(context);
	}

	private void initializeView(Context context) {
		this.context = context;
		mHeaderQuestionView = new QuestionDescriptionView(context);
		// The header is added in the constructor, before any caller can set an adapter, as older
		// Android versions require.
		addHeaderView(mHeaderQuestionView);
	}

	public void setResponseData(QuestionDetailModel responseData) {
		mHeaderQuestionView.setResponseData(responseData);
	}
}
