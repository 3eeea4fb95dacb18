/*
 * Builds a dropdown of four sort choices as stacked buttons in a vertical LinearLayout inside a
 * focusable PopupWindow. The constructor must run initLayout, then initSortItem, then
 * initSortLayer, because buttons are made from mSortItems and added to mSortView. Clicking a
 * button hides the popup, records the choice and reports its key to the listener.
 * setSelectedByValue relies on button indices matching item indices.
 */
package net.daum.android.cloud.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.Utils;

public class SortPopup {

    private Context mContext;

    private PopupWindow mSortWindow;
    private ViewGroup mSortView;
    private ArrayList<SortItem> mSortItems;
    private ArrayList<Button> mSortbtn;

    private SortItem mSelectedItem;
    private OnSelectedListener mOnSelectedListener;

    /**
     * The keys reported to the listener and matched by setSelectedByValue and getSortNameByValue,
     * in display order.
     */
    protected String[] SORT_KEY = { "name", "kind", "size", "modified" };

    // Layout
    private final static int FIRST_ITEM_HEIGHT = 39;
    private final static int MIDDLE_ITEM_HEIGHT = 33;
    private final static int LAST_ITEM_HEIGHT = 37;
    private final static int LAYER_WIDTH = 112;
    
    public SortPopup(Context context) {
        mContext = context;
        initLayout();
        initSortItem();
        initSortLayer();
    }

    private void initLayout() {
        mSortWindow = new PopupWindow(mContext);
        mSortWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mSortWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mSortWindow.setBackgroundDrawable(new BitmapDrawable());

        mSortWindow.setTouchable(true);
        mSortWindow.setFocusable(true);
        mSortWindow.setOutsideTouchable(true);
        // An outside touch hides the popup and is consumed.
        mSortWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean isOutsiedeTouch = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    hide();
                    isOutsiedeTouch = true;
                }
                return isOutsiedeTouch;
            }
        });
        mSortView = new LinearLayout(mContext);
        ((LinearLayout) mSortView).setOrientation(LinearLayout.VERTICAL);
        ((LinearLayout) mSortView).setBackgroundColor(Color.TRANSPARENT);

        mSortWindow.setContentView(mSortView);

    }

    private void initSortItem() {
        mSortItems = new ArrayList<SortItem>();

        mSortItems.add(new SortItem(mContext.getResources().getString(R.string.menu_orderby_name), SORT_KEY[0]));
        mSortItems.add(new SortItem(mContext.getResources().getString(R.string.menu_orderby_kind), SORT_KEY[1]));
        mSortItems.add(new SortItem(mContext.getResources().getString(R.string.menu_orderby_size), SORT_KEY[2]));
        mSortItems.add(new SortItem(mContext.getResources().getString(R.string.menu_orderby_time), SORT_KEY[3]));
    }

    /**
     * With 4 items, index 0 is the top button, 1 and 2 are middle buttons and 3 is the bottom one.
     * With fewer than 2 items, only an error is logged and no buttons exist. Calling this again
     * appends another button set to mSortView and replaces mSortbtn.
     */
    public void initSortLayer() {
        mSortbtn = new ArrayList<Button>();
        int len = mSortItems.size();
        if (len > 1) {
            mSortbtn.add(addFirstButton(mSortItems.get(0)));
            for (int i = 1; i < len - 1; i++) {
                mSortbtn.add(addMiddleButton(mSortItems.get(i)));
            }
            mSortbtn.add(addLastButton(mSortItems.get(len - 1)));
        } else {
            Debug2.e("NOT enough SortItems!!");
        }

    }

    public void show(View parent) {
        mSortWindow.showAsDropDown(parent, 0, 0);
    }

    public void hide() {
        mSortWindow.dismiss();
    }

    public void setSelectedByValue(String obj) {
        // getValue returns the String key, so the match is an exact String.equals. A null argument
        // unchecks every button and leaves mSelectedItem unchanged.
        for (int i = 0, len = mSortItems.size(); i < len; i++) {
            if (mSortItems.get(i).getValue().equals(obj)) {
                mSelectedItem = mSortItems.get(i);
                setButtonState(i, true);
            } else {
                setButtonState(i, false);
            }
        }
    }


    /**
     * A checked button ends up not selected, not focusable and with white text. An unchecked one
     * is selected and focusable with text 0xFF1F1F21.
     */
    public void setButtonState(int position, boolean checked) {
        Button btn = mSortbtn.get(position);
        btn.setSelected(!checked);
        btn.setFocusable(!checked);
        btn.setTextColor(0xFFFFFFFF);
        if (!checked) {
            btn.setTextColor(0xFF1F1F21);
        }
    }

    private Button createButton(final SortItem sortItem) {
        Button button = new Button(mContext);
        button.setText(sortItem.getName());
        button.setPadding(0, 0, 0, 0);
        button.setEnabled(true);
        button.setClickable(true);
        button.setFocusable(true);
        // The size is in scaled pixels, the unit that setTextSize(float) uses.
        button.setTextSize(13);
        button.setTextColor(0xFFFFFFFF);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is hidden before the listener runs, and the item's key is what gets
                // reported.
                hide();
                mSelectedItem = sortItem;
                if (mOnSelectedListener != null) {
                    mOnSelectedListener.onSelected(sortItem.mValue);
                }
            }
        });
        return button;
    }

    private Button addFirstButton(SortItem sortItem) {
        Button btn = createButton(sortItem);
        btn.setPadding(Utils.convertDipToPx(5), Utils.convertDipToPx(5), 0, 0);
        btn.setBackgroundResource(R.drawable.layer_top);
        btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addButton(btn, FIRST_ITEM_HEIGHT);
        return btn;
    }

    private Button addMiddleButton(SortItem sortItem) {
        Button btn = createButton(sortItem);
        btn.setPadding(Utils.convertDipToPx(5), 0, 0, 0);
        btn.setBackgroundResource(R.drawable.layer_mid);
        btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addButton(btn, MIDDLE_ITEM_HEIGHT);
        return btn;
    }

    private Button addLastButton(SortItem sortItem) {
        Button btn = createButton(sortItem);
        btn.setPadding(Utils.convertDipToPx(5), 0, 0, 0);
        btn.setBackgroundResource(R.drawable.layer_bot);
        btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addButton(btn, LAST_ITEM_HEIGHT);
        return btn;
    }
    
    private void addButton(View view, int height) {
        // Each button is LAYER_WIDTH dp wide with its own height, converted to pixels.
        mSortView.addView(view, new LinearLayout.LayoutParams(Utils.convertDipToPx(LAYER_WIDTH), Utils.convertDipToPx(height)));
    }

    public void setOnSelectedListener(OnSelectedListener lis) {
        mOnSelectedListener = lis;
    }

    /**
     * This needs a prior selection by click or by setSelectedByValue, because mSelectedItem is
     * null until then.
     */
    public String getSelectedSortName() {
        return mSelectedItem.getName();
    }

    public CharSequence getSortNameByValue(String sort) {
        for (int i = 0, len = mSortItems.size(); i < len; i++) {
            SortItem item = mSortItems.get(i);
            if (item.getValue().equals(sort)) {
                return item.getName();
            }
        }
        // An empty string is returned when no key matches.
        return "";
    }

    /**
     * Pairs a localized label with the sort key.
     */
    public static class SortItem {
        private String mName;
        private String mValue;

        public SortItem(String name, String value) {
            mName = name;
            mValue = value;
        }

        public String getName() {
            return mName;
        }

        public Object getValue() {
            return mValue;
        }
    }

    public static interface OnSelectedListener {
        public void onSelected(String sort);
    }
}
