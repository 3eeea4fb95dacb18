/*
 * Contract for a media category: initData loads items through a Context, the two getters expose
 * the loaded items and their groupings, and getAdapter renders a given list with its selection
 * state.
 */
package net.daum.android.cloud.model.content;

import android.content.Context;
import android.widget.ListAdapter;

import java.util.ArrayList;

import net.daum.android.cloud.widget.MultySelectView;

public interface MediaType<E> {
    public static final int IMAGE_TYPE = 1;
    public static final int VIDEO_TYPE = 2;
    public static final int AUDIO_TYPE = 4;

    public void initData(Context context);
    public ArrayList<E> getBucketList();
    public ArrayList<E> getDataList();
    public ListAdapter getAdapter(Context context, ArrayList<E> list, MultySelectView<MediaModel> gridView);
}
