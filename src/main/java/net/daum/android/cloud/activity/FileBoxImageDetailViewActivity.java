/*
 * Shows a full-screen swipeable viewer for a list of file-box images. The intent supplies the item
 * that was opened under "meta" and the whole list under "list". A PhotoGallery shows one PhotoView
 * per list entry, each filled from local data by LargeThumbnailLoader. Selecting a gallery
 * position replaces mMetaInfo and retitles the title bar, and tapping an image toggles the title
 * bar. The starting position is found by matching the opened item's path against the list.
 */
package net.daum.android.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.Toast;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.model.FileBoxItemModel;
import net.daum.android.cloud.util.LargeThumbnailLoader;
import net.daum.android.cloud.widget.TitlebarView;
import net.daum.android.cloud.widget.photoviewer.PhotoGallery;
import net.daum.android.cloud.widget.photoviewer.PhotoView;

public class FileBoxImageDetailViewActivity extends BaseActivity {

    PhotoGallery          mGallery;
    private ImageAdapter  mListAdapter;
    TitlebarView          mTitlebar;
    
    /**
     * Starts as the item passed in under "meta" and is replaced by the selected list entry
     * whenever the gallery selection changes. setTitle reads its name.
     */
    private FileBoxItemModel  mMetaInfo;
    private ArrayList<FileBoxItemModel>  mMetaList;
    /**
     * Mirrors the title bar's visibility so that a tap can toggle it. showMenu and hideMenu keep
     * the two in step.
     */
    boolean               isMenuShow = true; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        
    	
        setContentView(R.layout.filebox_image_detail);       
        
        mTitlebar = (TitlebarView)findViewById(R.id.image_detail_titlebar);
        mGallery = (PhotoGallery)findViewById(R.id.image_detail_gallery); 
        
        initParams();
        // initParams finishes the activity when either extra is missing. Returning here keeps
        // initGallery from reading a null list.
        if(isFinishing()) {
            return;
        }
        initTitlebar();
        initGallery();
        // Makes the title bar visible and sets isMenuShow to true, so the first tap hides it.
        showMenu();
    }
    
    private void initTitlebar() {
        TitlebarView.TilebarItem titlebar = mTitlebar.getTitlebarItem();        
        titlebar.setLeftAction(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                close();                
            }
            
        });
        setTitle();
    }
    
    private void initParams() {
        Intent i = getIntent();
        if(i != null) {
            mMetaInfo = i.getParcelableExtra("meta");
            mMetaList = i.getParcelableArrayListExtra("list");
        }
        
        // Both the current item and the list are needed: the gallery is built from the list, and
        // the current item picks the starting position.
        if(mMetaInfo == null || mMetaList == null) {           
            Toast.makeText(this, "loading error..", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }       
    }
    
    private void initGallery() {
        mListAdapter = new ImageAdapter(this,mMetaList);
        mGallery.setAdapter(mListAdapter);
        
        // Tapping an image flips the title bar between shown and hidden.
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if(isMenuShow) {
                    hideMenu();
                }
                else {
                    showMenu();
                }
            }               
        });
        
        // Returns false for every event, so touches still go on to the gallery's own scrolling and
        // click handling.
        mGallery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                } 
                
                return false;
            }
            
        });
        
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is backed by this same list object, so a gallery position indexes
                // mMetaList directly.
                mMetaInfo = mMetaList.get(position);
                setTitle();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }                        
        });
        // Defaults to 0 when no path matches, and the first match wins. For list paths [a, b, c]
        // and an opened item with path b, the loop stops at 1.
        int position = 0;
        int len = mMetaList.size();
        for(int i=0; i < len; i++) {
            if(mMetaInfo.getPath().equals(mMetaList.get(i).getPath())) {
                position = i;
                break;
            }
        }
        mGallery.setSelection(position);
    }  
    
    private void setTitle() {
        mTitlebar.getTitlebarItem().setTitleText(mMetaInfo.getName());
    }
    
    private void showMenu() {
        setTitle();
        mTitlebar.setVisibility(View.VISIBLE);
        isMenuShow = true;
    }
    
    private void hideMenu() {
        mTitlebar.setVisibility(View.GONE);
        isMenuShow = false;
    }
    
    private void close() {
        finish();
    }       
    /**
     * Serves PhotoViews for the given list. Item IDs are simply the positions, and each view is
     * filled through a single LargeThumbnailLoader shared by the adapter.
     */
    class ImageAdapter extends BaseAdapter {
        ArrayList<FileBoxItemModel> mList;   
        LargeThumbnailLoader   loader;
        
        public ImageAdapter(Context context,ArrayList<FileBoxItemModel> list) {
            mList = list;
            loader = new LargeThumbnailLoader();      
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            FileBoxItemModel item = (FileBoxItemModel)getItem(position);
            // Recycled views are reused as they are. New PhotoViews are made to fill the gallery
            // in both directions.
            if (convertView == null) {
                convertView = new PhotoView(FileBoxImageDetailViewActivity.this);
                convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));                 
            } 
            PhotoView view = (PhotoView)convertView;
            // Resets to the default image first, so a reused view does not keep the previous
            // item's picture until loadImageFromLocal replaces it.
            view.setDefaultImage();       
            loader.loadImageFromLocal(item, view);
            
            return convertView;
        }
    }
}
