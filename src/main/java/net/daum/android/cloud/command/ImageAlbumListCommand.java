/*
 * Loads an image album list through a MetadataDaoImpl, then asks the DAO for the album total count
 * on that same object before returning it. The loading dialog is replaced with
 * LoadingDialog.show(context, 0).
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.MetadataDao;
import net.daum.android.cloud.dao.MetadataDaoImpl;
import net.daum.android.cloud.model.ImageAlbum;
import net.daum.android.cloud.util.Utils;
import net.daum.android.cloud.widget.LoadingDialog;

public class ImageAlbumListCommand extends
		BaseCommand<ImageAlbum, ImageAlbum> {

	public ImageAlbumListCommand(Context context) {
		super(context);
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new MetadataDaoImpl();
	}
	
	@Override
	public ImageAlbum onBackground(ImageAlbum... params) throws Exception {
		ImageAlbum album = ((MetadataDao) dao).getImageAlbumList(params[0]);
		((MetadataDao) dao).getImageAlbumTotalCount(album);
		return album;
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
