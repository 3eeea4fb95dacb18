/*
 * Holds a flat record of twenty-two string fields taken from a server JSON response, and carries
 * it between Android components as a Parcelable. createModel copies each field from the JSON key
 * of the same name, and the setters and getters give plain access. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order, because a Parcel stores values by
 * position, not by name. CREATOR joins that constructor to Android's unparceling.
 */
package net.daum.android.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.daum.android.cloud.dao.exception.InvalidResponseException;

import org.json.JSONException;
import org.json.JSONObject;

public class FellowModel implements Parcelable {
	/**
	 * Fields are package-private, so other classes in this package can read and write them without
	 * the accessors.
	 */
	String name;
	String bytes;
	String id;
	String authority;
	
	String status;
	String fromDaumId;
	String toDaumId;
	String toDiskId;
	String inviteeMail;
	String shareyn;
	String shareid;

	String fromDaumName;
	String toDaumName;
	String inviteNo;
	String fromDiskId;
	String invitedName;
	String sharedDate;
	String endDate;
	String invitedDate;
	String availDate;
	String shareCount;
	String hostMail;
	
	public FellowModel() {
	}
	
	/**
	 * Reads the fields in the same order writeToParcel writes them; adding, removing or reordering
	 * a field needs the same change in both places. A null Parcel leaves every field null.
	 */
	public FellowModel(Parcel src) {
		// 받는게 필요할때
		if(src != null) {
			name = src.readString();
			bytes = src.readString();
			id = src.readString();
			authority = src.readString();
			
			status = src.readString();
			fromDaumId = src.readString();
			toDaumId = src.readString();
			toDiskId = src.readString();
			inviteeMail = src.readString();
			shareyn = src.readString();
			shareid = src.readString();

			fromDaumName = src.readString();
			toDaumName = src.readString();
			inviteNo = src.readString();
			fromDiskId = src.readString();
			invitedName = src.readString();
			sharedDate = src.readString();
			endDate = src.readString();
			invitedDate = src.readString();
			availDate = src.readString();
			shareCount = src.readString();
			hostMail = src.readString();
		}
			
	}

	/* Get methods */
	public String getName() { return name; }
	public String getBytes() { return bytes; }
	public String getId() { return id; }
	public String getAuthority() { return authority; }
	
	public String getStatus() { return status; }
	public String getFromDaumId() { return fromDaumId; }
	public String getToDaumId() { return toDaumId; }
	public String getToDiskId() { return toDiskId; }
	public String getInviteeMail() { return inviteeMail; }
	public String getShareyn() { return shareyn; }
	public String getShareid() { return shareid; }

	public String getFromDaumName() { return fromDaumName; }
	public String getToDaumName() { return toDaumName; }
	public String getInviteNo() { return inviteNo; }
	public String getFromDiskId() { return fromDiskId; }
	public String getInvitedName() { return invitedName; }
	public String getSharedDate() { return sharedDate; }
	public String getEndDate() { return endDate; }
	public String getInvitedDate() { return invitedDate; }
	public String getAvailDate() { return availDate; }
	public String getShareCount() { return shareCount; }
	public String getHostMail() { return hostMail; }
	
	/**
	 * True only when status is exactly "I"; a null or empty status gives false, and calling equals
	 * on the literal avoids a NullPointerException.
	 */
	public boolean isWaitStatus() {
		return ("I".equals(status));
	}

	/* Set methods */
	public void setName(String name) { this.name = name; }
	public void setBytes(String bytes) { this.bytes = bytes; }
	public void setId(String id) { this.id = id; }
	public void setAuthority(String authority) { this.authority = authority; }
	
	public void setStatus(String status) { this.status = status;  }
	public void setFromDaumId(String fromDaumId) { this.fromDaumId = fromDaumId; }
	public void setToDaumId(String toDaumId) { this.toDaumId = toDaumId; }
	public void setToDiskId(String toDiskId) { this.toDiskId = toDiskId; }
	public void setInviteeMail(String inviteeMail) {this.inviteeMail = inviteeMail; }
	public void setShareyn(String shareyn ) { this.shareyn = shareyn; }
	public void setShareid(String shareid) { this.shareid = shareid; }
	public void setFromDaumName(String fromDaumName) { this.fromDaumName = fromDaumName; }
	public void setToDaumName(String toDaumName) { this.toDaumName = toDaumName; }
	public void setInviteNo(String inviteNo) { this.inviteNo = inviteNo; }
	public void setFromDiskId(String fromDiskId) { this.fromDiskId = fromDiskId; }
	public void setInvitedName(String invitedName) { this.invitedName = invitedName; }
	public void setSharedDate(String sharedDate) { this.sharedDate = sharedDate; }
	public void setEndDate(String endDate) { this.endDate = endDate; }
	public void setInvitedDate(String invitedDate) { this.invitedDate = invitedDate; }
	public void setAvailDate(String availDate) { this.availDate = availDate; }
	public void setShareCount(String shareCount) { this.shareCount = shareCount; }
	public void setHostMail(String hostMail) { this.hostMail = hostMail; }

	
	/* Parcelable methods */
	@Override
	public int describeContents() {
		// Returns 0 because the object holds only strings, not file descriptors.
		return 0;
	}

	/**
	 * The write order here is the read order in the Parcel constructor; each null field is written
	 * as a null string and read back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest,	int flags) {
		dest.writeString(name);
		dest.writeString(bytes);
		dest.writeString(id);
		dest.writeString(authority);
		
		dest.writeString(status);
		dest.writeString(fromDaumId);
		dest.writeString(toDaumId);
		dest.writeString(toDiskId);
		dest.writeString(inviteeMail);
		dest.writeString(shareyn);
		dest.writeString(shareid);

		dest.writeString(fromDaumName);
		dest.writeString(toDaumName);
		dest.writeString(inviteNo);
		dest.writeString(fromDiskId);
		dest.writeString(invitedName);
		dest.writeString(sharedDate);
		dest.writeString(endDate);
		dest.writeString(invitedDate);
		dest.writeString(availDate);
		dest.writeString(shareCount);
		dest.writeString(hostMail);
		
	}

	/**
	 * Android calls this to rebuild objects written by writeToParcel and to allocate typed arrays
	 * of them.
	 */
	public static final Parcelable.Creator<FellowModel> CREATOR = new Parcelable.Creator<FellowModel>() {
		public FellowModel createFromParcel(Parcel source) {
			return new FellowModel(source);
		}

		public FellowModel[] newArray(int size) {
			return new FellowModel[size];
		}
	};
	
	/* To/From JSON methods */
	public static FellowModel createModel(String jsonStr) throws Exception {
		JSONObject object;
		
		try {
			// A parse failure becomes InvalidResponseException, so callers see one error type for
			// bad responses.
			object = new JSONObject(jsonStr);
		} catch (JSONException e) {
		
			throw new InvalidResponseException();
		}

		return createModel(object);
	}

	/**
	 * Never returns null; any absent key becomes an empty string through optString, and the object
	 * argument must not be null.
	 */
	public static FellowModel createModel(JSONObject object) {
	
		FellowModel fellow = new FellowModel();
		// Each key name matches its field name, so a new field needs a line here as well as in
		// both Parcel methods.
		fellow.setName(object.optString(("name")));
		fellow.setBytes(object.optString("bytes"));
		fellow.setId(object.optString("id"));
		fellow.setAuthority(object.optString("authority"));

		fellow.setStatus(object.optString("status"));
		fellow.setFromDaumId(object.optString("fromDaumId"));
		fellow.setToDaumId(object.optString("toDaumId"));		
		fellow.setToDiskId(object.optString("toDiskId"));
		fellow.setInviteeMail(object.optString("inviteeMail"));
		fellow.setShareyn(object.optString("shareyn"));
		fellow.setShareid(object.optString("shareid"));
		fellow.setFromDaumName(object.optString("fromDaumName"));
		fellow.setToDaumName(object.optString("toDaumName"));
		fellow.setInviteNo(object.optString("inviteNo"));
		fellow.setFromDiskId(object.optString("fromDiskId"));
		fellow.setInvitedName(object.optString("invitedName"));
		fellow.setSharedDate(object.optString("sharedDate"));
		fellow.setEndDate(object.optString("endDate"));
		fellow.setInvitedDate(object.optString("invitedDate"));
		fellow.setAvailDate(object.optString("availDate"));
		fellow.setShareCount(object.optString("shareCount"));
		fellow.setHostMail(object.optString("hostMail"));
		
		return fellow;
	}
}
