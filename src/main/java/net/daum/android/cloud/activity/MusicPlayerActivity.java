/*
 * onCreate takes the list from the application's pass-argument store and the start index from the
 * Intent. File box items go to another app. Otherwise the MetaModel entries are loaded into the
 * application's MusicPlayService, and playback starts. Apart from mPausedByUser, mSeeking and
 * mShownItem, playback state lives in the service, and every update* method reads it back and
 * redraws. Service events come through mPlayerListener, and a Handler loop refreshes the seek bar
 * once a second between onResume and onPause. close packs mList and mDeleted for the caller, and
 * onDestroy gives the service a BackgroundListener.
 */
package net.daum.android.cloud.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.DeleteCommand;
import net.daum.android.cloud.command.MusicInfoCommand;
import net.daum.android.cloud.command.StarCommand;
import net.daum.android.cloud.model.FileBoxItemModel;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.model.MusicInfo;
import net.daum.android.cloud.service.MusicPlayService;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.MusicCoverImageLoader;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;

/**
 * Player screen for a list of cloud audio files. The list comes as the pass-argument "p_list" and
 * the file to start with as the extra "p_index"; the bound MusicPlayService streams them, this
 * screen only drives it and shows its state. Started from the player notification (no list), it
 * shows whatever the service is playing. On leaving, the list (stars may have changed) goes back
 * as the pass-argument "r_list" and a file deleted here as the extra "r_deleted". Music keeps
 * playing after the screen is closed.
 */
public class MusicPlayerActivity extends BaseActivity {
	public static final String PARAMS_LIST = "p_list";
	public static final String PARAMS_INDEX = "p_index";
	public static final String RETURN_LIST = "r_list";
	public static final String RETURN_DELETED = "r_deleted";

	/**
	 * Milliseconds between seek bar refreshes; the loop runs only between onResume and onPause.
	 */
	private static final long PROGRESS_INTERVAL = 1000;

	private TitlebarView mTitlebar;
	private ImageView mCoverView;
	private TextView mArtistAlbumView;
	private TextView mPlayingOrderView;
	private TextView mCurrentTimeView;
	private TextView mTotalTimeView;
	private SeekBar mSeekBar;
	private ImageButton mPlayBtn;
	private Button mRepeatBtn;
	private Button mShuffleBtn;
	private ImageButton mStarBtn;

	/**
	 * Stays null when the file box path or a missing service ends onCreate early, which is why
	 * onResume and onDestroy check it.
	 */
	private MusicPlayService mService;
	/**
	 * The same MetaModel objects the caller passed, in its order. It is empty when no list came,
	 * shrinks on a delete, and is handed back by close.
	 */
	private ArrayList<MetaModel> mList = new ArrayList<MetaModel>();
	private MetaModel mDeleted;
	/**
	 * The entry whose title and cover were last drawn, compared by reference so those views reset
	 * only when the track really changes.
	 */
	private MetaModel mShownItem;
	/** Set when the user paused, so the play button resumes instead of starting over. */
	private boolean mPausedByUser = false;
	/**
	 * True while a finger is on the seek bar, so the one-second refresh does not pull the thumb
	 * away from the user.
	 */
	private boolean mSeeking = false;

	private MusicCoverImageLoader mCoverLoader = new MusicCoverImageLoader();
	private Handler mHandler = new Handler();

	/**
	 * Refreshes progress and reposts itself; the Handler was made on the main thread, so each run
	 * touches views on that thread.
	 */
	private Runnable mProgressUpdater = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			mHandler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DaumCloudApplication application = (DaumCloudApplication) getApplicationContext();
		@SuppressWarnings("unchecked")
		ArrayList<Object> list = application.popPassArgument(PARAMS_LIST);
		int index = getIntent().getIntExtra(PARAMS_INDEX, 0);

		// File box lists are local files, which the streaming service cannot play; the chosen one
		// goes to the phone's own player instead.
		if (list != null && !list.isEmpty() && list.get(0) instanceof FileBoxItemModel) {
			// The index is clamped into the list: with 3 items, 7 becomes 2 and -1 becomes 0.
			playLocalFile((FileBoxItemModel) list.get(Math.min(Math.max(index, 0), list.size() - 1)));
			return;
		}

		mService = application.getMusicPlayService();
		if (mService == null) {
			Toast.makeText(this, R.string.music_player_error_occur, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		initLayout();
		initTitlebar();
		initButtons();

		// The listener goes in before play so that onPrepared for the first track reaches this
		// screen.
		mService.setOnMusicPlayerListener(mPlayerListener);

		// With no list the service's playlist is left untouched and mList stays empty, so the
		// order text is never set.
		if (list != null) {
			for (Object item : list) {
				mList.add((MetaModel) item);
			}
			// An empty list gives nothing to play, so the screen closes before touching the
			// service.
			if (mList.isEmpty()) {
				finish();
				return;
			}
			Debug2.d("MusicPlayer : " + mList.size() + " files, start at " + index);
			// Order matters: the playlist is filled before the start index is set, and play comes
			// last.
			mService.init();
			mService.addToPlayList(mList);
			mService.setCurrentPlayIndex(index);
			mService.play();
		}

		updateTrackInfo();
		updateModeButtons();
	}

	/**
	 * Opens the file with another app through ACTION_VIEW and a MIME type from the name's
	 * extension; if no app can take it, a toast is shown instead.
	 */
	private void playLocalFile(FileBoxItemModel item) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(item.getPath())), FileUtils.getMimeTypeFromExtension(item.getName()));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.music_player_cannot_play, Toast.LENGTH_SHORT).show();
		}
		// RESULT_CANCELED with no r_list, as nothing in the caller's list changed here.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mService != null) {
			// post, not postDelayed, so the first refresh comes at once instead of a second later.
			mHandler.post(mProgressUpdater);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the loop while hidden; it has no effect when nothing was posted.
		mHandler.removeCallbacks(mProgressUpdater);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending cover loads are cancelled so none lands in a destroyed view.
		mCoverLoader.cancelAllTask();
		if (mService != null) {
			// Without the screen the playlist still goes on, and the notification follows it.
			mService.setOnMusicPlayerListener(new BackgroundListener(mService));
		}
	}

	private void initLayout() {
		setContentView(R.layout.music_player_activity);

		mTitlebar = (TitlebarView) findViewById(R.id.music_player_activity_titlebar);
		mCoverView = (ImageView) findViewById(R.id.music_player_activity_cover_view);
		mArtistAlbumView = (TextView) findViewById(R.id.music_player_artist_album_name);
		mPlayingOrderView = (TextView) findViewById(R.id.music_player_playing_order);
		mCurrentTimeView = (TextView) findViewById(R.id.music_player_activity_current_time);
		mTotalTimeView = (TextView) findViewById(R.id.music_player_activity_total_time);
		mSeekBar = (SeekBar) findViewById(R.id.music_player_activity_seekbar);
		mPlayBtn = (ImageButton) findViewById(R.id.music_player_activity_play_btn);
		mRepeatBtn = (Button) findViewById(R.id.music_player_activity_repeat_btn);
		mShuffleBtn = (Button) findViewById(R.id.music_player_activity_shuffle_btn);
		mStarBtn = (ImageButton) findViewById(R.id.star_button);
	}

	private void initTitlebar() {
		mTitlebar.getTitlebarItem().setLeftAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	private void initButtons() {
		mPlayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three cases: while playing, a tap pauses and sets the flag; after a user pause,
				// it resumes at the same point; anything else calls play.
				if (mService.isPlaying()) {
					mService.pause();
					mPausedByUser = true;
				} else if (mPausedByUser) {
					mService.resume();
					mPausedByUser = false;
				} else {
					mService.play();
				}
				updatePlayButton();
			}
		});

		findViewById(R.id.music_player_activity_prev_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag belongs to the old track's pause, so it is cleared before moving to
				// another track.
				mPausedByUser = false;
				mService.playPrev(true);
				updateTrackInfo();
			}
		});

		findViewById(R.id.music_player_activity_next_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPausedByUser = false;
				mService.playNext(true);
				updateTrackInfo();
			}
		});

		mRepeatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mService.changeRepeatMode();
				updateModeButtons();
			}
		});

		mShuffleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a current entry the tap is ignored; otherwise track info is redrawn too,
				// since the shown position comes from getCurrentPlayIdx.
				if (mService.getCurrentPlay() == null) {
					return;
				}
				mService.changeShuffleMode();
				updateModeButtons();
				updateTrackInfo();
			}
		});

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags rewrite the time text here; updateProgress sets it itself for its own
				// changes.
				if (fromUser) {
					mCurrentTimeView.setText(formatTime(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mSeeking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mSeeking = false;
				// A seek is sent only while playing or user-paused; otherwise the drag is dropped
				// and updateProgress moves the thumb back to the service's position.
				if (mService.isPlaying() || mPausedByUser) {
					mService.seekTo(seekBar.getProgress());
				}
				updateProgress();
			}
		});

		mStarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleStar();
			}
		});

		findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same guard as shuffle; delete runs only from the dialog's listener.
				if (mService.getCurrentPlay() == null) {
					return;
				}
				new SimpleDialogBuilder(MusicPlayerActivity.this, R.string.dialog_msg_delete,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								delete();
							}
						}, null).show();
			}
		});
	}

	private void toggleStar() {
		// The item is captured now, so a reply arriving after a skip still flips the entry that
		// was tapped.
		final MetaModel item = mService.getCurrentPlay();
		if (item == null) {
			return;
		}
		new StarCommand(this).setCallback(new BaseCommand.CommandCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// The same object sits in mList, so the new flag goes back with r_list.
				item.setStarflag(!item.isStarred());
				updateStarButton();
			}
		}).execute(new MetaModel[] { item });
	}

	/**
	 * Deletes the file being played. The service drops it and plays the next one, and the screen
	 * closes so the caller removes it from its list.
	 */
	private void delete() {
		final MetaModel item = mService.getCurrentPlay();
		if (item == null) {
			return;
		}
		new DeleteCommand(this).setCallback(new BaseCommand.CommandCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Debug2.d("MusicPlayer : deleted " + item.getFullname());
				mDeleted = item;
				// Removed here so r_list no longer holds it, before the service moves on and the
				// screen closes.
				mList.remove(item);
				mService.removeCurrentAndPlayNext();
				close();
			}
		}).execute(new MetaModel[] { item });
	}

	/**
	 * Shows the current entry: name, order, cover, star; the artist line waits for the music info
	 * that onPrepared fetches.
	 */
	private void updateTrackInfo() {
		MetaModel item = mService.getCurrentPlay();
		// The play button is refreshed even when there is no entry.
		updatePlayButton();
		if (item == null) {
			return;
		}
		if (item != mShownItem) {
			mShownItem = item;
			mTitlebar.getTitlebarItem().setTitleText(item.getFullname());
			// Artist line and cover are cleared first so the previous track's text and art do not
			// linger while the new ones load.
			mArtistAlbumView.setText("");
			mCoverView.setImageDrawable(null);
			mCoverLoader.loadMusicCoverImage(item, mCoverView, ImageView.ScaleType.FIT_CENTER);
			// Both bars restart at zero until the next refresh or buffer update.
			mSeekBar.setProgress(0);
			mSeekBar.setSecondaryProgress(0);
		}
		if (!mList.isEmpty()) {
			// Shown 1-based: index 0 of 5 items reads "1 / 5".
			mPlayingOrderView.setText((mService.getCurrentPlayIdx() + 1) + " / " + mList.size());
		}
		updateStarButton();
	}

	private void updateStarButton() {
		MetaModel item = mService.getCurrentPlay();
		boolean starred = item != null && item.isStarred();
		mStarBtn.setImageResource(starred ? R.drawable.tab_star_on : R.drawable.tab_star_off);
	}

	private void updatePlayButton() {
		mPlayBtn.setImageResource(mService.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	private void updateModeButtons() {
		switch (mService.getRepeatMode()) {
		case MusicPlayService.REPEAT_ALL:
			mRepeatBtn.setText(R.string.music_player_repeat_all);
			break;
		case MusicPlayService.REPEAT_ONE:
			mRepeatBtn.setText(R.string.music_player_repeat_one);
			break;
		// Any other mode reads as no repeat.
		default:
			mRepeatBtn.setText(R.string.music_player_repeat_no);
			break;
		}
		mShuffleBtn.setText(mService.isShuffleModeOn() ? R.string.music_player_shuffle_on : R.string.music_player_shuffle_off);
	}

	private void updateProgress() {
		int duration = mService.getDuration();
		int position = mService.getCurrentPosition();
		// While seeking, the bar and time text are left to the user's drag.
		if (mSeeking) {
			return;
		}
		// Max and progress are both in milliseconds, so a 3:05 track has max 185000.
		mSeekBar.setMax(duration);
		mSeekBar.setProgress(position);
		mCurrentTimeView.setText(formatTime(position));
		mTotalTimeView.setText(formatTime(duration));
	}

	private static String formatTime(int millis) {
		// Milliseconds become fractional seconds: 185500 gives 185.5.
		return StringUtils.getDurationFromSeconds(millis / 1000f);
	}

	private void loadMusicInfo(final MetaModel item) {
		new MusicInfoCommand(this).setCallback(new BaseCommand.CommandCallback<MusicInfo>() {
			@Override
			public void onSuccess(MusicInfo info) {
				// A reply for a track that has since been skipped is dropped, so the artist line
				// never shows another track's info.
				if (item != mService.getCurrentPlay()) {
					return;
				}
				// Passing null still shows the notification, with the file name.
				mService.setMusicInfo(info);
				if (info != null) {
					mArtistAlbumView.setText(info.getArtist() + " - " + info.getAlbum());
				}
			}

			@Override
			public boolean onFailed(Exception exception) {
				Debug2.d("music info failed : " + exception);
				// On failure the notification is still set up, with null info.
				mService.setMusicInfo(null);
				return true;
			}
		}).execute(item.getId(), item.getParentId());
	}

	/**
	 * MediaPlayer calls come on the main thread, but the service's buffering watchdog reports
	 * errors from a timer thread, so every call is moved to the UI thread.
	 */
	private MusicPlayService.OnMusicPlayerListener mPlayerListener = new MusicPlayService.OnMusicPlayerListener() {
		@Override
		public void onPrepared() {
			// Redraws for the new track, then fetches its artist and album.
			runOnUiThread(new Runnable() {
				public void run() {
					MetaModel item = mService.getCurrentPlay();
					updateTrackInfo();
					updateProgress();
					if (item != null) {
						loadMusicInfo(item);
					}
				}
			});
		}

		@Override
		public void onBufferUpdate(final int percent) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Buffered percent scaled to the bar's millisecond max: 40 percent of 200000
					// gives 80000.
					mSeekBar.setSecondaryProgress(mSeekBar.getMax() * percent / 100);
				}
			});
		}

		@Override
		public void onInvalidFileException() {
			runOnUiThread(new Runnable() {
				public void run() {
					new SimpleDialogBuilder(MusicPlayerActivity.this, R.string.dialog_music_player_invalid_file).show();
				}
			});
		}

		@Override
		public void onComplete() {
			runOnUiThread(new Runnable() {
				public void run() {
					// Moves to the next entry when a track ends, then redraws for it.
					mService.playNext(false);
					updateTrackInfo();
				}
			});
		}

		@Override
		public void onError() {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(MusicPlayerActivity.this, R.string.music_player_cannot_play, Toast.LENGTH_SHORT).show();
					// The button is redrawn to match the service after the failure.
					updatePlayButton();
				}
			});
		}
	};

	/**
	 * Keeps the playlist going once the screen is gone: next track on completion, and the
	 * notification for each new track.
	 */
	private static class BackgroundListener implements MusicPlayService.OnMusicPlayerListener {
		/**
		 * A static class holds no reference to the activity, so the service can keep it after the
		 * screen is destroyed.
		 */
		private final MusicPlayService service;

		BackgroundListener(MusicPlayService service) {
			this.service = service;
		}

		@Override
		public void onPrepared() {
			// Null info sets up the notification for each new track with the file name.
			service.setMusicInfo(null);
		}

		/**
		 * Buffering, invalid-file and error events have no screen to report to and are ignored.
		 */
		@Override
		public void onBufferUpdate(int percent) {
		}

		@Override
		public void onInvalidFileException() {
		}

		@Override
		public void onComplete() {
			service.playNext(false);
		}

		@Override
		public void onError() {
		}
	}

	/**
	 * The list goes back through the application's store rather than the Intent; RESULT_OK is set
	 * even when nothing changed.
	 */
	protected void close() {
		Intent intent = new Intent();
		if (mDeleted != null) {
			intent.putExtra(RETURN_DELETED, mDeleted);
		}
		((DaumCloudApplication) getApplicationContext()).putPassArgument(RETURN_LIST, mList);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back goes through close, since default finishing would leave RESULT_CANCELED and skip
		// r_list.
		close();
	}
}
