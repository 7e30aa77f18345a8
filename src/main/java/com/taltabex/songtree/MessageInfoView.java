package com.taltabex.songtree;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;
import com.taltabex.common.TimeHelper;

/**
 * One chat bubble: the other user's messages on the left, the user's own on the right, each with
 * its time underneath.
 */
public class MessageInfoView extends LinearLayout implements View.OnClickListener {

	public interface Listener {
		void OnMessageClicked(MessageInfoView sender);
	}

	private Listener listener = null;
	private TextView text;
	private TextView date;
	MessageInfo info;

	public MessageInfoView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		int pad = RenderingUtils.DipToPix(8);
		setPadding(pad, RenderingUtils.DipToPix(2), pad, RenderingUtils.DipToPix(2));
		text = new TextView(context);
		text.setTextSize(15);
		text.setPadding(pad, pad, pad, pad);
		date = new TextView(context);
		date.setTextSize(10);
		addView(text);
		addView(date);
		setOnClickListener(this);
	}

	public void SetListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Messages from the server tell their sender; the ones added by the chat screen itself carry
	 * no sender and keep their direction in id (1 sent by the user, 0 received).
	 */
	public void SetMessage(MessageInfo info, int otherUserId) {
		this.info = info;
		boolean mine = info.senderid == 0 ? info.id == 1 : info.senderid != otherUserId;
		text.setText(info.message);
		text.setBackgroundResource(mine ? R.color.songtree_main : R.color.songtree_box_background);
		text.setTextColor(getResources().getColor(mine ? R.color.songtree_background : R.color.songtree_text));
		date.setText(info.date.isEmpty() ? "Just now" : TimeHelper.TimeDistanceFromNow(info.date));
		setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
	}

	@Override
	public void onClick(View v) {
		if (listener != null)
			listener.OnMessageClicked(this);
	}
}
