/*
 * Shows a mail form for recommending the service: a recipient field, a subject pre-filled from a
 * template with the user's ID, and a body pre-filled with recommendation text and a QR image.
 * onCreate runs initLayout, initParams, initTitlebar and init in that order, and each is protected
 * so a subclass can replace one step. Addresses can be typed or picked through
 * ContactListActivity, whose result is read back from the application object under "r_list" and
 * appended to the recipient text. The title bar's right action validates the fields, builds a
 * MailData and runs SendRecommandMailCommand, whose callback reports the outcome in a dialog.
 */
package net.daum.android.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.SendRecommandMailCommand;
import net.daum.android.cloud.model.MailData;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;

public class SendMailActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult so that only results from the contact picker are
     * merged into the recipient field.
     */
    protected static final int CONTACT_LIST_REQUEST = 1;

    protected EditText          mToList;
    protected EditText          mSubject;
    protected EditText          mBody;

    /**
     * The order matters: initLayout must bind the EditText fields before init writes the subject
     * and body into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        initParams();
        initTitlebar();
        init();
    }

    protected void initLayout() {
        setContentView(R.layout.send_mail);
        mToList = (EditText) findViewById(R.id.send_mail_tolist);
        mSubject = (EditText) findViewById(R.id.send_mail_subj_edit);
        mBody = (EditText) findViewById(R.id.send_mail_body);

        Button btn = (Button) findViewById(R.id.send_mail_contact_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SendMailActivity.this, ContactListActivity.class);
                startActivityForResult(intent, CONTACT_LIST_REQUEST);
            }
        });
    }

    /**
     * Empty hook kept so that subclasses can read intent extras before the title bar and fields
     * are set up.
     */
    protected void initParams(){
    }

    protected void initTitlebar() {
        TitlebarView titleView = ((TitlebarView) findViewById(R.id.send_mail_titlebar));
        titleView.getTitlebarItem().setLeftAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.getTitlebarItem().setRightAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMail();
            }
        });
    }

    protected void init() {
        String id = CloudPreference.getInstance().getID();
        String subj = StringUtils.getTemplateMessage(this, R.string.send_mail_subj_template_recommand, id).toString();
        mSubject.setText(subj);

        // Asks for the soft keyboard 100 ms later, once onCreate has returned, instead of during
        // layout setup; SHOW_FORCED keeps it open even though the user did not tap the field.
        mToList.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(mToList, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
        String body = getResources().getString(R.string.send_mail_body_recommand);
        mBody.setText(body);

        Drawable d = getResources().getDrawable(R.drawable.img_cloudqr);
        // Shifting left by one doubles the size, so a 100x80 image gets bounds of 200x160. Bounds
        // must be set by hand here because setCompoundDrawables draws with the drawable's current
        // bounds.
        d.setBounds(0, 0, d.getIntrinsicWidth() << 1, d.getIntrinsicHeight() << 1);
        mBody.setCompoundDrawables(null, null, null, d);
        mBody.setCompoundDrawablePadding(20);
    }

    /**
     * Only the recipient text is trimmed; the subject and body are sent as typed. Each failed
     * check shows a dialog and sends nothing.
     */
    protected void sendMail() {
        String tolist = mToList.getText().toString().trim();
        String subject = mSubject.getText().toString();
        String body = mBody.getText().toString();

        if (tolist.length() == 0) {
            (new SimpleDialogBuilder(this, R.string.dialog_title_send_mail_empty_address)).show();
        } else if (!StringUtils.isValidEmailList(tolist)) {
            (new SimpleDialogBuilder(this, R.string.dialog_title_send_mail_invalid_address)).show();
        } else {
            // The address list passed isValidEmailList in its raw form and is only reformatted
            // here, after validation.
            tolist = StringUtils.makeMailAddresss(tolist);
            if (StringUtils.isNullStr(subject)) {
                subject = getResources().getString(R.string.send_mail_nosubj);
            }
            // The body is sent as HTML, so an image tag is appended after the user's text in place
            // of the QR drawable shown in the editor.
            body += "<br><img src=\"http://img.cloud.example/10file/etc/img_cloudqr2.gif\" />";
            MailData data = MailData.createModel(tolist, subject, body);
            // The command reports back through the callback; the activity closes only after the
            // user confirms the success dialog, and on failure it stays open so the fields can be
            // sent again.
            new SendRecommandMailCommand(this).setCallback(new BaseCommand.CommandCallback<String>(){
                @Override
                public void onSuccess(String result) {
                    SimpleDialogBuilder builder = new SimpleDialogBuilder(SendMailActivity.this, R.string.send_mail_success );
                    builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.show();
                }

                @Override
                public boolean onFailed(Exception e) {
                    (new SimpleDialogBuilder(SendMailActivity.this, R.string.send_mail_failed)).show();
                    return false;
                }
            }).execute(data);
        }
    }

    /**
     * Reads the picked addresses from the application object, not from the result Intent, which is
     * not used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == CONTACT_LIST_REQUEST){
            DaumCloudApplication app = (DaumCloudApplication) getApplicationContext();
            ArrayList<String> list = app.popPassArgument("r_list");
            if(list!= null && list.size() > 0){
                String toListText = mToList.getText().toString().trim();
                StringBuilder builder = new StringBuilder(toListText);

                if(!toListText.matches("^.*,$") && toListText.length() > 0)builder.append(", ");
                // Removing the first entry lets the loop below put ", " before every remaining
                // address, so [b, c] gives "b, c".
                builder.append(list.remove(0));

                for(String email : list) {
                    builder.append(", ");
                    builder.append(email);
                }
                mToList.setText(builder.toString());
                // Moves the cursor to the end so further typing continues after the added
                // addresses.
                mToList.setSelection(mToList.length());
            }
        }
    }

}
