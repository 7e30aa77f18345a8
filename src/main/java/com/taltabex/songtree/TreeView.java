/*
 * Draws at most three rows: the parent, fetched by its id, at the top, the current song in the
 * middle, and the children from the tree call spread along the bottom. SetSongInfo resets
 * everything and starts both requests, and each answer calls invalidate. Every onDraw rebuilds
 * nodes and nodePositions, which onTouchEvent scans to map a tap to a song.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.taltabex.common.RenderingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The song's place in its overdub tree: the song it records over above it, the overdubs made on
 * it below. A tap on a node gives that song to the listener.
 */
public class TreeView extends SurfaceView {
    public interface Listener {
        void OnTreeNodeSelected(SongInfo song);
    }

    private Listener listener = null;
    private SongInfo song = null;
    private SongInfo parent = null;
    private final List<SongInfo> children = new ArrayList<>();
    /**
     * Filled during onDraw in drawing order, with each node's centre at the same index in
     * nodePositions; a tap before the first draw finds nothing.
     */
    private final List<SongInfo> nodes = new ArrayList<>();
    private final List<float[]> nodePositions = new ArrayList<>();
    private boolean showCurrentBackground = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {
        @Override
        void OnSongInfoRetrieved(SongInfo info) {
            // An invalid answer leaves no parent, so neither its node nor its line is drawn.
            parent = SongInfo.Valid(info) ? info : null;
            invalidate();
        }
    };

    public TreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // SurfaceView skips onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
        setMinimumHeight(RenderingUtils.DipToPix(120));
    }

    public void SetListener(Listener l) {
        listener = l;
    }

    public void ShowCurrentSongBackground(boolean show) {
        showCurrentBackground = show;
        invalidate();
    }

    /** me is the logged-in user (may be null); the user's own songs are drawn highlighted. */
    public void SetSongInfo(SongInfo s, UserInfo me) {
        song = s;
        parent = null;
        children.clear();
        // Cancels requests made for the previous song, whose answers would otherwise fill parent
        // or children for the wrong song.
        apiListener.CancelAllRequests();
        if (!SongInfo.Valid(s))
            return;
        // A parentid of 0 means the song overdubs nothing, so no parent is fetched.
        if (s.parentid != 0)
            SongtreeApi.RetrieveSongInfo(s.parentid, apiListener);
        // 0 when nobody is logged in.
        myId = me == null ? 0 : me.id;
        SongtreeApi.Call(apiListener, new SongtreeApi.Reply() {
            @Override
            public void Deliver(SongtreeApi.RequestListener l, Object r) {
                List<SongInfo> got = SongtreeApi.List(r, SongtreeApi.SongItem);
                if (got != null)
                    children.addAll(got);
                invalidate();
            }
        }, "tree", "id", s.id, "token", SongtreeApi.GetUserToken());
        invalidate();
    }

    private int myId = 0;

    private void Node(Canvas canvas, SongInfo s, float x, float y, float r, boolean current) {
        nodes.add(s);
        nodePositions.add(new float[]{x, y});
        paint.setStyle(Paint.Style.FILL);
        // The current song is highlighted when showCurrentBackground is on; otherwise the
        // logged-in user's songs are bright.
        paint.setColor(getResources().getColor(current && showCurrentBackground ? R.color.songtree_highlight
                : s.memberId == myId ? R.color.songtree_main_bright : R.color.songtree_main));
        canvas.drawCircle(x, y, r, paint);
        paint.setColor(getResources().getColor(R.color.songtree_text));
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(RenderingUtils.DipToPix(10));
        // The name starts 4 dp right of the circle; shifting y down a third of the text size
        // roughly centres it on the node.
        canvas.drawText(s.screenname, x + r + RenderingUtils.DipToPix(4), y + paint.getTextSize() / 3, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        nodes.clear();
        nodePositions.clear();
        if (song == null)
            return;
        // The radius is a tenth of the height, capped at 12 dp; rows sit at 1/6, 1/2 and 5/6 of
        // the height, e.g. h = 120 gives rows at 20, 60 and 100.
        float w = getWidth(), h = getHeight(), r = Math.min(h / 10, RenderingUtils.DipToPix(12));
        float top = h / 6, mid = h / 2, bottom = h * 5 / 6;
        paint.setColor(getResources().getColor(R.color.songtree_text_soft));
        paint.setStrokeWidth(RenderingUtils.DipToPix(2));
        // Lines are drawn before the nodes so the circles cover their ends.
        if (parent != null)
            canvas.drawLine(w / 2, top, w / 2, mid, paint);
        for (int i = 0; i < children.size(); i++)
            canvas.drawLine(w / 2, mid, w * (i + 1) / (children.size() + 1), bottom, paint);
        if (parent != null)
            Node(canvas, parent, w / 2, top, r, false);
        Node(canvas, song, w / 2, mid, r, true);
        for (int i = 0; i < children.size(); i++)
            Node(canvas, children.get(i), w * (i + 1) / (children.size() + 1), bottom, r, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every other action keeps the gesture coming to this view until
        // ACTION_UP.
        if (event.getAction() != MotionEvent.ACTION_UP)
            return true;
        float reach = RenderingUtils.DipToPix(24);
        for (int i = 0; i < nodes.size(); i++) {
            float[] p = nodePositions.get(i);
            // A node is hit within 24 dp of its centre on both axes; the first match in drawing
            // order wins, and the current song itself is never passed to the listener.
            if (listener != null && Math.abs(event.getX() - p[0]) < reach && Math.abs(event.getY() - p[1]) < reach
                    && nodes.get(i) != song) {
                listener.OnTreeNodeSelected(nodes.get(i));
                return true;
            }
        }
        // A tap on no node, or with no listener set, is handled as a plain click.
        return performClick();
    }
}
