/*
 * Base class for popup menus whose items are described by index through abstract methods that
 * subclasses supply. CookActionsAdapter builds an adapter over the indices 0 to GetNumItems()-1
 * and renders each row from those methods. Show puts that adapter in a new ListView, measures
 * every row to size the PopupWindow, and shows it in one of three ways: as a dropdown under the
 * anchor, centered, or at screen offsets set beforehand. A click on an item goes to ShowSubmenu,
 * or to SelectItem followed by Dismiss. Every dismissal calls SelectItem(-1), so a chosen item
 * reaches the subclass as its index followed by -1.
 */
package com.taltabex.studio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;

import java.util.ArrayList;

public abstract class nTrackPopupMenu implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    public String TAG = "Actions menu";

    public Context context;
    public PopupWindow popup;
    public View anchorView;

    // MENU ITEMS
    public ArrayList<Integer> menuItems = new ArrayList<Integer>();
    /**
     * An UNSPECIFIED measure spec lets each row report its natural size, with no limit from a
     * parent.
     */
    private final static int UNBOUNDED = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    /**
     * Passed to TextView.setTextSize, which treats the number as scaled pixels.
     */
    private int TEXT_SIZE = 16;
    private Typeface font = null;

    /**
     * When true, every label is prefixed with either a check mark or four spaces, so checked and
     * unchecked rows line up.
     */
    boolean itemsCheckable = true;
    private boolean showAsDropdown = true;
    /**
     * Used only when showAsDropdown is false and Show is not centered.
     */
    int xOffset = 0, yOffset = 0;

    /**
     * When true, the anchor must be a Button. Picking an item whose index is below
     * GetIntervalsNumber() writes that item's name on the button.
     */
    public boolean setMenuResultOnButton;

    void SetShowAsDropdown() {
        showAsDropdown = true;
    }

    void SetAbsolutePosition(int in_xOffset,
                             int in_yOffset) {
        showAsDropdown = false;
        xOffset = in_xOffset;
        yOffset = in_yOffset;
    }

    /**
     * Turns offsets relative to the anchor into screen coordinates. For example, an anchor at
     * (100, 300) with inputs (10, 20) gives offsets (110, 320).
     */
    public void SetPositionInsideAnchor(int in_xOffset,
                             int in_yOffset) {
        showAsDropdown = false;

        int location[] = new int[2];
        anchorView.getLocationOnScreen(location);

        xOffset = location[0] + in_xOffset;
        yOffset = location[1] + in_yOffset;
    }

    void SetupPopupWindow() {
        // The popup is focusable so it takes key input. Its dismissal, however caused, reaches
        // onDismiss.
        popup = new PopupWindow(context);
        popup.setFocusable(true);
        popup.setOnDismissListener(this);
    }

    public void SetTextSize(int size) {
        TEXT_SIZE = size;
    }

    public void SetFont(Typeface f) {
        font = f;
    }

    public void SetItemsCheckable(boolean state) {
        itemsCheckable = state;
    }

    /**
     * Builds every row through the adapter without reuse and measures it unbounded. Width is the
     * larger of 100 dp and the widest row; height is the sum of row and divider heights. List
     * padding and background padding are added to both. For example, three 40 px rows with no
     * divider and 8 px background padding at top and bottom give a height of 136.
     */
    public static Pair<Integer, Integer>
    MeasureListContent(ListView list, Rect backgroundPadding) {
        int height = 0;
        int widthMax = RenderingUtils.DipToPix(100);
        final int dividerHeight = list.getDividerHeight();
        int count = list.getCount();
        for (int i = 0; i < count; ++i) {
            View childView = list.getAdapter().getView(i, null, list);
            childView.measure(UNBOUNDED, UNBOUNDED);
            final int childWidth = childView.getMeasuredWidth();
            final int childHeight = childView.getMeasuredHeight();
            if (widthMax < childWidth) {
                widthMax = childWidth;
            }

            height += (childHeight + dividerHeight);
        }

        // Take background padding into account
        height += list.getPaddingBottom() + list.getPaddingTop() +
                backgroundPadding.top + backgroundPadding.bottom;

        widthMax += list.getPaddingLeft() + list.getPaddingRight() +
                backgroundPadding.left + backgroundPadding.right;

        return new Pair<Integer, Integer>(widthMax, height);
    }

    /**
     * Each index lies in 0 to GetNumItems()-1, except that SelectItem also receives -1 when the
     * popup is dismissed.
     */
    protected abstract boolean IsItemSeparator(int index);
    protected abstract boolean IsItemGrayed(int index);
    protected abstract boolean IsItemChecked(int index);
    protected abstract String GetItemName(int index);
    protected abstract boolean IsItemSubmenu(int index);
    protected abstract int GetNumItems();

    protected abstract void SelectItem(int index);
    protected abstract int GetIntervalsNumber();

    public ArrayAdapter<Integer> CookActionsAdapter(final Context _context) {
        // The list is rebuilt as 0, 1, 2 and so on, so a row's position always equals its item
        // index.
        menuItems.clear();
        for (int i = 0; i < GetNumItems(); ++i) {
            menuItems.add(i);
        }

        ArrayAdapter<Integer> adapter =
                new ArrayAdapter<Integer>(_context, R.layout.popupmenu_list, menuItems) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        Integer item = getItem(position);
                        boolean isSeparator = IsItemSeparator(item);
                        // Rows get 4 dp of side padding and twice that above and below; at density
                        // 2 that is 8 px and 16 px. Separators get no padding.
                        int paddingSize = (int) (4 * RenderingUtils.GetDip());
                        if (isSeparator) {
                            paddingSize = 0;
                        }
                        // Rows are reused, so both the text and separator visibility are set on
                        // every call. Otherwise a reused row could keep its previous type.
                        if (convertView == null) {
                            convertView = LayoutInflater.from(context).inflate(R.layout.popupmenu_list, parent, false);
                        }
                        TextView text = (TextView) convertView.findViewById(R.id.menu_text);
                        View separator = convertView.findViewById(R.id.menu_separator);
                        if (isSeparator) {
                            text.setVisibility(View.GONE);
                            separator.setVisibility(View.VISIBLE);
                        }
                        else {
                            text.setVisibility(View.VISIBLE);
                            separator.setVisibility(View.GONE);
                        }
                        text.setPadding(paddingSize, paddingSize * 2,
                                        paddingSize, paddingSize * 2);

                        boolean checked = IsItemChecked(item);
                        boolean grayed = IsItemGrayed(item);
                        String label;
                        if (itemsCheckable)
                            label = (checked ? "\u2713" : "    ") + GetItemName(item);
                        else
                            label = GetItemName(item);
                        if (IsItemSubmenu(item)) {
                            label = label + " \uffeb";
                        }
                        text.setText(label);
                        // The item index is stored on the text view; onItemClick reads it back
                        // from there instead of using the position.
                        text.setTag(item);
                        text.setTextSize(TEXT_SIZE);
                        if (font != null) text.setTypeface(font);
                        // Grayed rows use a semi-transparent gray with alpha 0x99; all other rows
                        // are white.
                        text.setTextColor(!grayed ? Color.WHITE : 0x99999999);
                        return convertView;
                    }
                };
        return adapter;
    }

    // ONDEMAND SUBMENUS:
    void ShowSubmenu(int item) {}

    public void Show() {
        Show(false);
    }

    void Show(boolean centered) {
        if (context == null) return;

        // Each Show builds a new ListView and makes it the popup content. RefreshAdapter casts
        // that content back to a ListView, so it needs Show to have run first.
        ListView list = new ListView(context);

        list.setDivider(new ColorDrawable(context.getResources().getColor(R.color.bottom_panel_bg_down)));
        // With a divider height of zero the divider color is never drawn, and the measurement adds
        // nothing between rows.
        list.setDividerHeight(0);
        list.setOnItemClickListener(this);
        list.setAdapter(CookActionsAdapter(context));

        int width = 0;
        int heightAnchor = ListPopupWindow.WRAP_CONTENT;
        // A width mode of 0 makes the window use the explicit width set below, while the height
        // mode is WRAP_CONTENT.
        popup.setWindowLayoutMode(width, heightAnchor);
        Rect backgroundPadding = new Rect();
        // The background has to be set before its padding can be read for the size calculation.
        popup.setBackgroundDrawable(context.getDrawable(R.drawable.graywithborder_background));
        Drawable background = popup.getBackground();
        background.getPadding(backgroundPadding);

        Pair<Integer, Integer> size = MeasureListContent(list, backgroundPadding);

        popup.setContentView(list);

        int resultWidth = size.first;
        int resultHeight = size.second;
        popup.setWidth(resultWidth);
        popup.setHeight(resultHeight);

        // Centering ignores any dropdown or absolute-position setting.
        if (centered)
            popup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        else {
            if (showAsDropdown) {
                popup.showAsDropDown(anchorView);
            } else {
                // The offsets are measured from the screen's top-left corner; SetPositionInsideAnchor
                // has already added the anchor's position.
                popup.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, xOffset, yOffset);
            }
        }
    }
    protected void RefreshAdapter() {
        // Rebuilds the adapter from the current item state and resizes the popup in place, without
        // closing and reopening it.
        ListView list = (ListView) this.popup.getContentView();
        ArrayAdapter<Integer> adapter = CookActionsAdapter(context);
        list.setAdapter(adapter);

        Rect bounds = new Rect();
        popup.getBackground().getPadding(bounds);
        Pair<Integer, Integer> size = MeasureListContent(list, bounds);

        popup.update(size.first, size.second);
    }
    public void Dismiss() {
        if (popup != null)
            popup.dismiss();
    }
    /**
     * The popup window is created here, so the position setters and Show can be used straight
     * after construction.
     */
    public nTrackPopupMenu(View view) {
        anchorView = view;
        context = view.getContext();
        SetupPopupWindow();
    }


    // WINDOW CALBACKS
    @Override
    public void onDismiss() {
        // Runs on every dismissal. After a selection, onItemClick has already called SelectItem
        // with the item's index before Dismiss leads here.
        SelectItem(-1);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Separator rows still hold a hidden text view, so the tag can be read; the checks below
        // filter them out.
        TextView text = (TextView) view.findViewById(R.id.menu_text);
        if (text == null) return;
        int tag = (Integer) text.getTag();

        // Clicks on grayed rows and separators are ignored, and the menu stays open.
        if (IsItemGrayed(tag)) return;
        if (IsItemSeparator(tag)) return;

        if (IsItemSubmenu(tag)) {
            ShowSubmenu(tag);
        }
        else {
            SelectItem(tag);
            if (setMenuResultOnButton && tag < GetIntervalsNumber()) {
                Button button = (Button) anchorView;
                button.setText(GetItemName(tag));
            }
            Dismiss();
        }
    }
}
