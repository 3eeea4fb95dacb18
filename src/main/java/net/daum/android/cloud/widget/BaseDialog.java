/*
 * Reusable modal dialog: subclasses supply a layout and the ids of its message view, OK and cancel
 * buttons and text field, and the constructor inflates it into a full-screen translucent dialog
 * and wires the buttons. Each show call stores one callback of the type parameter and sets the
 * message. OK, cancel and dismissal are all routed through executeCallback, which dispatches on
 * the callback's runtime interface. A callback that runs on OK or cancel is cleared before the
 * dialog is dismissed, so the dismiss listener does not fire it again; a separate Runnable runs on
 * each dismissal.
 */
package net.daum.android.cloud.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.daum.android.cloud.util.Debug2;

/*
 * BaseDialog : popup, toast, share, delete 등 다양한 callback들로 조합되는 공통 dialog를 담당
 * Usage :
 * 최초 객체 생성시에는 Context를 인자로 넘겨줌
 * show/dismiss를 제어하고, callback객체를 보낼 수 있음 (optional)
 */
public abstract class BaseDialog<Callback> {
    /**
     * The OK, cancel and dismiss paths all call this, whichever of them happens first.
     */
    public interface SimpleCallback {
        void onCallback(); // if ok button is clicked
    }

    public interface ConfirmCallback {
        void onOkay(); // if ok button is clicked

        void onCancel(); // if cancel button is clicked

        void onDismiss(); // if dialog is dismissed
    }

    /**
     * Has no dismiss method, so dismissing without a button reports nothing; both methods get the
     * text field's current contents.
     */
    public interface PromptCallback {
        void onOkay(String input); // if ok button is clicked

        void onCancel(String input); // if cancel button is clicked
    }

    /**
     * Tell executeCallback which button or event is being reported.
     */
    private static final int TYPE_OKAY = 0;
    private static final int TYPE_CANCEL = 1;
    private static final int TYPE_DISMISS = 2;
    protected Context context;
    protected Dialog dialog;

    private View contentView;
    protected int msgId;
    /**
     * Holds the callback from the latest show until it runs once, then it is nulled, so one show
     * yields at most one callback call.
     */
    private Callback callback;
    private TextView msgView;
    private EditText editText;
    private Button okayButton, cancelButton;

    /**
     * Kept across shows and never cleared by the dialog itself.
     */
    private Runnable onDismiss;

    /**
     * Order matters: init creates the dialog and caches its views before additionalInit customises
     * them and bindActions attaches listeners to them. These hooks run inside the base
     * constructor, before any subclass field initialisers.
     */
    public BaseDialog(Context context) {
        Debug2.d("BaseDialog : constructor");
        this.context = context;
        init();
        additionalInit();
        bindActions();
    }

    /*
     * Sub class에서 Dialog에 대한 추가적인 init을 진행 (Optional)
     */
    protected abstract void additionalInit();

    /**
     * Overridable; the default is a translucent window with no title bar and the full-screen
     * window flag set.
     */
    protected Dialog createDialog() {
        Dialog d = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return d;
    }

    /**
     * Each view is looked up once and cached; an id with no matching view leaves that field null,
     * and setMessage, bindActions, getText and setDefaultFocusOnCancel skip null views.
     */
    private void init() {
        try {
            dialog = createDialog();
            dialog.setContentView(makeContentView());
        } catch (Exception e) {
            // InflateException
        }
        // message view, ok button, cancel button을 미리 dialog에서 찾아서 가지고 있음
        msgView = (TextView) dialog.findViewById(getMessageViewResourceId());

        editText = (EditText) dialog.findViewById(getEditTextResourceId());
        okayButton = (Button) dialog.findViewById(getOkayButtonResourceId());
        cancelButton = (Button) dialog.findViewById(getCancelButtonResourceId());
    }

    /*
     * Sub class가 dialog에 포함할 메시지 뷰의 resource id를 반환
     */
    protected abstract int getMessageViewResourceId();

    /*
     * Sub class가 dialog에 포함할 Edit text뷰의 resource id를 반환
     */
    protected abstract int getEditTextResourceId();

    /*
     * Sub class가 dialog에 포함할 Ok button의 resource id를 반환
     */
    protected abstract int getOkayButtonResourceId();

    /*
     * Sub class가 dialog에 포함할 Cancel button의 resource id를 반환
     */
    protected abstract int getCancelButtonResourceId();

    /*
     * Sub class가 dialog로 이용할 layout xml의 resource id를 반환
     */
    protected abstract int getLayoutResourceId();

    public BaseDialog<Callback> setDefaultFocusOnCancel() {
        if (cancelButton != null) {
            cancelButton.requestFocus();
        }
        return this;
    }

    /*
     * dialog의 content view를 처음 한 번만 inflate해서 반환
     */
    private View makeContentView() {
        // Inflated once and kept so setBackgroundColor can reach the same root later.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(getLayoutResourceId(), null);
        }
        return contentView;
    }

    public BaseDialog<Callback> setBackgroundColor(int color) {
        contentView.setBackgroundColor(color);
        return this;
    }

    private void setMessage(String msg) {
        if (msgView != null) {
            msgView.setText(msg);
        }
    }

    /**
     * Falls back to the empty string when the id is not found, so show() with 0 shows an empty
     * message instead of throwing.
     */
    private String getString(int msg) {
        String rt = "";
        try {
            rt = context.getResources().getString(msg);
        } catch (Resources.NotFoundException e) {
        }
        return rt;
    }

    private void setCallback(Callback cb) {
        callback = cb;
    }

    private void bindActions() {
        View.OnClickListener okayOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okayClicked();
            }
        };
        if (okayButton != null) {
            okayButton.setOnClickListener(okayOnClickListener);
        }
        View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelClicked();
            }
        };
        if (cancelButton != null) {
            cancelButton.setOnClickListener(cancelOnClickListener);
        }

        // Runs on every dismissal, including ones not caused by the buttons; the stored callback
        // gets TYPE_DISMISS and is cleared if it ran.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDialogDismiss();
                if (executeCallback(callback, BaseDialog.TYPE_DISMISS)) {
                    callback = null;
                }
            }
        });

    }

    /**
     * Returns false only for a null callback. Any other callback counts as executed even when it
     * has no method for the type: a PromptCallback on TYPE_DISMISS calls nothing yet returns true,
     * so it is still cleared. A SimpleCallback fires for every type.
     */
    private boolean executeCallback(Callback cb, int type) {
        boolean executed = true;
        if (cb == null) {
            executed = false;
        } else if (cb instanceof SimpleCallback) {
            ((SimpleCallback) cb).onCallback();
        } else if (cb instanceof ConfirmCallback) {
            if (type == BaseDialog.TYPE_OKAY) {
                ((ConfirmCallback) cb).onOkay();
            } else if (type == BaseDialog.TYPE_CANCEL) {
                ((ConfirmCallback) cb).onCancel();
            } else if (type == BaseDialog.TYPE_DISMISS) {
                ((ConfirmCallback) cb).onDismiss();
            }
        } else if (cb instanceof PromptCallback) {
            // The text is read from the field at click time, before the dialog is dismissed.
            if (type == BaseDialog.TYPE_OKAY) {
                ((PromptCallback) cb).onOkay(getText());
            } else if (type == BaseDialog.TYPE_CANCEL) {
                ((PromptCallback) cb).onCancel(getText());
            }
        }
        return executed;
    }

    protected String getText() {
        // Empty string when the layout has no text field.
        return (editText == null ? "" : editText.getText().toString());
    }

    protected void okayClicked() {
        Debug2.d("okayClicked");
        // Clearing first stops the dismiss listener from delivering the same callback again as
        // TYPE_DISMISS.
        if (executeCallback(callback, BaseDialog.TYPE_OKAY)) {
            callback = null;
        }
        dismiss();
    }

    protected void cancelClicked() {
        Debug2.d("cancelClicked");
        if (executeCallback(callback, BaseDialog.TYPE_CANCEL)) {
            callback = null;
        }
        dismiss();
    }

    /**
     * Any Exception or Error from the platform dismiss is logged and swallowed, so callers see no
     * failure.
     */
    public void dismiss() {
        try {
            Debug2.d(String.format("dismiss - this : %s, context : %s", toString(), context.toString()));
            dialog.dismiss();
        } catch (java.lang.Exception e) {
            Debug2.d("Exception raised during dimissing dialog");
        } catch (java.lang.Error e) {
            Debug2.d("Error occured during dismissing dialog");
        }
    }

    public void show() {
        // Message id 0 becomes an empty message through getString, and a null callback means
        // nothing runs on any button or dismissal.
        show(0, null);
    }

    public void show(int msg) {
        show(msg, null);
    }

    public void show(String msg) {
        show(msg, null);
    }

    public void show(Callback cb) {
        show(0, cb);
    }

    /*
     * 메시지 resource id를 문자열로 바꿔서 dialog를 보여주는 함수
     */
    public void show(int msg, Callback cb) {
        show(getString(msg), cb);
    }

    public BaseDialog<Callback> setMessageViewOffset(int xOffset, int yOffSet) {
        // Adds to the current margins, so two calls with (0, 10) move the message down 20 pixels
        // in total; the message view's layout params must be RelativeLayout params.
        RelativeLayout.LayoutParams lt = (RelativeLayout.LayoutParams) msgView.getLayoutParams();
        lt.topMargin += yOffSet;
        lt.leftMargin += xOffset;
        msgView.setLayoutParams(lt);
        return this;
    }

    public void show(String msg, Callback cb) {
        // Replaces any earlier callback that has not run yet, so only the latest show's callback
        // is delivered.
        setCallback(cb);
        setMessage(msg);
        try {
            Debug2.d(String.format("show - this : %s, context : %s", toString(), context.toString()));
            dialog.show();
        } catch (java.lang.Exception e) {
            Debug2.d("exception raised during showing dialog");
        } catch (java.lang.Error e) {
            Debug2.d("error occured during showing dialog");
        }
    }

    /**
     * Reports false instead of throwing if the query fails.
     */
    public boolean isShowing() {
        boolean showing = false;
        try {
            showing = dialog.isShowing();
        } catch (Exception e) {
        }
        return showing;
    }

    /**
     * 아래 관련 이벤트 핸들링은 extensible한 부분이라 추상 메소드로 선언하는 대신
     * protected 메소드로 정의함 (기본 동작은 설정된 onDismiss 실행)
     */
    protected void onDialogDismiss() {
        // Called by the dismiss listener before the dismiss callback; an override must call super
        // to keep the Runnable running.
        if (onDismiss != null) {
            onDismiss.run();
        }
    }

    /**
     * Only one Runnable is kept: a later call replaces it and null removes it.
     */
    public void setOnDismiss(Runnable callback) {
        onDismiss = callback;
    }
}
