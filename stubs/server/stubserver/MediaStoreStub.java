package stubserver;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;

/**
 * Stand-in for the device's media store (authority "media"), which Robolectric does not have: the
 * image, video and audio files under the external storage directory (classified by extension) as
 * the rows of MediaStore.Images/Video/Audio.Media.EXTERNAL_CONTENT_URI, and one row by
 * ".../media/{_ID}", with the columns the app reads (_ID, DATA, DISPLAY_NAME, SIZE, DATE_ADDED,
 * DATE_MODIFIED, BUCKET_DISPLAY_NAME, YEAR). Like the media scanner it walks the storage on every
 * query, skipping hidden folders and folders holding a ".nomedia" file; a file keeps the _ID and
 * DATE_ADDED (its modification time then) it got when first seen, and files seen later get higher
 * ids. Videos have no thumbnail (there is no frame decoder here), so
 * MediaStore.Video.Thumbnails.getThumbnail answers null for them. It also answers
 * MediaStore.scanFile with a file's content address.
 */
public class MediaStoreStub extends ContentProvider {
	private static final String[] COLUMNS = {MediaColumns._ID + " INTEGER", MediaColumns.DATA + " TEXT",
			MediaColumns.DISPLAY_NAME + " TEXT", MediaColumns.SIZE + " INTEGER", MediaColumns.DATE_ADDED + " INTEGER",
			MediaColumns.DATE_MODIFIED + " INTEGER", MediaColumns.BUCKET_DISPLAY_NAME + " TEXT",
			MediaStore.Audio.AudioColumns.YEAR + " INTEGER"};

	/** Extension -> MIME type; the type's first part picks the table ("image" -> images, ...). */
	private static final Map<String, String> MIME = new HashMap<String, String>();

	static {
		String[] types = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
				"bmp", "image/bmp", "mp4", "video/mp4", "3gp", "video/3gpp", "mp3", "audio/mpeg", "m4a", "audio/mp4",
				"ogg", "audio/ogg", "wav", "audio/x-wav"};
		for (int i = 0; i < types.length; i += 2) {
			MIME.put(types[i], types[i + 1]);
		}
	}

	/** Path -> {_ID, DATE_ADDED} of every file seen by the last walk. */
	private final Map<String, long[]> mSeen = new HashMap<String, long[]>();
	private long mLastId;

	/** Registers a media store over this test's external storage for its content resolver. */
	public static MediaStoreStub register() {
		return Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String kind = kind(uri);
		if (uri.getPathSegments().size() == 4) {
			selection = DatabaseUtils.concatenateWhere(selection, MediaColumns._ID + " = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
					new String[] {String.valueOf(ContentUris.parseId(uri))});
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		for (File f : scan()) {
			String mime = mime(f);
			if (!mime.startsWith(kind)) {
				continue;
			}
			long[] seen = mSeen.get(f.getPath());
			rows.add(new Object[] {seen[0], f.getPath(), f.getName(), f.length(), seen[1], f.lastModified() / 1000,
					f.getParentFile().getName(), mime.startsWith("audio") ? year(f) : null});
		}
		return ProviderTable.query(COLUMNS, rows, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public synchronized String getType(Uri uri) {
		String kind = kind(uri);
		if (uri.getPathSegments().size() == 3) {
			return "vnd.android.cursor.dir/" + kind;
		}
		long id = ContentUris.parseId(uri);
		for (File f : scan()) {
			if (mSeen.get(f.getPath())[0] == id && mime(f).startsWith(kind)) {
				return mime(f);
			}
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("files are added to the storage folder, not inserted: " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only: " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only: " + uri);
	}

	/**
	 * MediaStore.scanFile ("scan_file", the path as arg), which Android calls when an app of an old
	 * target hands a file:// address to another app (a camera's EXTRA_OUTPUT): the file's content
	 * address, or none for a file that is not media.
	 */
	@Override
	public synchronized Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return super.call(method, arg, extras);
		}
		Bundle out = new Bundle();
		for (File f : scan()) {
			if (f.getPath().equals(new File(arg).getPath())) {
				String kind = mime(f).split("/")[0];
				Uri table = "image".equals(kind) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
						: "video".equals(kind) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(table, mSeen.get(f.getPath())[0]));
			}
		}
		return out;
	}

	/** "image", "video" or "audio" for external/{images,video,audio}/media[/{id}]. */
	private static String kind(Uri uri) {
		List<String> p = uri.getPathSegments();
		if ((p.size() == 3 || p.size() == 4) && "external".equals(p.get(0)) && "media".equals(p.get(2))) {
			if ("images".equals(p.get(1))) {
				return "image";
			} else if ("video".equals(p.get(1)) || "audio".equals(p.get(1))) {
				return p.get(1);
			}
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	private static String mime(File f) {
		String name = f.getName();
		String type = MIME.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
		return type == null ? "" : type;
	}

	/** The ID3 year of an audio file, or null. */
	private static Long year(File f) {
		try {
			Object date = MediaInfo.music(Files.readAllBytes(f.toPath())).get("date");
			if (date != null && date.toString().matches("\\d{4}.*")) {
				return Long.valueOf(date.toString().substring(0, 4));
			}
		} catch (IOException e) {
			// unreadable: no year, as for an untagged file
		}
		return null;
	}

	/**
	 * The media files now on the storage; files not seen before get the next ids in order of
	 * modification time, files that are gone are forgotten.
	 */
	private List<File> scan() {
		List<File> found = new ArrayList<File>();
		walk(Environment.getExternalStorageDirectory(), found);
		List<File> fresh = new ArrayList<File>();
		Set<String> paths = new HashSet<String>();
		for (File f : found) {
			paths.add(f.getPath());
			if (!mSeen.containsKey(f.getPath())) {
				fresh.add(f);
			}
		}
		mSeen.keySet().retainAll(paths);
		Collections.sort(fresh, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				int byTime = Long.compare(a.lastModified(), b.lastModified());
				return byTime != 0 ? byTime : a.getPath().compareTo(b.getPath());
			}
		});
		for (File f : fresh) {
			mSeen.put(f.getPath(), new long[] {++mLastId, f.lastModified() / 1000});
		}
		return found;
	}

	private static void walk(File dir, List<File> out) {
		File[] files = dir.listFiles();
		if (files == null || new File(dir, ".nomedia").exists()) {
			return;
		}
		for (File f : files) {
			if (f.getName().startsWith(".")) {
				continue;
			} else if (f.isDirectory()) {
				walk(f, out);
			} else if (mime(f).length() > 0) {
				out.add(f);
			}
		}
	}
}
