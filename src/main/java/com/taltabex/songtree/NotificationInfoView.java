/*
 * Renders one notification as a row, with a 30dp avatar on the left, the message text beside it
 * and a relative time below. SetNotificationInfo stores the record and calls RefreshView.
 * RefreshView picks the wording and whose id and avatar URL to show from the action and, for
 * comments and overdubs, from why the user is involved, then asks SongtreeApi for the image. The
 * image comes back through apiListener's OnImageReceived. Requests on that listener are cancelled
 * before each refresh and when the view leaves the window, and taps go to an optional Listener.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;
import com.taltabex.common.TimeHelper;

public class NotificationInfoView extends RelativeLayout implements View.OnClickListener {

    /**
     * Callback for row taps; the row passes itself as sender so the receiver can read its record
     * through GetNotificationInfo.
     */
    public interface Listener
    {
        void OnNotificationInfoClicked(NotificationInfoView sender);
    }

    /**
     * Record currently shown; it is null until SetNotificationInfo runs, and RefreshView
     * dereferences it, so it must be set first.
     */
    private NotificationInfo nInfo;

    private TextView     date;
    private TextView     message;
    private ImageView    image;

    /**
     * Receives this row's avatar images; each row has its own listener, so cancelling its requests
     * touches only this row.
     */
    private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener()
    {
        @Override
        void OnImageReceived( boolean success, String localUri, int forUserId )
        {
            if( success && localUri != null ) {
                // ImageView skips setImageURI when the new URI equals the current one, so clearing
                // first forces a reload even when a new image lands at the same local path.
                image.setImageURI( null ); // reset the URI
                image.setImageURI( Uri.parse( localUri ) );
            } else {
                // On failure or a missing path the default avatar is shown, so a recycled row
                // doesn't keep the previous record's image.
                image.setImageResource( R.drawable.default_avatar );
            }
        }
    };

    private Listener listener = null;

    /* Constructianos */

    public NotificationInfoView (Context context)
    {
        super(context);
        Init();
    }
    public NotificationInfoView (Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Init();
    }
    public NotificationInfoView (Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        Init();
    }

    /**
     * Shared by all three constructors, so a row built in code or inflated from XML gets the same
     * children and click handling.
     */
    private void Init()
    {
        SetupLayout();
        // The whole row is the click target, and clicks reach onClick below.
        setOnClickListener(this);
    }

    private void SetupLayout()
    {
        int padding = RenderingUtils.DipToPix( 3 );
        setPadding( padding, padding, padding, padding );
        int margins = RenderingUtils.DipToPix( 3 );
        image = new ImageView( getContext() );
        int dimensions = RenderingUtils.DipToPix( 30 );
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( dimensions, dimensions );
        params.addRule( RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE );
        params.addRule( RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE );
        params.setMargins( margins, margins, margins, margins );
        image.setLayoutParams( params );
        // The ids 1, 3 and 2 exist only so the RIGHT_OF, ALIGN_TOP and BELOW rules can refer to
        // siblings; they must stay unique in this row and match the numbers used in those rules.
        image.setId( 1 );
        addView( image );
        message = new TextView( getContext() );
        params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        // The message sits right of the avatar (id 1), with its top aligned to the avatar's top.
        params.addRule( RelativeLayout.RIGHT_OF, 1 );
        params.addRule( RelativeLayout.ALIGN_TOP, 1 );
        params.setMargins( margins, 0, margins, margins );
        message.setLayoutParams( params );
        message.setId( 3 );
        message.setTextColor( getResources().getColor( R.color.songtree_text ) );
        message.setTextSize( 12.f );
        addView( message );
        date = new TextView( getContext() );
        params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        params.addRule( RelativeLayout.RIGHT_OF, 1 );
        // The date sits right of the avatar and below the message (id 3), so a message that wraps
        // onto several lines pushes the date down.
        params.addRule( RelativeLayout.BELOW, 3 );
        params.setMargins( margins, 0, margins, margins );
        date.setLayoutParams( params );
        date.setId( 2 );
        date.setTextColor( getResources().getColor( R.color.songtree_text_soft ) );
        date.setTextSize( 9.f );
        addView( date );
    }

    /**
     * Falls back to "Someone" when the screen name is null, empty or the literal text "null" in
     * any letter case; "NULL" gives "Someone", and any other value is returned as it is.
     */
    private String UsrName( String name )
    {
        if( name != null && !name.isEmpty() && !name.equalsIgnoreCase( "null" ) ) {
            return name;
        }
        return "Someone";
    }

    /* API
     */

    public NotificationInfo GetNotificationInfo()
    {
        return nInfo;
    }

    /**
     * Rebuilds the text, colours, date and avatar from nInfo. It can be called again at any time,
     * for example when a list row is rebound to another record.
     */
    public void RefreshView()
    {
        // Rows are recycled, so an avatar request still pending for the previous record must be
        // dropped before it lands on this one.
        apiListener.CancelAllRequests();
        // These defaults stand for any branch that doesn't set them; a userId left at 0 later
        // selects the logged-in user's own avatar.
        String message = "Unknown";
        int userId = 0;
        String avatarUrl = null;
        switch( nInfo.action )
        {
            case Repost:
            {
                // Reads as reposter, "reposted", song, "by", author, with the two joining words
                // taken from string resources; the avatar is the reposter's.
                message = UsrName( nInfo.reposter_screenname ) + " " + getContext().getResources().getString( R.string.reposted ) + " " + nInfo.newSongName +
                            " " + getResources().getString( R.string.by ) + " " + nInfo.newScreenName;
                userId = nInfo.reposter_id;
                avatarUrl = nInfo.reposter_avatar;
                break;
            }

            case Invite:
            {
                message = UsrName( nInfo.messageSenderScreenName ) + " invited you to record on " + nInfo.newSongName;
                userId = nInfo.messageSenderId;
                avatarUrl = nInfo.messageSenderAvatar;
                break;
            }

            case MentionComment:
            {
                message = UsrName( nInfo.messageSenderScreenName ) + " mentioned you in a comment on " + nInfo.newSongName;
                userId = nInfo.messageSenderId;
                avatarUrl = nInfo.messageSenderAvatar;
                break;
            }

            case MentionSongNotes:
            {
                message = UsrName( nInfo.newScreenName ) + " mentioned you in the notes to " + nInfo.newSongName;
                userId = nInfo.newUserId;
                avatarUrl = nInfo.avatar;
                break;
            }

            case Comment:
            {
                // The comment wording depends on why the user is involved; any other reason still
                // shows the sender's avatar, with a generic text.
                switch( nInfo.messageWhyInvolved )
                {
                    case SongDescendant:
                    {
                        message = UsrName( nInfo.messageSenderScreenName ) + " commented on an overdub of one of your songs";
                        userId   = nInfo.messageSenderId;
                        avatarUrl = nInfo.messageSenderAvatar;
                        break;
                    }

                    case CommentedOn:
                    {
                        message = UsrName( nInfo.messageSenderScreenName ) + " also commented on " + nInfo.newSongName;
                        userId   = nInfo.messageSenderId;
                        avatarUrl = nInfo.messageSenderAvatar;
                        break;
                    }

                    case YourSong:
                    {
                        message = UsrName( nInfo.messageSenderScreenName ) + " commented on your song " + nInfo.newSongName;
                        userId   = nInfo.messageSenderId;
                        avatarUrl = nInfo.messageSenderAvatar;
                        break;
                    }

                    default:
                    {
                        message = "Unknown comment";
                        userId   = nInfo.messageSenderId;
                        avatarUrl = nInfo.messageSenderAvatar;
                        break;
                    }
                }
                break;
            }

            case Overdub:
            {
                switch( nInfo.messageWhyInvolved )
                {
                    case Follower:
                    {
                        // An oldSongId of 0 means there is no parent song, so the post is
                        // announced as a new song. Otherwise both names are quoted, e.g. for a
                        // remix: X posted "B", a remix of "A".
                        if( nInfo.oldSongId == 0 ) {
                            message = UsrName( nInfo.newScreenName ) + " posted a new song: " + nInfo.newSongName;
                        } else {
                            message = UsrName( nInfo.newScreenName ) + " posted \"" + nInfo.newSongName;
                            if (nInfo.isRemix) {
                                message = message + "\", a remix of \"" + nInfo.oldSongName + "\"";
                            } else {
                                message = message + "\" overdubbing \"" + nInfo.oldSongName + "\"";
                            }
                        }
                        userId   = nInfo.newUserId;
                        avatarUrl = nInfo.avatar;
                        break;
                    }

                    default:
                    {
                        // Any other reason is phrased as a remix or overdub of the user's own song
                        // and names the parent song.
                        if (nInfo.isRemix) {
                            message = UsrName( nInfo.newScreenName ) + " remixed your song " + nInfo.oldSongName;
                        } else {
                            message = UsrName( nInfo.newScreenName ) + " overdubbed your song " + nInfo.oldSongName;
                        }
                        userId   = nInfo.newUserId;
                        avatarUrl = nInfo.avatar;
                        break;
                    }
                }
                break;
            }

            case NewFollower:
            {
                message = UsrName( nInfo.followerScreenName ) + " is now following you";
                userId   = nInfo.followerId;
                avatarUrl = nInfo.followerAvatar;
                break;
            }

            case PrivateMessage:
            {
                // The record's text field is appended after "New message from ".
                message = "New message from " + nInfo.text;
                userId   = nInfo.messageSenderId;
                avatarUrl = nInfo.messageSenderAvatar;
                break;
            }

            case PendingRemix:
            {
                // Pending remix records carry a full song, built by NotificationsView through
                // CreatePendingRemix, and the name, id and avatar are read from it.
                message = "You have a pending remix by " + nInfo.song.screenname ;
                userId    = nInfo.song.memberId;
                avatarUrl = nInfo.song.avatar;
                break;
            }

            case Rating:
            {
                message = UsrName( nInfo.voterScreenName ) + " likes your song " + nInfo.newSongName;
                userId   = nInfo.voterId;
                avatarUrl = nInfo.voterAvatar;
                break;
            }

            case Tag:
            {
                // Tag leaves userId at 0, so the code below shows the logged-in user's avatar and
                // this avatarUrl is not requested.
                avatarUrl = nInfo.avatar;
                message = "You earned a new badge: " + SongInfo.MakePretty( nInfo.badge );
                break;
            }

            default:
            {
                // Unhandled actions fall back to the raw text, with the record's own id as the
                // user id.
                message = nInfo.text;
                userId   = nInfo.id;
                avatarUrl = nInfo.avatar;
            }
        }

        // Pending remix rows get their own background and text colour and no date; other rows are
        // shaded by read state, darker when unread.
        if( nInfo.action == NotificationInfo.Action.PendingRemix ) {
            setBackgroundResource( R.color.songtree_remix_background );
            this.message.setTextColor( getResources().getColor( R.color.songtree_remix_text ) );
            date.setVisibility( View.GONE );
        } else {
            setBackgroundResource( nInfo.isRead ? R.color.songtree_box_background : R.color.songtree_box_background_darker );
            // The text colour and date visibility are reset here because a recycled row may last
            // have shown a pending remix.
            this.message.setTextColor( getResources().getColor( R.color.songtree_text ) );
            date.setVisibility( View.VISIBLE );
            date.setText( TimeHelper.TimeDistanceFromNow( nInfo.timeStamp ) );
        }
        // this.message is the TextView field; the plain name in this method is the local string
        // built above.
        this.message.setText(message);
        // Update thumb
        if( userId == 0 ) {
            // A userId of 0 shows the logged-in user's avatar straight from its URI, without a
            // request.
            image.setImageURI( Uri.parse(SongtreeApi.GetUserAvatar() ) );
        } else {
            // Otherwise the image is fetched asynchronously and set in OnImageReceived, where a
            // failure shows the default avatar.
            SongtreeApi.GetImage(avatarUrl, userId, apiListener);
        }
    }

    /**
     * Passing null stops tap reporting, since onClick checks for a listener.
     */
    public void SetListener( Listener _listener )
    {
        this.listener = _listener;
    }

    /**
     * Must be called before RefreshView can be used; the row redraws at once for the new record.
     */
    public void SetNotificationInfo( NotificationInfo notificationInfo )
    {
        nInfo = notificationInfo;
        RefreshView();
    }

    @Override
    public void onClick( View v ) {
        if( listener != null ) {
            listener.OnNotificationInfoClicked( this );
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Cancels pending image requests so a late reply doesn't update a row that is no longer
        // shown.
        apiListener.CancelAllRequests();
    }
}
