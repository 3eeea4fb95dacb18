/*
 * Button that shows the listed directory's sort key and direction and lets the user change them
 * through a popup. It has a directory to work on only after a directory-loaded event, and it keeps
 * and edits that object directly. A selection updates the key and order, asks for a refresh of the
 * current directory, and redraws the label and arrow. init() must run before directory-loaded
 * events arrive, because the label update reads sortPopup.
 */
package net.daum.android.cloud.link.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.squareup.otto.Subscribe;

import net.daum.android.cloud.R;
import net.daum.android.cloud.event.EventManager;
import net.daum.android.cloud.model.DirectoryInfo;
import net.daum.android.cloud.widget.popup.SortPopup;

public class SortButton extends Button {
    
    /**
     * The DirectoryInfo from the last directory-loaded event, null until the first one; every
     * action checks it first.
     */
    private DirectoryInfo currentDirectory;
    /**
     * Matched against DirectoryInfo's sortOrder, whose toggle flips between 0 and 1.
     */
    private static final int SORT_ORDER_ASC = 0;
    private static final int SORT_ORDER_DES = 1;    
    
    protected SortPopup sortPopup;
    
    public SortButton(Context context) {
        super(context);
    }

    public SortButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SortButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void init() {
        initSortPopup();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSortPopup();
            }
        });
    }
    
    protected void initSortPopup() {
        sortPopup = new SortPopup(getContext());
        sortPopup.setOnSelectedListener(new SortPopup.OnSelectedListener() {
            
            @Override
            public void onSelected(String sortItemValue) {
                // Picking the active key flips the direction, while picking another key starts it
                // descending. For example, with "modified" ascending, choosing "modified" gives
                // descending, and choosing any other key gives that key descending.
                if(currentDirectory != null) {
                    if(sortItemValue.equals(currentDirectory.getSort())) {
                        currentDirectory.toggleSortOrder();
                    } else {
                        currentDirectory.setSortOrder(SORT_ORDER_DES);
                    }
                    currentDirectory.setSort(sortItemValue);
                    AttachEvent.requestToRefreshCurrentDirectory().post();
                    setSortInfo();
                }
            }
        });
        
        // Usually false at init, because the directory arrives later by event; openSortPopup syncs
        // the selection again before each show.
        if(currentDirectory != null) {
            sortPopup.setSelectedByValue(currentDirectory.getSort());
        }
    }
    
    private void openSortPopup() {
        if(currentDirectory != null) {
            sortPopup.setSelectedByValue(currentDirectory.getSort());
            sortPopup.show(this);
        }
    }
    
    protected void setSortInfo() {
        if(currentDirectory != null) {
            Drawable dw;
            setText(sortPopup.getSortNameByValue(currentDirectory.getSort()));
            if(currentDirectory.getSortOrder() == SORT_ORDER_ASC) {
                dw = getResources().getDrawable(R.drawable.ico_arrow_up);
            } else {
                dw = getResources().getDrawable(R.drawable.ico_arrow_dw);
            }
            // setCompoundDrawables draws a drawable at its existing bounds, so they are first set
            // to its natural size.
            dw.setBounds(0, 0, dw.getIntrinsicWidth(), dw.getIntrinsicHeight());
            setCompoundDrawables(null, null, dw, null);
        }
    }
    
    public void bindEventListener() {
        EventManager.getBus().register(this);
    }
    
    public void unbindEventListener() {
        EventManager.getBus().unregister(this);
    }
    
    @Subscribe
    public void handleEvent(final AttachEvent event) {
        if (AttachEvent.ATTACH_DIRECTORY_LOADED.equals(event.getType())) {
            currentDirectory = (DirectoryInfo) event.getData();
            setSortInfo();
        }
    }
}
