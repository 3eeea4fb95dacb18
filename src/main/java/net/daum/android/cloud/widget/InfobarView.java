/*
 * Shows one line of HTML-formatted text built from a template whose "{#}" placeholders are filled
 * in order. setTemplate stores the template and shows it with every placeholder as 0, and setValue
 * fills the placeholders from the start with the given strings.
 */
package net.daum.android.cloud.widget;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.daum.android.cloud.R;
import net.daum.android.cloud.util.Utils;

public class InfobarView extends LinearLayout{
    /**
     * Regular expression for the literal placeholder {#}; the braces are escaped.
     */
    private static final String EXPR = "\\{#\\}";
    String mTemplate;

    TextView mText;

    public InfobarView(Context context){
        // Passing null selects the String constructor, which sets no template.
        this(context, null);
    }
    
    public InfobarView(Context context, int templateResId){
        this(context, null);
        setTemplate(templateResId);
    }
    
    public InfobarView(Context context, String templateResId) {
        super(context);
        
        mText = new TextView(context);
        mText.setBackgroundResource(R.drawable.bg_imagelist);
        mText.setGravity(Gravity.CENTER_VERTICAL);
        mText.setTextSize(12.0f);
        mText.setTextColor(0xff1c1c1c);
        mText.setPadding(Utils.convertDipToPx(7), 0, 0, 0);

        addView(mText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.convertDipToPx(28)));
        
        if(templateResId  != null)
            setTemplate(templateResId);
    }

    public void setTemplate(int templateResId) {
        setTemplate(getContext().getResources().getString(templateResId));
    }
    
    public void setTemplate(String template){
        mTemplate = template;
        initValue();
    }
    
    private void initValue(){
        String temp = mTemplate.replaceAll(EXPR, "0");
        mText.setText(Html.fromHtml(temp));    
    }

    /**
     * Each argument replaces the next remaining placeholder, so template "{#} of {#}" with ("3")
     * gives "3 of {#}". Extra arguments are ignored, and nothing changes before a template is set.
     */
    public void setValue(String... params){
        if(mTemplate != null){
            String temp = mTemplate;
            int len = params.length;
            
            for(int i = 0; i < len; i++){
                temp = temp.replaceFirst(EXPR, params[i]);
            }
            mText.setText(Html.fromHtml(temp));
        }
    }
    
}
