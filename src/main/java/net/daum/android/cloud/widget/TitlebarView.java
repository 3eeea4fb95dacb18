/*
 * Keeps a stack of title bar items. Each item is a vertical layout with a top strip that holds a
 * centred title and optional left and right buttons, and it can have an info bar beneath. Items
 * are stacked as overlapping full-size children, so the newest one pushed is drawn on top; popping
 * removes it but never the bottom item. The XML constructor reads the TitlebarView attributes,
 * builds the first item from them and pushes it. Other items come from createItem or direct
 * construction and are added with put.
 */
package net.daum.android.cloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Stack;

import net.daum.android.cloud.R;
import net.daum.android.cloud.util.Utils;

public class TitlebarView extends FrameLayout{
	/**
	 * Mirrors the children added by put; index 0 is the first item pushed.
	 */
	Stack<TilebarItem> mTitles = new Stack<TilebarItem>();

	public TitlebarView(Context context) {
		this(context,null);
	}

	public TitlebarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitlebarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			int titleTextId=-1, titleDrawableId=-1;
			int leftTextId=-1, leftDrawableId=-1, leftBackgroundId = R.drawable.btn_top;
			int rightTextId=-1, rightDrawableId=-1, rightBackgroundId = R.drawable.btn_top, rightOnlyBackgroudId = -1;
			int infoTemplateId=-1;

			TypedArray ar = context.obtainStyledAttributes(attrs, R.styleable.TitlebarView);
			// Indices 0 to 9 are read here and 10 to 13 by the TilebarItem constructor from the
			// same array, so the array is recycled only after that item exists.
			infoTemplateId = ar.getResourceId(0, -1);
			rightTextId = ar.getResourceId(1, -1);
			rightDrawableId = ar.getResourceId(2, -1);
			rightBackgroundId = ar.getResourceId(3, R.drawable.btn_top);
			rightOnlyBackgroudId = ar.getResourceId(4, -1);
			leftTextId = ar.getResourceId(5, -1);
			leftDrawableId = ar.getResourceId(6, -1);
			leftBackgroundId = ar.getResourceId(7, R.drawable.btn_top);
			titleTextId = ar.getResourceId(8, -1);
			titleDrawableId = ar.getResourceId(9, -1);
			
			TilebarItem item = new TilebarItem(context, ar);

			// Text wins over a drawable when both are given, and each button follows the same
			// priority. For the right button, a bare background is the last choice and is shown as
			// a button with empty text.
			if (titleTextId > 0) {
				item.setTitleText(titleTextId);
			} else if (titleDrawableId > 0) {
				item.setTitleDrawable(titleDrawableId);
			}

			if (leftTextId > 0) {
				item.setLeftActionView(leftTextId, leftBackgroundId, null);
			} else if (leftDrawableId > 0) {
				item.setLeftActionViewWithDrawable(leftDrawableId, leftBackgroundId, null);
			}

			if (rightTextId > 0) {
				item.setRightActionView(rightTextId, rightBackgroundId, null);
			} else if (rightDrawableId > 0) {
				item.setRightActionViewWithDrawable(rightDrawableId, rightBackgroundId, null);
			} else if (rightOnlyBackgroudId > 0) {
				item.setRightActionView("", rightOnlyBackgroudId, null);
			}

			if (infoTemplateId > 0) {
				item.setInfobarView(new InfobarView(context, infoTemplateId));
			}

			// The item built from XML becomes the bottom of the stack, which pop never removes.
			put(item);

			ar.recycle();
		}
	}
	
	public void put(TilebarItem titleItem) {
		mTitles.push(titleItem);
		// Added after the earlier items, so in this FrameLayout it draws above them while they
		// stay attached underneath.
		addView(titleItem,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Returns null and changes nothing when one item or none is left; otherwise it removes the top
	 * item from both the stack and the view tree.
	 */
	public TilebarItem pop() {
		TilebarItem item = null;

		if (mTitles.size() > 1) {
			item = mTitles.pop();
			removeView(item);
		}	
		return item;
	}
	
	public boolean isContain(TilebarItem titleItem) {
		return mTitles.contains(titleItem);
	}
	
	/**
	 * The index follows push order, with 0 as the bottom; an index outside the stack throws from
	 * Stack.get.
	 */
	public TilebarItem getTitlebarItem(int index) {		
		return mTitles.get(index);
	}

	/**
	 * Returns the bottom item, not the top one, and throws if nothing was ever put.
	 */
	public TilebarItem getTitlebarItem() {
		return mTitles.get(0);
	}

	/**
	 * Any id of zero or less skips that part; buttons get the default background and no listener.
	 */
	public static TilebarItem createItem(Context context, int titleid, int leftid, int rightid, int infoid) {

		TilebarItem item = new TilebarItem(context);
		if (titleid > 0) {
			item.setTitleText(titleid);
		}
		if (leftid > 0) {
			item.setLeftActionView(leftid, null);
		}
		if (rightid > 0) {
			item.setRightActionView(rightid, null);
		}
		if (infoid > 0) {
			item.setInfobarView(new InfobarView(context, infoid));
		}
		return item;
	}

	/**
	 * Lays out the top strip first and the optional info bar under it. The title and buttons live
	 * in the strip and are placed by RelativeLayout rules.
	 */
	public static class TilebarItem extends LinearLayout {

		RelativeLayout mTopContainer;

		View mLeftActionView;
		View mRightActionView;
		View mTitleView;
		
		InfobarView mInfobarView;
		
		/**
		 * Set only by the attribute constructor. The values -1 and false mean unset, and a margin
		 * below zero falls back to 70 dp.
		 */
		private int apptopBackgroundId = -1;
		private boolean twoLinesTitleText = false;
		private float titleTextMarginLeft = -1;
		private float titleTextMarginRight = -1;

		public TilebarItem(Context context) {
			super(context);
			init();
		}

		public TilebarItem(Context context, TypedArray ar) {
			super(context);
			
			// Read before init, because init uses the background id.
			apptopBackgroundId = ar.getResourceId(10, -1);
			twoLinesTitleText = ar.getBoolean(11, false);
			titleTextMarginLeft = ar.getDimension(12, -1);
			titleTextMarginRight = ar.getDimension(13, -1);
			init();
		}

		private void init() {
			setOrientation(VERTICAL);

			mTopContainer = new RelativeLayout(getContext());
			// Gives the strip 7 dp of side padding, converted to pixels by Utils.
			int margin = Utils.convertDipToPx(7);
			mTopContainer.setPadding(margin, 0, margin, 0); 
			mTopContainer.setBackgroundDrawable(getContext().getResources().getDrawable(
					getApptopBackgroundId()));

			addView(mTopContainer,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		private int getApptopBackgroundId() {
			// Falls back to the bundled app-top background when no attribute gave one.
			return apptopBackgroundId > 0 ? apptopBackgroundId : R.drawable.bg_apptop;
		}

		public void setTitleText(int title) {
			setTitleText(getContext().getResources().getString(title));
		}

		public void setTitleText(String title) {
			TextView text = new TextView(getContext());
			text.setText(title);
			// Two-line titles use size 14 instead of 17.
			text.setTextSize(twoLinesTitleText ? 14 : 17);
			text.setTextColor(Color.WHITE);
			text.setBackgroundColor(Color.TRANSPARENT);
			setTitleText(text);
		}

		public void setTitleDrawable(int resId) {
			setTitleDrawable(getContext().getResources().getDrawable(resId));
		}

		public void setTitleDrawable(Drawable drawable) {
			ImageView text = new ImageView(getContext());
			text.setImageDrawable(drawable);
			setTitleText(text);
		}

		public void setTitleText(View view) {
			// Centred in the strip with 70 dp kept on each side, unless attributes gave margins.
			// For example, a left-margin attribute of 40 px replaces only the left 70 dp.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.addRule(RelativeLayout.CENTER_IN_PARENT);
			param.addRule(RelativeLayout.CENTER_VERTICAL);
			param.leftMargin = Utils.convertDipToPx(70);
			param.rightMargin = Utils.convertDipToPx(70);
			
			if(titleTextMarginLeft >= 0)
				param.leftMargin = (int) titleTextMarginLeft;
			if(titleTextMarginRight >= 0)
				param.rightMargin = (int) titleTextMarginRight;
			
			// By default the title is one line with a middle ellipsis; two-line mode then
			// overrides this with two centred lines that end in an ellipsis.
			if(view instanceof TextView) {
				((TextView)view).setSingleLine();
				((TextView)view).setEllipsize(TextUtils.TruncateAt.MIDDLE);
			}
			
			if(twoLinesTitleText && view instanceof TextView) {
				((TextView)view).setGravity(Gravity.CENTER);
				((TextView)view).setSingleLine(false);
				((TextView)view).setLines(2);
				((TextView)view).setMaxLines(2);
				
				((TextView)view).setEllipsize(TextUtils.TruncateAt.END);
			}
			
			// Replaces the previous title view, if there is one, so the strip holds only one
			// title.
			mTopContainer.removeView(mTitleView);
			mTopContainer.addView(view, param);
			mTitleView = view;
		}

		/**
		 * Uses the same placement as setTitleText(View) but ignores the margin attributes and
		 * applies no text settings.
		 */
		public void setTitleView(View view) {
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			param.addRule(RelativeLayout.CENTER_IN_PARENT);
			param.addRule(RelativeLayout.CENTER_VERTICAL);
			param.leftMargin = Utils.convertDipToPx(70);
			param.rightMargin = Utils.convertDipToPx(70);
			
			mTopContainer.removeView(mTitleView);
			mTopContainer.addView(view, param);
			mTitleView = view;			
		}

		public View getLeftActionView() {
			return mLeftActionView;
		}

		public void setLeftActionView(int actionNameId, OnClickListener lis) {
			setLeftActionView(getContext().getResources().getString(actionNameId), lis);
		}

		public void setLeftActionView(String actionName, OnClickListener lis) {
			setLeftActionView(actionName, R.drawable.btn_top, lis);
		}

		public void setLeftActionView(int actionNameId, int backgroundResId, OnClickListener lis) {
			setLeftActionView(getContext().getResources().getString(actionNameId), backgroundResId, lis);
		}

		public void setLeftActionView(String actionName, int backgroundResId, OnClickListener lis) {
			Button btn = new Button(getContext());
			btn.setText(actionName);
			btn.setTextSize(13);
			btn.setTextColor(this.getResources().getColorStateList(R.color.titlebar_button_text_color));
			btn.setGravity(Gravity.CENTER_VERTICAL);
			btn.setBackgroundResource(backgroundResId);
			setLeftActionView(btn);
			// The listener is bound after the view is set, because setLeftAction works on
			// mLeftActionView.
			setLeftAction(lis);
		}

		public void setLeftActionViewWithDrawable(int actionDrawableId, int backgroundResId, OnClickListener lis) {
			ImageButton btn = new ImageButton(getContext());
			btn.setImageResource(actionDrawableId);
			btn.setBackgroundResource(backgroundResId);
			setLeftActionView(btn);
			setLeftAction(lis);
		}

		public void setLeftActionView(View view) {
			// Buttons are 29 dp tall, sit 7 dp below the strip's top and are pinned to its left
			// edge.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.convertDipToPx(29));
			param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			param.topMargin = Utils.convertDipToPx(7);
			// Adds 4 dp on the left and 3 dp on the right to the view's current padding and drops
			// vertical padding; passing the same view twice adds the extra padding again.
			int paddingLeft = view.getPaddingLeft() + Utils.convertDipToPx(4); 
			int paddingRight = view.getPaddingRight() + Utils.convertDipToPx(3);
			view.setPadding(paddingLeft, 0, paddingRight, 0); 

			mTopContainer.removeView(mLeftActionView);
			mTopContainer.addView(view, param);

			mLeftActionView = view;
		}

		public View getRightActionView() {
			return mRightActionView;
		}

		public void setRightActionView(int actionNameId, OnClickListener lis) {
			setRightActionView(getContext().getResources().getString(actionNameId), lis);
		}

		public void setRightActionView(String actionName, OnClickListener lis) {
			setRightActionView(actionName, R.drawable.btn_top, lis);
		}

		public void setRightActionView(int actionNameId, int backgroundResId, OnClickListener lis) {
			setRightActionView(getContext().getResources().getString(actionNameId), backgroundResId, lis);
		}

		public void setRightActionView(String actionName, int backgroundResId, OnClickListener lis) {
			Button btn = new Button(getContext());
			btn.setText(actionName);
			btn.setTextSize(13);
			btn.setTextColor(this.getResources().getColorStateList(R.color.titlebar_button_text_color));
			btn.setGravity(Gravity.CENTER_VERTICAL);
			btn.setBackgroundResource(backgroundResId);
			setRightActionView(btn);
			setRightAction(lis);
		}

		public void setRightActionViewWithDrawable(int actionDrawableId, int backgroundResId, OnClickListener lis) {
			ImageButton btn = new ImageButton(getContext());
			btn.setImageResource(actionDrawableId);
			btn.setBackgroundResource(backgroundResId);
			setRightActionView(btn);
			setRightAction(lis);
		}

		public void setRightActionViewWithBackground(int backgroundResId, OnClickListener lis) {
			ImageButton btn = new ImageButton(getContext());
			btn.setBackgroundResource(backgroundResId);
			setRightActionView(btn);
			setRightAction(lis);
		}

		public void setRightActionView(View view) {
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.convertDipToPx(29));
			param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			param.topMargin = Utils.convertDipToPx(7);
			int paddingLeft = view.getPaddingLeft() + Utils.convertDipToPx(4); 
			int paddingRight = view.getPaddingRight() + Utils.convertDipToPx(3);
			view.setPadding(paddingLeft, 0, paddingRight, 0); 

			mTopContainer.removeView(mRightActionView);
			mTopContainer.addView(view, param);
			mRightActionView = view;
		}

		/**
		 * Needs a left view set first, since mLeftActionView is null before that; the right-side
		 * method has the same rule.
		 */
		public void setLeftAction(OnClickListener lis) {
			mLeftActionView.setOnClickListener(lis);
		}

		public void setRightAction(OnClickListener lis) {
			mRightActionView.setOnClickListener(lis);
		}

		/**
		 * Background calls go to the top strip, so the info bar below keeps its own background.
		 */
		@Override
		public void setBackgroundColor(int resid) {
			mTopContainer.setBackgroundColor(resid);
		}

		@Override
		public void setBackgroundDrawable(Drawable d) {
			mTopContainer.setBackgroundDrawable(d);
		}

		@Override
		public Drawable getBackground() {
			return mTopContainer.getBackground();
		}
		
		/**
		 * Appended below the strip. Calling it again adds another bar, and getInfobarView returns
		 * only the latest one.
		 */
		public void setInfobarView(InfobarView info) {
			mInfobarView = info;
			addView(info, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		public InfobarView getInfobarView() {
			return mInfobarView;
		}
	}
}
