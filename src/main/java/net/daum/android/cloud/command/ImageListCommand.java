/*
 * Loads an image file list by passing the first ImageFileList to MetadataDao.getImageList and
 * returning what it gives back. As in ImageAlbumListCommand, the dialog comes from
 * LoadingDialog.show(context, 0), and pre calls Utils.isCurrentActivityForeground before the base
 * pre step.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.MetadataDao;
import net.daum.android.cloud.dao.MetadataDaoImpl;
import net.daum.android.cloud.model.ImageFileList;
import net.daum.android.cloud.util.Utils;
import net.daum.android.cloud.widget.LoadingDialog;

public class ImageListCommand extends
		BaseCommand<ImageFileList, ImageFileList> {

	public ImageListCommand(Context context) {
		super(context);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new MetadataDaoImpl();
	}
	
	@Override
	public ImageFileList onBackground(ImageFileList... params) throws Exception {
		// Only the first ImageFileList is read.
		return ((MetadataDao) dao).getImageList(params[0]);
    }
	@Override
	protected LoadingDialog createAndShowLoadingDialog() {
		return LoadingDialog.show(context, 0);
	}
	
	@Override
	public void pre() {
		Utils.isCurrentActivityForeground(context);
        super.pre();
	}

}
