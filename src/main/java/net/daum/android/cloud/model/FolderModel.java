/*
 * Specializes MetaModel for folders: picks a folder icon from root and sharing state, and compares
 * two folders by id and name. JSON and Parcel parsing go to MetaModel.createModel with a fresh
 * FolderModel.
 */
package net.daum.android.cloud.model;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import net.daum.android.cloud.R;
import net.daum.android.cloud.dao.exception.InvalidResponseException;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.util.Debug2;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderModel extends MetaModel implements Cloneable {
	
	public static final Parcelable.Creator<FolderModel> CREATOR = new Parcelable.Creator<FolderModel>() {
		public FolderModel createFromParcel(Parcel in) {
			return (FolderModel) MetaModel.createModel(in, new FolderModel());
		}

		public FolderModel[] newArray(int size) {
			return new FolderModel[size];
		}
	};

	@Override
	public int getIconDrawableId(Resources resource) {
		// The root check runs first, so the folder whose id equals the stored root id always gets
		// the home icon, even when shared; otherwise a shared root share, a shared sub-folder and
		// an unshared folder each get their own icon.
		if (id != null && id.equals(CloudPreference.getInstance().getRootID()))
            return R.drawable.ico_cloud_home;
        else
        	if (isShared())
        		if (isRootShare())
        			return R.drawable.ico_folder_share_small;
        		else
        			return R.drawable.ico_folder_share_sub_small;
        	else
        		return R.drawable.ico_folder_normal_small;
	}

	public int getLageIconDrawableId() {
    	// Unlike the small variant, there is no root-folder check, so the root folder gets a
    	// sharing-based or normal large icon.
    	if (isShared())
    		if (isRootShare())
    			return R.drawable.ico_folder_share_big;
    		else
    			return R.drawable.ico_folder_share_sub_big;
    	else
    		return R.drawable.ico_folder_normal_big;
	}

	public static FolderModel createModel(String jsonStr) throws Exception {
		JSONObject object;
		
		try {
			object = new JSONObject(jsonStr);
		} catch (JSONException e) {
		
			throw new InvalidResponseException();
		}

		return createModel(object);
	}

	public static FolderModel createModel(JSONObject object) {
		return (FolderModel) createModel(object, new FolderModel());
	}

	public static boolean isSameFolder(FolderModel ori, FolderModel other) {
		Debug2.d("isSameFolder => a.id : %s, b.id : %s, a.name : %s, b.name : %s", 
				ori.getId(), other.getId(), ori.getName(), other.getName());
		
		// Folders match only when both id and name match; two null values count as equal, one null
		// against a value does not.
		return isSameString(ori.getId(), other.getId())
				&& isSameString(ori.getName(), other.getName());
	}

	private static boolean isSameString(String ori, String other) {
		if (ori == null && other == null)
			return true;
		else if (ori != null && other != null)
			return ori.equals(other);
		return false;
	}
}
