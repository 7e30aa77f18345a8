/*
 * Lets the user build a list of invitation recipients for one song and send them through
 * SongtreeApi. Recipients are either users picked from the search filter list or email addresses
 * typed into the text field, and each one appears as a removable badge. Typing reruns the search
 * and toggles the add-mail button. Each badge view is the key to its entry in one of two maps, and
 * sending joins each map's values with "|". The shared apiListener first loads the song info,
 * which must arrive before a send is allowed, then reports the send result as a Toast, a Listener
 * event and, on success, dismissal of the dialog built by ShowInDialog or PrepareShow.
 */
package com.taltabex.songtree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.FlowLayout;
import com.taltabex.common.RenderingUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One object handles its own input: text changes from the input field, clicks from the buttons and
 * from every recipient badge, and item clicks from the search filter list.
 */
public class InviteView extends LinearLayout implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * InvitationCancelled is reported with a null view, because it comes from the dialog's dismiss
     * listener.
     */
    public enum Event
    {
        InvitationCompleted,
        InvitationFailed,
        InvitationCancelled
    }

    public interface Listener
    {
        void OnInviteEvent(InviteView v, Event event);
    }

    /**
     * Stays null unless SetListener is called, so every callback checks it first.
     */
    private Listener listener = null;
    private ImageView titleIcon;
    private TextView title;
    private TextView songTitle;
    private FlowLayout recipientsContainer;
    private ImageButton sendButton;
    private Button sendButtonBottom;
    private Button skipButtonBottom;
    private EditText inputText;
    private SearchFilterView filterList;
    private Button addMailButton;

    /**
     * Null until OnSongInfoRetrieved delivers valid info; SendInvitations refuses to send while it
     * is null.
     */
    private SongInfo sInfo = null;
    /**
     * Keyed by the badge view, so a click on a badge finds and removes its own entry; the value's
     * id is what gets sent.
     */
    private Map<View, SearchResult> userRecipients = new HashMap<View, SearchResult>();
    /**
     * Each value is a trimmed address, and it is unique within the map because AddMailRecipient
     * checks for duplicates before adding.
     */
    private Map<View, String> mailRecipients = new HashMap<View, String>();
    private Dialog containerDialog = null;

    private final static int RECIPIENTS_ID = 1;
    private final static int SEND_ID = 2;
    private final static int INPUTTEXT_ID = 3;
    private final static int FILTER_ID = 4;
    private final static int ADDMAIL_ID = 5;
    private final static int TITLE_ID = 6;
    private final static int SONG_ID = 7;
    private final static int SEND_2_ID = 8;
    private final static int SKIP_ID = 9;

    /**
     * Created on first use and shared by all badges.
     */
    private Drawable closeDrawable = null;

    public InviteView(Context context)
    {
        super(context);
        SetupViewXml();
    }

    public InviteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SetupViewXml();
    }

    public InviteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        SetupViewXml();
    }

    private boolean allowSkipping;
    /**
     * Starts true and is cleared only just before a successful send dismisses the dialog, so every
     * other dismissal counts as a cancel.
     */
    boolean dismissedWithoutInviting;

    /**
     * Handles both the song-info request and the send request; its pending requests are cancelled
     * in onDetachedFromWindow.
     */
    private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener()
    {
        @Override
        void OnSongInfoRetrieved(SongInfo info)
        {
            // On a null or invalid result the current song is left unchanged.
            if(info == null || !info.valid)
            {
                Toast.makeText(getContext(), "Can't get song informations, please retry!", Toast.LENGTH_SHORT).show();
            }
            else
            {
                SetSongInfo(info);
            }
        }

        @Override
        void OnSongInvitationSent(boolean success, int serverCode)
        {
            // these server codes are reported to the user as sent as well
            boolean sent = success || serverCode == 5 || serverCode == -105;

            // The message, the dismissal and the event all follow the wider "sent" test, not
            // success alone.
            String msg = sent ? "Invitations sent!" : "Something went wrong sending invitations, please retry";
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            if(listener != null)
            {
                // A send counted as sent through a server code also reports InvitationCompleted.
                listener.OnInviteEvent(InviteView.this, sent ? Event.InvitationCompleted : Event.InvitationFailed);
            }
            // The flag is cleared before dismiss() so that the dismiss listener does not also
            // report InvitationCancelled.
            if(sent && containerDialog != null && containerDialog.isShowing())
            {
                dismissedWithoutInviting = false;
                containerDialog.dismiss();
            }
        }
    };

    /**
     * Called by every constructor. The bottom send and skip buttons, the recipients container and
     * the add-mail button all start hidden until later calls show them.
     */
    private void SetupViewXml()
    {
        setBackgroundResource(R.color.songtree_background);
        setOrientation(VERTICAL);

        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.songtree_invite, this);

        skipButtonBottom = (Button) findViewById(R.id.invite_skip_button);
        skipButtonBottom.setOnClickListener(this);
        skipButtonBottom.setVisibility(View.GONE);
        sendButtonBottom = (Button) findViewById(R.id.invite_send_button_bottom);
        sendButtonBottom.setOnClickListener(this);
        sendButtonBottom.setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.invite_title);
        titleIcon = (ImageView) findViewById(R.id.invite_icon);
        songTitle = (TextView) findViewById(R.id.invite_song_title);
        recipientsContainer = (FlowLayout) findViewById(R.id.invite_recipients);
        recipientsContainer.setVisibility(View.GONE);
        sendButton = (ImageButton) findViewById(R.id.invite_send_button);
        sendButton.setOnClickListener(this);
        inputText = (EditText) findViewById(R.id.invite_input_text);
        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action adds the typed text as an email recipient, and it
                // consumes the action only when the address was actually added.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    return AddMailRecipient(GetInputText().toString());
                }
                return false;
            }
        });
        addMailButton = (Button) findViewById(R.id.invite_add_mail);
        addMailButton.setVisibility(View.GONE);
        addMailButton.setOnClickListener(this);
        filterList = (SearchFilterView) findViewById(R.id.invite_search_filter);
        filterList.Show(Arrays.asList(SearchFilterView.Filter.Users, SearchFilterView.Filter.Contacts, SearchFilterView.Filter.Following));
        filterList.setOnItemClickListener(this);

        // The watcher drives onTextChanged, which refreshes the add-mail button and the search on
        // every edit.
        inputText.addTextChangedListener(this);

        inputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        allowSkipping = true;
        dismissedWithoutInviting = true;
    }

    public void SetListener(Listener listener)
    {
        this.listener = listener;
    }

    /**
     * Runs only once. setCompoundDrawables uses the drawable's bounds as given, so they are set
     * here to an 11dp square.
     */
    private void SetupCloseDrawable()
    {
        if(closeDrawable != null) return;
        closeDrawable = getResources().getDrawable(R.drawable.close_circled);
        int s = RenderingUtils.DipToPix(11);
        closeDrawable.setBounds(0, 0, s, s);
    }

    /**
     * Builds a badge with a close icon on its right. A click anywhere on the badge goes to
     * onClick, which removes it. The returned view is used as the map key.
     */
    private View AddRecipientButton(String name)
    {
        SetupCloseDrawable();
        int p = RenderingUtils.DipToPix(4);
        TextView b = new TextView(getContext());
        b.setBackgroundResource(R.drawable.songtree_badge_bg_bright);
        b.setCompoundDrawables(null, null, closeDrawable, null);
        b.setCompoundDrawablePadding(p);
        b.setPadding(p, p, p, p);
        b.setText(name);
        b.setTextSize(13);
        int m = RenderingUtils.DipToPix(3);
        b.setLayoutParams(new FlowLayout.LayoutParams(m, m));
        b.setOnClickListener(this);
        recipientsContainer.addView(b);
        recipientsContainer.setVisibility(View.VISIBLE);
        return b;
    }

    /**
     * Hides the container once its last badge is gone.
     */
    private void RemoveRecipientButton(View v)
    {
        recipientsContainer.removeView(v);
        if(recipientsContainer.getChildCount() == 0)
        {
            recipientsContainer.setVisibility(View.GONE);
        }
    }

    private Spannable GetInputText()
    {
        return inputText.getText();
    }

    /**
     * Detaches the watcher while setting the text, so clearing the field in code does not trigger
     * a search or an add-mail update.
     */
    private void SetInputText(String text)
    {
        inputText.removeTextChangedListener(this);
        inputText.setText(text);
        inputText.addTextChangedListener(this);
    }

    private void ShowAddMailButton(boolean show)
    {
        if(addMailButton == null) return;
        addMailButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        ShowKeyboard();
    }

    /**
     * Does nothing if the field cannot take focus. toggleSoftInput flips the current keyboard
     * state rather than always showing it.
     */
    private void ShowKeyboard()
    {
        if(!inputText.requestFocus()) return;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Needs a focused view for its window token, and returns quietly if there is none.
     */
    private void HideKeyboard()
    {
        View v = isFocused() ? this : getFocusedChild();
        if(v == null) return;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ShowAddMailButton(IsValidEmail(s.toString()));
        filterList.Search(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {}

    boolean IsValidEmail(String email)
    {
        String [] m = email.split("@");
        if(m.length != 2) return false;
        String [] d = m[1].split("\\.");
        if(d.length != 2) return false;
        return d[1].length() > 1;
    }

    @Override
    public void onClick(View v)
    {
        // Dispatch is by view identity. Any view that is not one of the three buttons is treated
        // as a recipient badge.
        if(v == addMailButton)
        {
            AddMailRecipient(GetInputText().toString());
            SetInputText("");
        }
        else if(v == sendButton || v == sendButtonBottom)
        {
            HideKeyboard();
            SendInvitations();
        }
        else if(v == skipButtonBottom)
        {
            // dismissedWithoutInviting is still true here, so skipping reports
            // InvitationCancelled.
            if(containerDialog != null)containerDialog.dismiss();
        }
        else
        {
            // Every badge is put into exactly one map, so at most one of these branches removes
            // it.
            if(userRecipients.containsKey(v))
            {
                userRecipients.remove(v);
                RemoveRecipientButton(v);
            }
            if(mailRecipients.containsKey(v))
            {
                mailRecipients.remove(v);
                RemoveRecipientButton(v);
            }
        }
    }

    /**
     * Validates before trimming and compares addresses exactly, so the same address in different
     * letter case is added twice. Returns true only when a badge was added.
     */
    boolean AddMailRecipient(String mail)
    {
        if(!IsValidEmail(mail))
        {
            Toast.makeText(getContext(), "Sorry, invalid email!", Toast.LENGTH_SHORT).show();
            return false;
        }
        mail = mail.trim();
        boolean alreadyAdded = false;
        for(String m : mailRecipients.values())
        {
            if(m.equals(mail)) alreadyAdded = true;
        }
        if(alreadyAdded) return false;
        View b = AddRecipientButton(mail);
        mailRecipients.put(b, mail);
        // SetInputText bypasses the watcher, so the add-mail button has to be hidden explicitly.
        SetInputText("");;
        ShowAddMailButton(false);
        return true;
    }

    void ClearRecipients()
    {
        mailRecipients.clear();
        userRecipients.clear();
        recipientsContainer.removeAllViews();
        recipientsContainer.setVisibility(View.GONE);
    }

    /**
     * Checks the login, then the song, then whether any recipients exist. An empty list returns
     * without any message.
     */
    void SendInvitations()
    {
        if(!SongtreeApi.HaveUserToken())
        {
            Toast.makeText(getContext(), "Log-in to send invitations", Toast.LENGTH_SHORT).show();
            return;
        }
        if(sInfo == null)
        {
            Toast.makeText(getContext(), "Error: no song for invitation!", Toast.LENGTH_SHORT).show();
            return;
        }
        if(userRecipients.isEmpty() && mailRecipients.isEmpty()) return;

        // update analytics
        if(sendButtonBottom.getVisibility() == View.VISIBLE)
        {
            // The analytics value is 2 when the skip button is showing and 1 otherwise.
            AnalyticsTracker.SendEvent("Invite", "Sent invitations (from dialog)", "First upload dialog", skipButtonBottom.getVisibility() == View.VISIBLE ? 2L : 1L);
        }

        StringBuilder m = new StringBuilder();
        boolean first = true;
        for(String mail :mailRecipients.values())
        {
            m.append(mail);
            m.append("|");
            first = false;
        }
        if(!first)m.replace(m.length() - 1, m.length(), "");
        StringBuilder u = new StringBuilder();
        first = true;
        for(SearchResult res :userRecipients.values())
        {
            u.append(res.id);
            u.append("|");
            first = false;
        }
        if(!first)u.replace(u.length() - 1, u.length(), "");

        // The message text is fixed. The result arrives at apiListener.OnSongInvitationSent.
        SongtreeApi.SendSongInvitation(sInfo.id, "Hey, check this song to overdub", u.toString(), m.toString(), apiListener);
    }

    /**
     * Installs its own dismiss listener on the dialog, replacing any that was set before.
     */
    public void SetContainerDialog(Dialog dialog)
    {
        containerDialog = dialog;
        containerDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                                            {
                                                 @Override
                                                 public void onDismiss(DialogInterface dialog)
                                                 {
                                                     if(dismissedWithoutInviting)
                                                     {
                                                         AnalyticsTracker.SendEvent("Invite", "Dismissed dialog");
                                                         if(listener != null)
                                                         {
                                                             listener.OnInviteEvent(null, Event.InvitationCancelled);
                                                         }
                                                     }
                                                 }
                                            }
        );
    }

    /**
     * Asynchronous: the song title and sInfo are filled in only when OnSongInfoRetrieved returns
     * valid info.
     */
    public void SetSong(int songId)
    {
        SongtreeApi.RetrieveSongInfo(songId, apiListener);
    }

    /**
     * The skip button is shown only if the bottom send button is already visible. When skipping is
     * allowed but the bottom button is hidden, the skip button is left as it is.
     */
    public void SetAllowSkipping(boolean allowSkipping, boolean isFirstUpload)
    {
        this.allowSkipping = allowSkipping;
        if(this.allowSkipping && sendButtonBottom.getVisibility() == View.VISIBLE)
        {
            skipButtonBottom.setVisibility(View.VISIBLE);
        }
        else if(!this.allowSkipping)
        {
            skipButtonBottom.setVisibility(View.GONE);
        }
        String titleText;
        if(isFirstUpload)
        {
            titleText = "Hey, you still haven't invited anyone to Songtree. Invite your friends to your song and start making music together!";
        }
        else
        {
            titleText = "Invite your friends to overdub this track!";
        }
        title.setText(titleText);
        inputText.setHint("Search your contacts or enter email addresses");
    }

    /**
     * Recipients are cleared only when a different song id replaces an existing song. Setting the
     * same id again keeps them.
     */
    public void SetSongInfo(SongInfo info)
    {
        if(sInfo != null && sInfo.id != info.id)
        {
            ClearRecipients();
        }
        sInfo = info;
        if(sInfo == null) return;

        songTitle.setText(sInfo.name);
    }

    /**
     * The top image button and the bottom send button are never both visible, and the skip button
     * also needs allowSkipping.
     */
    public void ShowBottomSendButton(boolean showBottom)
    {
        sendButton.setVisibility(showBottom ? View.GONE : View.VISIBLE);
        sendButtonBottom.setVisibility(showBottom ? View.VISIBLE : View.GONE);
        skipButtonBottom.setVisibility(showBottom && allowSkipping ? View.VISIBLE : View.GONE);
    }

    /**
     * Order matters here. ShowBottomSendButton runs before SetAllowSkipping so the skip button can
     * follow it. requestWindowFeature must come before setContentView. Touching outside the dialog
     * cancels it only when skipping is allowed.
     */
    public static Dialog ShowInDialog(Context context, int songId, boolean allowSkipping, boolean isFirstUpload, Listener listener)
    {
        Dialog d = new Dialog(context);
        InviteView v = new InviteView(context);
        v.SetListener(listener);
        v.SetSong(songId);
        v.ShowBottomSendButton(true);
        v.SetContainerDialog(d);
        v.SetAllowSkipping(allowSkipping, isFirstUpload);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(v);
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        d.setCanceledOnTouchOutside(allowSkipping);
        d.show();
        return d;
    }

    /**
     * Returns false without showing anything for song id 0 or when the stored user info opts out.
     * Skipping is allowed unless that user info sets forceInvite.
     */
    public static boolean PrepareShow(final Activity activity, int songId)
    {
        if(songId == 0)
        {
            Log.d("InviteView", "Invalid Song id");
            return false;
        }
        if(CommunityActivity.lastUserInfo != null && CommunityActivity.lastUserInfo.OptOutInviteOnUpload())
        {
            return false;
        }
        ShowInDialog(activity, songId, CommunityActivity.lastUserInfo == null || !CommunityActivity.lastUserInfo.forceInvite, false, new InviteView.Listener() {
            @Override
            public void OnInviteEvent(InviteView v, Event event)
            {
                // Both completing and cancelling continue to OnSongUploaded. InvitationFailed does
                // not, so the dialog stays open for a retry.
                if(event == InviteView.Event.InvitationCompleted || event == InviteView.Event.InvitationCancelled)
                {
                    CommunityActivity.OnSongUploaded(activity);
                }
            }
        });
        return true;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Pending requests on the shared listener are cancelled before the view is detached.
        apiListener.CancelAllRequests();
        super.onDetachedFromWindow();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        SearchResult res = (SearchResult) parent.getItemAtPosition(position);
        // Users are deduplicated by id. Mail results go through AddMailRecipient's validation and
        // duplicate check instead.
        if(res.type == SearchResult.Type.User)
        {
            boolean alreadyAdded = false;
            Iterator<SearchResult> it = userRecipients.values().iterator();
            while(it.hasNext())
            {
                if(it.next().id == res.id)
                {
                    alreadyAdded = true;
                    break;
                }
            }
            if(alreadyAdded) return;
            View b = AddRecipientButton(res.name);
            userRecipients.put(b, res);
            SetInputText("");
            ShowAddMailButton(false);
        }
        else if(res.type == SearchResult.Type.Mail)
        {
            AddMailRecipient(res.mail);
            SetInputText("");
        }
    }

    /**
     * Compares the recipients' height before and after the normal layout pass. When it changes,
     * the scroll container is capped at 70dp or allowed to wrap its content. requestLayout runs
     * only on a change, so the next pass finds the same height and stops.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b)
    {
        FlowLayout fl = (FlowLayout) findViewById(R.id.invite_recipients);
        ScrollView sv = (ScrollView) findViewById(R.id.invite_recipients_container);
        int originalHeight = fl == null || sv == null ? 0 : fl.getHeight();
        super.onLayout(changed, l, t, r, b);
        int maxHeight = RenderingUtils.DipToPix(70);
        if(fl == null || sv == null) return;
        int newHeight = fl.getHeight();
        if(newHeight != originalHeight)
        {
            if(newHeight > maxHeight)
            {
                sv.getLayoutParams().height = maxHeight;
            }
            else
            {
                sv.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            }
            requestLayout();
        }
    }
}
