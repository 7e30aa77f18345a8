/*
 * Draws one CommentInfo as a row: an avatar image and one text view holding the sender's name in
 * bold, the comment's age and its text, rendered as HTML. The list adapter reuses rows, so
 * SetCommentInfo can run many times on one view: each time it resets the avatar, cancels the
 * pending image request and asks for the new one, tagged with the comment id. Avatar taps go to
 * the CommentsView.Listener given at construction, together with the row's current comment.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;
import com.taltabex.common.TimeHelper;

/**
 * One comment row: the sender's avatar, name, age and text. A tap on the avatar goes to the
 * listener.
 */
public class CommentInfoView extends LinearLayout {
    private final ImageView avatar;
    private final TextView text;
    /**
     * The comment now shown; both the image callback and the avatar tap read it.
     */
    CommentInfo info;

    private final SongtreeApi.RequestListener imageListener = new SongtreeApi.RequestListener() {
        @Override
        void OnImageReceived(boolean success, String localPath, int tag) {
            // Matching the tag to the comment id drops an image that arrives after this row was
            // reused for another comment.
            if (success && info != null && tag == info.id)
                avatar.setImageURI(Uri.parse(localPath));
        }
    };

    public CommentInfoView(Context context, final CommentsView.Listener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int p = RenderingUtils.DipToPix(6);
        setPadding(p, p, p, p);
        int size = RenderingUtils.DipToPix(36);
        avatar = new ImageView(context);
        addView(avatar, new LayoutParams(size, size));
        text = new TextView(context);
        text.setTextColor(getResources().getColor(R.color.songtree_text));
        text.setPadding(p, 0, 0, 0);
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && info != null)
                    listener.OnCommentAvatarClicked(info);
            }
        });
    }

    void SetCommentInfo(CommentInfo c) {
        info = c;
        // The default avatar goes in first, so a reused row does not show the previous sender's
        // avatar while the new one loads.
        avatar.setImageResource(R.drawable.default_avatar);
        imageListener.CancelAllRequests();
        SongtreeApi.GetImage(c.avatar, c.id, imageListener);
        // The name and comment are escaped, so user text is shown literally and only the b and br
        // tags here act as markup.
        setTextViewHTML(text, "<b>" + Html.escapeHtml(c.screenname) + "</b> " + TimeHelper.TimeDistanceFromNow(c.date)
                + "<br>" + Html.escapeHtml(c.comment), getResources().getColor(R.color.songtree_main));
    }

    /**
     * Shows html in the text view, its links in linkColor and opening on a tap.
     */
    public static void setTextViewHTML(TextView view, String html, int linkColor) {
        // A null html string is rendered as empty text.
        Spannable s = new SpannableString(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
        // Gives each link's range the link colour.
        for (URLSpan span : s.getSpans(0, s.length(), URLSpan.class))
            s.setSpan(new ForegroundColorSpan(linkColor), s.getSpanStart(span), s.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(s);
        // Without a LinkMovementMethod, taps on the URL spans would not open the links.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
