/*
 * Pages through photos in a Gallery while letting the selected photo be panned and pinch-zoomed in
 * place. onInterceptTouchEvent claims every touch, so onTouchEvent decides where each event goes.
 * At touch-down it records the starting item, the selected view and the finger's x. On the first
 * move, isImageMove checks whether the enlarged image can still pan in the drag direction, and
 * that picks panning or paging. A second finger forces zoom and snaps back to the starting item.
 * onFling turns a swipe into a single D-pad step.
 */
package net.daum.android.cloud.widget.photoviewer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.ImageView;

import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.Utils;

public class PhotoGallery extends Gallery {
    
    /* Gallery가 터치된 상태가 아닌경우 */
    private final static int MODE_NONE = 0;
    
    /* 이동 모드 */
    private final static int MODE_MOVE = 1;
    
    /* 카루셀 모드 */
    private final static int MODE_SPIN = 2;
    
    /* 확대축소 모드 */
    private final static int MODE_ZOOM = 3;

    /**
     * Current gesture mode. It is reset at touch-down and at second-finger-up. Once it is
     * MODE_MOVE or MODE_ZOOM, later moves no longer re-decide it.
     */
    private int mTouchMode = MODE_NONE;
    
    /**
     * Touch-down point. Only its x is read, to tell the drag direction in isImageMove.
     */
    private PointF mDirectionCheckPoint;
    
    /**
     * View that was selected at touch-down. Its init() is called if the gallery position changed
     * by second-finger-up.
     */
    private PhotoView mPrevSelectView;
    
    /**
     * Gallery position at touch-down. Move and zoom restore it so that a partial page scroll is
     * undone.
     */
    private int mTouchStartPosition = 0;
    
    public PhotoGallery(Context context) {
        this(context, null);
    }
    
    public PhotoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init(){
        //갤러리뷰 페이지간의 auto fading 편집
        setFadingEdgeLength(0);
        setSpacing(Utils.convertDipToPx(10));
        mDirectionCheckPoint = new PointF(0, 0);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking every event here means child views never handle touches directly. onTouchEvent
        // forwards events to the selected view itself.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The cast to PhotoView requires the adapter to supply PhotoView items.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mTouchMode = MODE_NONE;
            mTouchStartPosition = getSelectedItemPosition();
            mPrevSelectView = (PhotoView)getSelectedView();
            mDirectionCheckPoint.set(event.getX(), event.getY());
            break;
        case MotionEvent.ACTION_MOVE :
            // The mode is decided only while it is none or spin. For example, a drag that began as
            // spin turns into move as soon as the image can pan, and the gallery snaps back to the
            // start item.
            if(mTouchMode != MODE_ZOOM && mTouchMode != MODE_MOVE){         
                int preMode = mTouchMode;
                mTouchMode = isImageMove(event) ? MODE_MOVE : MODE_SPIN;
                
                if(preMode == MODE_SPIN && mTouchMode == MODE_MOVE){
                    setSelection(mTouchStartPosition);
                }
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            mTouchMode = MODE_ZOOM;
            setSelection(mTouchStartPosition);
            break;
        case MotionEvent.ACTION_POINTER_UP  :
            // Lifting a second finger ends zoom. The next move re-decides between pan and page.
            mTouchMode = MODE_NONE;
            if(mTouchStartPosition != getSelectedItemPosition()){
                mPrevSelectView.init();
            }
            break;
        default :
            break;
        }//end switch
        
        // 아래일 경우 해당 이미지뷰로 터치이벤트를 진행시켜준다. 그래야 더블클릭처리도 이루어지고, 확대축소처리도 일어난다.
        if(mTouchMode != MODE_SPIN){
            getSelectedView().onTouchEvent(event);
        }
        
        // In zoom and move modes Gallery's own scrolling never sees the event, so the gallery
        // stays on the current item.
        if(mTouchMode == MODE_ZOOM || mTouchMode == MODE_MOVE){
            
        }else{
            super.onTouchEvent(event);
        }

        return true;
    }
    
    /**
     * Returns true only when the scaled image is at least as wide as the view and has room to pan
     * the way the finger moved. Scaled width is the intrinsic width times MSCALE_X, truncated.
     * Example: a 480px view with an 800px image at scale 1.2 gives 960, so the right edge is at
     * translation -480. A leftward drag at -480 returns false, which means page to the next photo.
     */
    public boolean isImageMove(MotionEvent event){
        boolean isMove = false;
        ImageView imgView = (ImageView)getSelectedView();
        Matrix imageMatrix = imgView.getImageMatrix();
        float[] value = new float[9];
        imageMatrix.getValues(value);
        int imageScaleToViewScale = 0;
        int selfWidth = imgView.getWidth();
        Drawable selfSrc = imgView.getDrawable();
        int selfSrcWidth;
        
        if(selfSrc != null){
            selfSrcWidth = selfSrc.getIntrinsicWidth();
            imageScaleToViewScale = (int)(selfSrcWidth * value[Matrix.MSCALE_X]);
            Debug2.d("imageWidth : " + selfSrcWidth + " , scaleWidth :" + imageScaleToViewScale + ", value[Matrix.MSCALE_X] : " + value[Matrix.MSCALE_X]);
            if(selfWidth <= imageScaleToViewScale){
                Debug2.d("direction : " + mDirectionCheckPoint.x + " , " + event.getX());
                // The finger moved right, toward the previous photo. A pan is allowed unless the
                // image's left edge sits at x 0.
                if(mDirectionCheckPoint.x - event.getX() < 0){//prev action
                    Debug2.d("prev (point : " + value[Matrix.MTRANS_X] + ")");
                    if(value[Matrix.MTRANS_X] != 0){//left edge
                        isMove = true;
                    } 
                }
                // The finger moved left, toward the next photo. A pan is allowed unless the
                // translation equals viewWidth minus scaledWidth. No movement at all leaves the
                // result false.
                if(mDirectionCheckPoint.x - event.getX() > 0){//next action
                    Debug2.d("next (point : " + value[Matrix.MTRANS_X] + ", " + (selfWidth - imageScaleToViewScale) +")");
                    if(value[Matrix.MTRANS_X] != (selfWidth - imageScaleToViewScale)){//right edge
                        isMove = true;
                    } 
                }  
                if(!isMove){//지금 처리할수있는 상태가 아닐경우
                    Debug2.d("this action is not image transter -> direction : " + mDirectionCheckPoint.x + " , " + event.getX());
                }
            }          
        }
        return isMove;
    }
    

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        boolean ret = false;
        if(e1 != null && e2 != null){
            Debug2.d("onFling from x=" + e1.getX() + " to x=" + e2.getX());
            // A rightward swipe maps to DPAD_LEFT, which is the previous item. Anything else,
            // including equal x, maps to DPAD_RIGHT. True is returned only when both events are
            // present.
            int keyCode = (e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT: KeyEvent.KEYCODE_DPAD_RIGHT);
            onKeyDown(keyCode, null);
            ret = true;
        }else{
            ret = false;
        }
        return ret;
    }
    
    /**
     * Logs the action name and, for pointer down and up, the pointer id taken from the bits above
     * ACTION_POINTER_ID_SHIFT. It then logs each pointer's id and integer coordinates, joined by
     * semicolons.
     */
    private void dumpEvent(MotionEvent event) {
        String[] names = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
                "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_" ).append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            sb.append("(pid " ).append(
                    action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(")" );
        }
        sb.append("[" );
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("#" ).append(i);
            sb.append("(pid " ).append(event.getPointerId(i));
            sb.append(")=" ).append((int) event.getX(i));
            sb.append("," ).append((int) event.getY(i));
            if (i + 1 < event.getPointerCount())
                sb.append(";" );
        }
        sb.append("]" );
        Debug2.d( "dump Event : " + sb.toString());
    }
    
}
