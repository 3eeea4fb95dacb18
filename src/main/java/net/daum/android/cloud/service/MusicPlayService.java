/*
 * Bound Android service that streams a playlist of cloud files through a single MediaPlayer.
 * Clients bind, take the service from the binder, register a listener, fill the play list, set the
 * current index and call play(). play() builds a streaming URL for the current item and prepares
 * the player asynchronously. The player's callbacks then update mState and pass prepared,
 * buffering, completion and error events to the listener. mCurrentPlayIndex points into the
 * shuffled list when shuffle is on and into the plain list otherwise, so every change of mode or
 * list must keep the two aligned. Tracks that fail are collected in mPlayFailedList, and
 * navigation gives up once every track has failed.
 */
package net.daum.android.cloud.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.constants.ApiConstant;
import net.daum.android.cloud.dao.DaoManager;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.model.MusicInfo;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.NetworkStatus;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.VersionManager;
import net.daum.android.cloud.widget.MusicPlayerNotification;

public class MusicPlayService extends Service {
	private final IBinder mBinder = new MusicPlayServiceBinder();
	private OnMusicPlayerListener mOnMusicPlayerListener;
	/**
	 * Tracks in the order the client added them.
	 */
	private ArrayList<MetaModel> mPlayList = new ArrayList<MetaModel>();
	/**
	 * Shuffled copy of mPlayList with the track that was current at shuffle time placed first; it
	 * is only filled while shuffle is on.
	 */
	private ArrayList<MetaModel> mRandomPlayList = new ArrayList<MetaModel>();
	
	/**
	 * Created lazily; playPrev and playNext compare its size with the play list's to detect that
	 * every track has failed.
	 */
	private HashSet<MetaModel> mPlayFailedList;	// play failed list
	private MediaPlayer mMediaPlayer;			// media player
 	/**
 	 * Index into mRandomPlayList when shuffle is on, otherwise into mPlayList.
 	 */
 	private int mCurrentPlayIndex = 0;
	private State mState = State.IDLE;
	
	private int mShuffleMode;
	private int mRepeatMode;
	/**
	 * Last percent from the buffering callback; seekTo uses it to keep seeks inside the buffered
	 * part.
	 */
	private int mBufferingPercent;
	
	
	/**
	 * The repeat values are the distinct bits 1, 2 and 4; SHUFFLE_OFF is 1, so changeShuffleMode
	 * can test it with a mask.
	 */
	public static final int SHUFFLE_ON = 0;
	public static final int SHUFFLE_OFF = 1;
	public static final int REPEAT_NO = 1;
	public static final int REPEAT_ONE = 2;
	public static final int REPEAT_ALL = 4;
	
	private MusicInfo musicInfo;
	private MusicPlayerNotification musicPlayerNotification;
	/**
	 * Pending five-second check that a fully buffered track actually starts; later buffering
	 * updates and init() cancel it.
	 */
	private TimerTask mTask;
	
	/**
	 * State kept alongside the MediaPlayer; isPlaying, getDuration and getCurrentPosition read it
	 * instead of querying the player.
	 */
	enum State {
		IDLE,
		// Player is preparing,
		PREPARING, 
		// Player is playing
		STARTED, 
		// Player error
		FAILED, 
		// Player is paused
		PAUSED
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Debug2.d("download service bind");
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Debug2.d("download service unbind");
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		Debug2.d("download service destroy");
		super.onDestroy();
	}
	
	@Override
	public void onCreate() {
		Debug2.d("download service create");
		
		// Creates the player first, then sets shuffle off and repeat none, then the notification
		// helper.
		initMediaPlayer();
		initMode();
		
		initOthers();
	}
	
	private void initOthers() {
		musicPlayerNotification = new MusicPlayerNotification(this);
		
	}
	
	/**
	 * Releases any existing player and builds a new one with every listener attached, so each
	 * play() starts from a fresh idle player.
	 */
	private void initMediaPlayer() {		
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = new MediaPlayer();
		
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Debug2.d("OnError : what=" + what + " ,extra=" + extra);
				errorOccurred();
				// Returning false makes MediaPlayer also call the completion listener after an
				// error.
				return false;
			}
		});
		
		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {			
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				Debug2.d("OnInfo : what=" + what + " ,extra=" + extra);
				return false;
			}
		});
		
		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {	
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				Debug2.d("state=" + String.valueOf(mState));
				if (mOnMusicPlayerListener != null) {
					mOnMusicPlayerListener.onBufferUpdate(percent);
					
					// 예외 기기에서는 준비 중 버퍼링이 20% 이상이면 실패로 처리
					
					if (mState == State.PREPARING && isExceptionalDevice() && percent >= 20) {
						errorOccurred();
					} 
					else if (mState == State.PREPARING && percent >= 100) {
						runTimerTaskForCheckInfiniteBuffering();
					} 
					else {
						// Any other update means buffering is still progressing, so a pending
						// start check is dropped.
						if (mTask != null) {
							mTask.cancel();
							mTask = null;
						}
					}
					
				}
				// Recorded even when no listener is set, because seekTo depends on it.
				mBufferingPercent = percent;
			}
			
			// One-shot check run 5000 ms later on a new Timer thread; if the state is not STARTED
			// by then, the current track is reported as failed.
			public void runTimerTaskForCheckInfiniteBuffering() {
				mTask = new TimerTask() {
					@Override
					public void run() {
						if (mState != State.STARTED) {
							errorOccurred();
						}
					}
				};
				new Timer().schedule(mTask, 5000);
			}
			
			// Reads the device ID from the application object; only ID 200 returns true.
			public boolean isExceptionalDevice() {
				boolean isException = false;
				DaumCloudApplication application = (DaumCloudApplication) getApplicationContext();
				switch (application.getDeviceID()) {
				case 200:
					isException = true;
					break;
				}
				return isException;
			}
		});
		
		
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {			
			@Override
			public void onPrepared(MediaPlayer mp) {
				Debug2.d("onPrepared");
				// Starts playback as soon as preparation ends; the STARTED state set next is what
				// isPlaying and the pending buffering check look for.
				mMediaPlayer.start();
				mState = State.STARTED;
				if (mOnMusicPlayerListener != null) {
					mOnMusicPlayerListener.onPrepared();
				}
			}
		});
		
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {			
			@Override
			public void onCompletion(MediaPlayer mp) {
				Debug2.d("onCompletion");
				if (mOnMusicPlayerListener != null) {
					mOnMusicPlayerListener.onComplete();
				}
			}
		});
		
	}
	
	/**
	 * Adds the current track to the failed set (a set, so repeats are not counted twice), sets
	 * FAILED and notifies the listener. Callers are the player error listener, the buffering
	 * checks (possibly on the timer thread) and play() on an exception.
	 */
	protected void errorOccurred() {
		if (mPlayFailedList == null) {
			mPlayFailedList = new HashSet<MetaModel>();
		}
		mPlayFailedList.add(getCurrentPlay());
		mState = State.FAILED;
		if (mOnMusicPlayerListener != null) {
			mOnMusicPlayerListener.onError();
		}
	}
	
	private void initMode() {
		mShuffleMode = SHUFFLE_OFF;
		mRepeatMode = REPEAT_NO;
	}
	
	public void forceStop() {
	}
	
	public void clearPlayList() {
		if (mPlayList == null) {
			mPlayList = new ArrayList<MetaModel>();
		}
		mPlayList.clear();
	}
	
	public void clearRandomPlayList() {
		if (mRandomPlayList == null) {
			mRandomPlayList = new ArrayList<MetaModel>();
		}
		mRandomPlayList.clear();
	}
	
	public void clearPlayFailedList() {
		if (mPlayFailedList == null) {
			mPlayFailedList = new HashSet<MetaModel>();
		}
		mPlayFailedList.clear();	
	}
	
	public void addToPlayList(MetaModel item) {
		if (mPlayList == null) {
			mPlayList = new ArrayList<MetaModel>();
		}
		mPlayList.add(item);
		// Under shuffle the new track also joins the end of the shuffled order.
		if (isShuffleModeOn()) {
			mRandomPlayList.add(item);
		}
	}
	
	/**
	 * A null list adds nothing.
	 */
	public void addToPlayList(ArrayList<MetaModel> lists) {
		if (mPlayList == null) {
			mPlayList = new ArrayList<MetaModel>();
		}
		
		if (lists != null) {
			mPlayList.addAll(lists);
			if (isShuffleModeOn()) {
				mRandomPlayList.addAll(lists);
			}
		}
	}
	
	/**
	 * Must run while mCurrentPlayIndex still points into mPlayList. It shuffles a copy of the list
	 * and moves the current item to the front, so index 0 keeps the same track. Example: [A,B,C]
	 * with index 1 may become [B,C,A].
	 */
	private void makeRandomList() {
		if (mRandomPlayList == null) {
			mRandomPlayList = new ArrayList<MetaModel>();
		}
		mRandomPlayList.clear();
		
		MetaModel item = mPlayList.get(mCurrentPlayIndex);
		
		mRandomPlayList.addAll(mPlayList);
		Collections.shuffle(mRandomPlayList);
		
		mRandomPlayList.remove(item);
		mRandomPlayList.add(0, item);
		
		int size = mRandomPlayList.size();
		for(int i = 0; i < size; i++) {
			Debug2.d(mRandomPlayList.get(i).getFullname());
		}
		
	}
	
	/**
	 * If more than 3000 ms have played, the current track restarts from 0 and the method returns
	 * false. Otherwise the index moves according to the repeat mode and the new track plays. Under
	 * REPEAT_ONE without fromUser the index is unchanged, so the same track plays again. Returns
	 * false for an empty list or when every track has failed.
	 */
	public boolean playPrev(boolean fromUser) {
		boolean rc = false;
		
		if (mPlayList.size() == 0 || mPlayFailedList.size() == mPlayList.size())
			return rc;
		
		Debug2.d(String.valueOf(getCurrentPosition()));
		if (getCurrentPosition() > 3000) {
			mMediaPlayer.seekTo(0);
		} else {
			if (mRepeatMode == REPEAT_ONE && fromUser) {
				// repeat one 상태에서 이전 트랙 클릭 시, 이전 트랙 실행
				mCurrentPlayIndex = calculatePrevIndex();
			} else if (mRepeatMode == REPEAT_ALL) {
				// repeat all 상태에서 이전 트랙으로 이동
				mCurrentPlayIndex = calculatePrevIndex();
			} else if (mRepeatMode == REPEAT_NO) {
				// repeat none 상태에서 이전 트랙 클릭시 이전 트랙 실행
				int prevIndex = calculatePrevIndex();
				// calculatePrevIndex wraps from the first track to the last; repeat-none undoes
				// that wrap. With 5 tracks at index 0, prev gives 4, which becomes 0 again.
				if (prevIndex == mPlayList.size() - 1) {
					// 첫 트랙에서 이전으로 넘어가면 첫 트랙 유지
					prevIndex = 0;
				}
				mCurrentPlayIndex = prevIndex;
			}
			
			// Stops the current stream before play() replaces the player.
			mMediaPlayer.reset();
			play();
			rc = true;
		}

		return rc;
	}

	/**
	 * Moves the index according to the repeat mode and plays. Under REPEAT_ONE without fromUser
	 * the index stays put, so the track repeats. Under repeat-none, wrapping past the end pauses
	 * and returns false.
	 */
	public boolean playNext(boolean fromUser) {
		boolean rc = false;

		if (mPlayList.size() == 0  || mPlayFailedList.size() == mPlayList.size()) {
			return rc;
		}
		
		Debug2.d(mRepeatMode + ", track=" + mCurrentPlayIndex);
		if (mRepeatMode == REPEAT_ONE && fromUser) {
			// repeat one 상태에서 다음 트랙 클릭 시, 다음 트랙 실행
			mCurrentPlayIndex = calculateNextIndex();
		} else if (mRepeatMode == REPEAT_ALL) {
			// repeat all 상태에서 다음 트랙으로 이동
			mCurrentPlayIndex = calculateNextIndex();
		} else if (mRepeatMode == REPEAT_NO) {
			// repeat none 상태에서 다음 트랙 실행
			int nextIndex = calculateNextIndex();
			// A result of 0 means the last track was playing. With 3 tracks at index 2, the next
			// index is 0, so playback pauses.
			if (nextIndex == 0) {
				// 마지막 재생 트랙 이면 정지
				pause();
				return rc;
			}
			mCurrentPlayIndex = nextIndex;
		} 

		Debug2.d(mRepeatMode + ", play next track=" + mCurrentPlayIndex);
		mMediaPlayer.reset();
		play();
		rc = true;

		return rc;
	}
	
	/**
	 * Wraps past the end to 0 using mPlayList's size; the shuffled list has the same length. With
	 * 3 tracks, index 2 gives 0.
	 */
	private int calculateNextIndex() {
		int rval = mCurrentPlayIndex + 1;
		if (rval >= mPlayList.size()) {
			rval = 0;
		}
		
		return rval;
	}
	
	private int calculatePrevIndex() {
		int rval = mCurrentPlayIndex - 1;
		if (rval < 0) {
			rval = mPlayList.size() - 1;
		}
		
		return rval;
	}
	
	/**
	 * index is a position in mPlayList. With shuffle on, that track is moved to the front of a new
	 * shuffled list and the index becomes 0.
	 */
	public void setCurrentPlayIndex(int index) {
		mCurrentPlayIndex = index;
		if (mShuffleMode == SHUFFLE_ON) {
			makeRandomList();
			mCurrentPlayIndex = 0;
		}

		Debug2.d("index=" + index + ", shuffle=" + mShuffleMode);
	}
	
	public void setCurrentPlayItem(MetaModel metaModel) {
		// Searches whichever list the index refers to; indexOf gives -1 when the item is absent.
		mCurrentPlayIndex = (isShuffleModeOn() ? mRandomPlayList : mPlayList).indexOf(metaModel);
	}
	
	/**
	 * Picks the current track from the active list and builds its streaming URL from parent id and
	 * file id. Session cookie values are URL-encoded into the COOKIE parameter, followed by app
	 * version and network type. The player is then prepared asynchronously, and onPrepared starts
	 * it. An index past the end returns without change.
	 */
	public void play() {
		if (mCurrentPlayIndex >= mPlayList.size()) 
			return;
		
		MetaModel currentPlay;
		if (isShuffleModeOn()) {
			currentPlay = mRandomPlayList.get(mCurrentPlayIndex);
		} else {
			currentPlay = mPlayList.get(mCurrentPlayIndex);
		}
		String parentId = currentPlay.getParentId();
		String fileId = currentPlay.getId();

		String path = ApiConstant.getURL("download.files.example/file/d/{#}/{#}", parentId, fileId);
		try {
			StringBuilder cookies = new StringBuilder();
			cookies.append("HM_CU="	+ DaoManager.getInstance().getCookie("HM_CU") + ";");
			cookies.append("TS="	+ DaoManager.getInstance().getCookie("TS") + ";");
			cookies.append("HTS="	+ DaoManager.getInstance().getCookie("HTS") + ";");
			cookies.append("PROF="	+ DaoManager.getInstance().getCookie("PROF") + ";");
			
			path += "?COOKIE=" + URLEncoder.encode(cookies.toString(), "UTF-8");
			path += "&cd=MOA";
			path += "&appVer=" + VersionManager.getInstance().getCurrentVersion();
			// isWifi is 0 when is3GConnected reports true, and 1 otherwise.
			path += "&isWifi=" + (NetworkStatus.is3GConnected() ? "0" : "1");
		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Debug2.d(path);
		try {
			// PREPARING is set before the new player exists, so resume and the buffering callbacks
			// see the preparing state.
			mState = State.PREPARING;
			initMediaPlayer();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			Debug2.d("exception occured while in prepare");
			// state error 되었을 때
			errorOccurred();
		}
		
	}
	
	/**
	 * Uses musicInfo only when both artist and title are set; otherwise it shows the current play
	 * item.
	 */
	private void showNotification() {
		boolean isExistMusicInfo = false;
		
		if (musicInfo != null) {
			if (StringUtils.isNotNull(musicInfo.getArtist())
					&& StringUtils.isNotNull(musicInfo.getTitle())) {
				isExistMusicInfo = true;
			}
		}
		
		if (isExistMusicInfo) {
			musicPlayerNotification.show(musicInfo);
		} else {
			musicPlayerNotification.show(getCurrentPlay());
		}
	}
	
	private void hideNotification() {
		musicPlayerNotification.hide();
	}
	
	/**
	 * Ignored while preparing; any other state starts the player and shows the notification.
	 */
	public void resume() {
		if (mState != State.PREPARING) {
			mState = State.STARTED;
			mMediaPlayer.start();
			Debug2.d("resume => showNotification");
			showNotification();
		}
	}
	
	/**
	 * Acts only in STARTED, so pausing a paused, preparing or failed track does nothing.
	 */
	public void pause() {
		if (isPlaying()) {
			mState = State.PAUSED;
			mMediaPlayer.pause();
			hideNotification();
		}
	}
	
	/**
	 * stop then reset returns the player to idle, ready for a new data source.
	 */
	public void stop() {
		mMediaPlayer.stop();
		mMediaPlayer.reset();
		mState = State.IDLE;
		hideNotification();
	}
	
	public boolean isPlaying() {
		boolean rc = false;
		if (mMediaPlayer != null && mState == State.STARTED) {
			rc = true;
		}
		return rc;
	}
	
	/**
	 * Returns null when the index is out of range for the active list, for example -1 or past the
	 * end after a removal.
	 */
	public MetaModel getCurrentPlay() {
		MetaModel ret = null;
		
		if (isShuffleModeOn()) {
			if (mRandomPlayList == null) {
				mRandomPlayList = new ArrayList<MetaModel>();
			}
			
			if (mRandomPlayList.size() > mCurrentPlayIndex && mCurrentPlayIndex >= 0) {
				ret = mRandomPlayList.get(mCurrentPlayIndex);
			}
			
		} else {
			if (mPlayList == null) {
				mPlayList = new ArrayList<MetaModel>();
			}
			
			if (mPlayList.size() > mCurrentPlayIndex && mCurrentPlayIndex >= 0) {
				ret = mPlayList.get(mCurrentPlayIndex);
			}
		}
		
		
		return ret;
	}
	
	/**
	 * Empties every list and resets the player but leaves the index, state and modes unchanged.
	 */
	public void reset() {
		clearPlayList();
		clearPlayFailedList();
		clearRandomPlayList();
		
		hideNotification();
		
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
		}
	}
	
	/**
	 * Sets the field to null; a later play() builds a new player through initMediaPlayer.
	 */
	public void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	/**
	 * Cycles none → all → one → none.
	 */
	public void changeRepeatMode() {
		switch (mRepeatMode) {
		case REPEAT_NO:
			mRepeatMode = REPEAT_ALL;
			break;
		case REPEAT_ONE:
			mRepeatMode = REPEAT_NO;
			break;
		case REPEAT_ALL:
			mRepeatMode = REPEAT_ONE;
			break;
		}
	}
	
	public void changeShuffleMode() {
		// SHUFFLE_OFF is 1 and SHUFFLE_ON is 0, so mode & 1 equals 1 only when shuffle is off; the
		// mode flips either way.
		mShuffleMode = (mShuffleMode & SHUFFLE_OFF) == SHUFFLE_OFF
					? SHUFFLE_ON : SHUFFLE_OFF;
		
		if (mShuffleMode == SHUFFLE_ON) {
			makeRandomList();
			mCurrentPlayIndex = 0;
		} else {
			// Maps the current shuffled track back to its position in mPlayList, so the same track
			// stays current.
			MetaModel item = mRandomPlayList.get(mCurrentPlayIndex);
			mCurrentPlayIndex = mPlayList.indexOf(item);
			mRandomPlayList.clear();
		}
		
		Debug2.d(String.valueOf(mCurrentPlayIndex));
	}
	
	public int getRepeatMode() {
		return mRepeatMode;
	}
	
	public int getShuffleMode() {
		return mShuffleMode;
	}
	
	public void seekTo(int progress) {
		// Limits the seek to the buffered span. With buffering at 50% and a duration of 200000 ms
		// the limit is 100000, so a request for 150000 goes to 100000.
		long length = mBufferingPercent * mMediaPlayer.getDuration() / 100;
		int i_length = length < progress ? (int) length : progress;
		// A paused player stays paused at the new position.
		boolean playing = isPlaying();
		mMediaPlayer.pause();
		mMediaPlayer.seekTo(i_length);
		if (playing) {
			mMediaPlayer.start();
		}
	}
	
	public int getDuration() {
		// Gives 0 unless the track is started or paused, so a preparing or failed player is not
		// queried.
		return isPlaying() || mState == State.PAUSED ? mMediaPlayer.getDuration() : 0;
	}
	
	public int getCurrentPosition() {
		return isPlaying() || mState == State.PAUSED ? mMediaPlayer.getCurrentPosition() : 0;
	}
	
	public void setOnMusicPlayerListener(OnMusicPlayerListener lis) {
		mOnMusicPlayerListener = lis;
	}
	
	public boolean isShuffleModeOn() {
		return mShuffleMode == SHUFFLE_ON;
	}
	
	public void init() {
		mState = State.IDLE;
		mCurrentPlayIndex = 0;
		mBufferingPercent = 0;
		clearPlayList();
		clearPlayFailedList();
		clearRandomPlayList();
		
		initMediaPlayer();
		
		if (mTask != null) {
			mTask.cancel();
		}
	}
	
	public boolean isPrepared() {
		return mState == State.STARTED ? true : false;
	}

	public void setMusicInfo(MusicInfo musicInfo) {
		this.musicInfo = musicInfo;
		Debug2.d("setMusicInfo => showNotification");
		showNotification();
	}

	public int getCurrentPlayIdx() {
		return mCurrentPlayIndex;
	}

	/**
	 * Removes the first entry matching the current track's parent id and id from both lists, and
	 * drops it from the failed set. It then plays whatever now occupies the same index, which is
	 * the following track. If the removed track was last, nothing plays. A current track must
	 * exist.
	 */
	public void removeCurrentAndPlayNext() {
		MetaModel destFile = null;
		MetaModel currentPlay = getCurrentPlay();
		
		for (int i = 0; i < mPlayList.size(); i++) {
			destFile = mPlayList.get(i);
			
			if (currentPlay.getParentId().equals(destFile.getParentId()) 
					&& currentPlay.getId().equals(destFile.getId())) {
				mPlayList.remove(i);
				break;
			}
		}
		
		for (int i = 0; i < mRandomPlayList.size(); i++) {
			destFile = mRandomPlayList.get(i);
			
			if (currentPlay.getParentId().equals(destFile.getParentId()) 
					&& currentPlay.getId().equals(destFile.getId())) {
				mRandomPlayList.remove(i);
				break;
			}
		}
		
		// A removed track no longer counts against the tracks left to play.
		if (mPlayFailedList != null) {
			mPlayFailedList.remove(currentPlay);
		}
		mMediaPlayer.reset();
		
		if (mCurrentPlayIndex < mPlayList.size()) {
			play();
		}
	}
	
	
	/**
	 * Returned from onBind; local clients call getService for direct access to this instance.
	 */
	public class MusicPlayServiceBinder extends Binder {
		public MusicPlayService getService() {
			return MusicPlayService.this;
		}
	}
	
	/**
	 * Callbacks come from the player listeners; onError may arrive on the timer thread.
	 */
	public interface OnMusicPlayerListener {
		public void onPrepared();
		public void onBufferUpdate(int percent);
		public void onInvalidFileException();
		public void onComplete();
		public void onError();
	}
}
