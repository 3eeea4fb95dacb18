/*
 * Builds a full-screen translucent Dialog from the loading_dialog layout. The dialog shows either
 * a big spinner alone or a spinner with a message laid out horizontally or vertically. The static
 * show methods construct, configure and display an instance in one call. Calls on the Dialog are
 * wrapped so that any Exception or Error is dropped, which leaves show, dismiss and isShowing
 * silent on failure.
 */
package net.daum.android.cloud.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.daum.android.cloud.R;

public class LoadingDialog {

    
    
    /**
     * Icon values are handed unchanged to LoadingSpinner.show, which picks gray for 1 and white
     * for any other value.
     */
    public static final int ICON_WHITE = 0;
    public static final int ICON_GRAY = 1;
    /**
     * Equal to ICON_GRAY.
     */
    public static final int ICON_DEFAULT = 1;
    
    public static final int ALIGN_HORIZONTAL = 0;
    public static final int ALIGN_VERTICAL = 1;
    
    private static final int DEFAULT_MESSAGE = R.string.loading_default;
    
    private Dialog dialog;

    /**
     * Starts as a spinner with the default loading message in a horizontal row.
     */
    public LoadingDialog(Context context) {
        init(context, ICON_DEFAULT, R.string.loading_default, ALIGN_HORIZONTAL);
    }

    public static LoadingDialog show(Context context) {
        return show(context, ICON_DEFAULT);
    }
    
    /**
     * The constructor's dialog is replaced by init(context, iconColor), so this variant shows a
     * big spinner without text.
     */
    public static LoadingDialog show(Context context, int iconColor) {
    	LoadingDialog loadingDialog;
    	
        loadingDialog = new LoadingDialog(context);
        loadingDialog.init(context, iconColor);
        
        loadingDialog.show();
        return loadingDialog;
    }
    
    /**
     * Rebuilds the constructor's dialog with the given icon, message and alignment before showing
     * it.
     */
    public static LoadingDialog show(Context context, int iconColor, int stringResourceId, int align) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.init(context, iconColor, stringResourceId, align);
        
        loadingDialog.show();
        return loadingDialog;
    }
    
    private String getString(Context context, int id){
    	return context.getResources().getString(id);
    }
    
    private void init(Context context, int iconColor) {
        View view = makeSpinnerAloneView(context, iconColor);
        
        setDialogView(context, view);
    }
    
    private void init(Context context, int iconColor, int stringResourceId, int align){
        View view = makeSpinnerAndTextView(context, iconColor, stringResourceId, align);
        setDialogView(context, view);
    }

    /**
     * If the dialog was never created, the failure is caught and nothing appears.
     */
    public void show() {
        try{
        	dialog.show();
        }catch(Exception e){
            //nothing
        }catch(Error e){
            //nothing
        }
    }
    
    /**
     * A new Dialog replaces any earlier one. If the Dialog constructor throws, the field keeps its
     * previous value.
     */
    private void setDialogView(Context context, View view){
        try{
            this.dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(view);
        }catch(Exception e){
            //nothing
        }catch(Error e){
            //nothing
        }
    }
    
    private View makeSpinnerAloneView(Context context, int iconColor){
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        LoadingSpinner spinner = (LoadingSpinner) view.findViewById(R.id.loading_dialog_spinner_alone);
        spinner.setSize(LoadingSpinner.SIZE_BIG);
        spinner.show(iconColor);
        return view;
    }
    
    private View makeSpinnerAndTextView(Context context, int iconColor, int stringResourceId, int align){
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        // An ARGB colour with alpha 0xb3 darkens the screen behind the spinner and text.
        view.setBackgroundColor(0xb3000000);
        
        LinearLayout subView = (LinearLayout) view.findViewById(R.id.loading_dialog_spinner_and_text);
        // Any align other than ALIGN_HORIZONTAL gives a vertical layout and a middle-sized
        // spinner.
        subView.setOrientation(align == ALIGN_HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        // The spinner and the text are found by their tags inside the subview.
        LoadingSpinner spinner = (LoadingSpinner) subView.findViewWithTag("spinner");
        spinner.setSize(align == ALIGN_HORIZONTAL ? LoadingSpinner.SIZE_SMALL : LoadingSpinner.SIZE_MIDDLE);    
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) spinner.getLayoutParams();
        // Margins are in pixels: a gap of 10 below the spinner when stacked, or a 1-pixel nudge
        // down when it sits beside the text.
        if(align == ALIGN_VERTICAL){
        	param.setMargins(0, 0, 0, 10);
        }else{
        	param.setMargins(0, 1, 0, 0);
        }
        spinner.setLayoutParams(param);
        spinner.show(iconColor);
    
        TextView textView = (TextView) subView.findViewWithTag("text");
        textView.setText(getString(context, stringResourceId));
        subView.setVisibility(View.VISIBLE);
        
        return view;
    }
   
    public void dismiss() {
        // A null dialog is skipped, and any failure while dismissing is dropped.
        try{
	        if(dialog != null){
	            dialog.dismiss();
	        }
        }catch(Exception e){
            //nothing
        }catch(Error e){
            //nothing
        }
    }
    
    /**
     * Returns false when there is no dialog or when the query fails.
     */
    public boolean isShowing(){
        boolean isShowing = false;
        try{
            isShowing = dialog.isShowing();
        }catch(Exception e){
            //nothing
        }catch(Error e){
            //nothing
        }
        return isShowing;
    }
}
