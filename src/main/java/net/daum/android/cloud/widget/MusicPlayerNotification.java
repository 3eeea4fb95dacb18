/*
 * Notification for the music player, tied to MusicPlayerActivity. It shows either a file's full
 * name or "artist - title", and does nothing for null input.
 */
package net.daum.android.cloud.widget;

import android.app.Service;

import net.daum.android.cloud.activity.MusicPlayerActivity;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.model.MusicInfo;

public class MusicPlayerNotification extends BaseNotification {

	public MusicPlayerNotification(Service service) {
		super(service, MusicPlayerActivity.class);
	}

	@Override
	public int getNotificationId() {
		return 0;
	}

	public void show(MetaModel mMeta) {
		if(mMeta != null) {
			show(mMeta.getFullname());
		}
	}

	public void show(MusicInfo musicInfo) {
		if(musicInfo != null) {
			// String.valueOf turns a null artist into the text "null"; an artist A with title T
			// gives "A - T".
			StringBuilder sb = new StringBuilder(String.valueOf(musicInfo.getArtist()));
			sb.append(" - ");
			sb.append(musicInfo.getTitle());
			
			show(sb.toString());
		}
	}
}
