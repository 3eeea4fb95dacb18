/*
 * Specializes MetaModel for files. Parsing from JSON or from a Parcel is handed to
 * MetaModel.createModel with a fresh FileModel to fill. Icon lookups pass the inherited icon and
 * extension fields to ImageUtils, in a small and a big size.
 */
package net.daum.android.cloud.model;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import net.daum.android.cloud.dao.exception.InvalidResponseException;
import net.daum.android.cloud.util.ImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FileModel extends MetaModel {

	public static final Parcelable.Creator<FileModel> CREATOR = new Parcelable.Creator<FileModel>() {
		public FileModel createFromParcel(Parcel in) {
			// The cast needs MetaModel.createModel to return a FileModel, which holds when it
			// returns the instance it is given.
			return (FileModel) MetaModel.createModel(in, new FileModel());
		}

		public FileModel[] newArray(int size) {
			return new FileModel[size];
		}
	};

	@Override
	public int getIconDrawableId(Resources resource) {
		return ImageUtils.getIconResource(this.icon, this.extension, resource);
	}

	public int getBigIconDrawableId(Resources resource) {
		return ImageUtils.getBigIconResource(this.icon, this.extension, resource);
	}

	public static FileModel createModel(String jsonStr) throws Exception {
		JSONObject object;
		
		try {
			object = new JSONObject(jsonStr);
		} catch (JSONException e) {
		
			throw new InvalidResponseException();
		}

		return createModel(object);
	}

	public static FileModel createModel(JSONObject object) {
		return (FileModel) createModel(object, new FileModel());
	}
}
