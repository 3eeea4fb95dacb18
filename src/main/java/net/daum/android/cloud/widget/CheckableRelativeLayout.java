package net.daum.android.cloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import net.daum.android.cloud.R;

/**
 * List row that is itself Checkable, so a ListView in a choice mode and MultySelectView can check
 * it. The check state is passed on to the first Checkable child (the row's CheckBox or
 * RadioButton), which showCheckable/hideCheckable show and hide. The attribute "checkable" says
 * whether that child is shown when the row is inflated (default: hidden).
 */
public class CheckableRelativeLayout extends RelativeLayout implements CheckableLayout {
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean mChecked;
	private boolean mShowCheckable;
	private View mCheckable;

	public CheckableRelativeLayout(Context context) {
		this(context, null);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray ar = context.obtainStyledAttributes(attrs, R.styleable.CheckableRelativeLayout);
			mShowCheckable = ar.getBoolean(R.styleable.CheckableRelativeLayout_checkable, false);
			ar.recycle();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mCheckable = findCheckable(this);
		if (mCheckable != null) {
			// The row takes the clicks; a clickable box would swallow them and check itself only.
			mCheckable.setClickable(false);
			mCheckable.setFocusable(false);
			((Checkable) mCheckable).setChecked(mChecked);
			mCheckable.setVisibility(mShowCheckable ? View.VISIBLE : View.GONE);
		}
	}

	private static View findCheckable(ViewGroup group) {
		for (int i = 0, count = group.getChildCount(); i < count; i++) {
			View child = group.getChildAt(i);
			if (child instanceof Checkable) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View found = findCheckable((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	public View getCheckable() {
		if (mCheckable == null) {
			mCheckable = findCheckable(this);
		}
		return mCheckable;
	}

	@Override
	public void showCheckable() {
		mShowCheckable = true;
		if (getCheckable() != null) {
			mCheckable.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideCheckable() {
		mShowCheckable = false;
		if (getCheckable() != null) {
			mCheckable.setVisibility(View.GONE);
		}
	}

	@Override
	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();
		}
		if (getCheckable() != null) {
			((Checkable) mCheckable).setChecked(checked);
		}
	}

	/**
	 * The child's state wins, since some adapters check the box directly.
	 */
	@Override
	public boolean isChecked() {
		if (getCheckable() != null) {
			return ((Checkable) mCheckable).isChecked();
		}
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!isChecked());
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked) {
			mergeDrawableStates(state, CHECKED_STATE_SET);
		}
		return state;
	}
}
