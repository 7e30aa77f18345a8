/*
 * Overlay that shows a remote-request error message with retry and settings buttons, and reports
 * which button was pressed to a listener together with the request that failed. Show stores the
 * pending request, sets the text and makes the box visible. A click on either button notifies the
 * listener, hides the box and clears the pending request. ShowAction shows or hides the retry and
 * settings buttons one at a time.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltabex.common.utils.Font;

public class RequestErrorBox extends LinearLayout implements View.OnClickListener
{
    /**
     * Default text, applied by Init. SetMessage stores new text here even when the TextView is
     * missing.
     */
    private String message = "Remote request error";
    private String actionLabel = "Retry";
    private SongtreeApi.SongtreeAsyncRequest pendingRequest = null;
    private Action action = Action.CLOSE;

    private Button GetButton(int id)
    {
        return (Button)findViewById(id);
    }

    /**
     * Every constructor calls Init, which inflates the layout into this view itself. The
     * background is black with alpha 0xcc, so it is partly see-through.
     */
    private void Init(Context context)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.songtree_request_error_box, this);
        setBackgroundColor(0xcc000000);
        // Both buttons get the Font.Awesome typeface and send clicks to onClick.
        GetButton(R.id.error_retry_button).setTypeface(Font.Awesome(getContext()));
        GetButton(R.id.error_retry_button).setOnClickListener(this);
        GetButton(R.id.error_settings_button).setTypeface(Font.Awesome(getContext()));
        GetButton(R.id.error_settings_button).setOnClickListener(this);
        SetMessage(message);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

    }

    public RequestErrorBox(Context context, AttributeSet attribs, int defStyle)
    {
        super(context, attribs, defStyle);
        Init(context);
    }

    public RequestErrorBox(Context context)
    {
        super(context);
        Init(context);
    }

    public RequestErrorBox(Context context, AttributeSet attribs)
    {
        super(context, attribs);
        Init(context);
    }

    public void Hide()
    {
        setVisibility(GONE);
    }

    public void SetMessage(String message)
    {
        this.message = message;

        TextView tv = (TextView)findViewById(R.id.error_message);
        // If the layout has no message view, the text is stored but not shown.
        if (tv == null)
            return;
        tv.setText(this.message);

    }

    public void ShowAction(Action action, boolean show)
    {
        // Only RETRY and SETTINGS map to buttons; CLOSE and REPORT keep id 0 and change nothing.
        int buttonId = 0;
        switch(action)
        {
            case RETRY:
                buttonId = R.id.error_retry_button;
                break;
            case SETTINGS:
                buttonId = R.id.error_settings_button;
                break;
        }
        if (buttonId != 0)
            GetButton(buttonId).setVisibility(((show) ? VISIBLE : GONE));
    }

    public void Show(String message, SongtreeApi.SongtreeAsyncRequest pendingRequest)
    {
        // Replaces any earlier pending request, so only the latest request is passed to the
        // listener.
        this.pendingRequest = pendingRequest;
        SetMessage(message);
        setVisibility(RequestErrorBox.VISIBLE);
    }

    enum Action
    {
        CLOSE,
        RETRY,
        SETTINGS,
        REPORT
    }

    public interface RequestErrorBoxListener
    {
        public void OnRequestErrorActionButtonClicked(Action action, SongtreeApi.SongtreeAsyncRequest pendingRequest);
    }

    private RequestErrorBoxListener listener = null;

    public void SetListener(RequestErrorBoxListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(View v)
    {
        // A click from any other view calls no listener, but the box is still hidden.
        switch(v.getId())
        {
            case R.id.error_retry_button:
                if (listener != null)
                    listener.OnRequestErrorActionButtonClicked(Action.RETRY, pendingRequest);
                break;
            case R.id.error_settings_button:
                if (listener != null)
                    listener.OnRequestErrorActionButtonClicked(Action.SETTINGS, pendingRequest);
                break;
        }
        // The box is hidden and the request cleared after every click, even with no listener, so
        // each request is passed to the listener at most once.
        Hide();
        pendingRequest = null;
    }
}
