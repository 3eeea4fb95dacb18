package net.daum.android.cloud.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Scans one file per connection; the connection is closed in onScanCompleted.
 */
public class MediaScannerWrapper implements
		MediaScannerConnection.MediaScannerConnectionClient {
	private MediaScannerConnection mConnection; // 스캔을 담당하는 서비스 클래스 (커넥션 역할)
	private String mFilepath;

	// 생성자에서 스캐너 서비스클래스(MediaScannerConnection)을 생성
	public MediaScannerWrapper(Context ctx) {
		mConnection = new MediaScannerConnection(ctx, this);
	}

	/**
	 * Calling again before the scan finishes overwrites mFilepath, so only the last path is
	 * scanned.
	 */
	public void scan(String filepath) {
		// 업데이트 할 파일명을 저장해둠
		mFilepath = filepath;

		// 스캐너 서비스와 연결
		mConnection.connect();

		// connect 함수에 의해 onMediaScannerConnected() 함수가 자동호출됨
		Debug2.d("scan path=" + filepath);
		// connect() is asynchronous, so this usually logs false.
		Debug2.d("isConnected=" + mConnection.isConnected());
	}

	// 스캔에 연결 되었을때 시스템이 자동호출하는 콜백 함수
	public void onMediaScannerConnected() {
		// 스캐너에 업데이트할 파일명과 타입을 알려줌 (타입은 모르는 경우 null)
		mConnection.scanFile(mFilepath, null);

		Debug2.d("media file scanned, path=" + mFilepath);
	}

	// 스캔 완료시 시스템이 자동호출하는 콜백 함수
	public void onScanCompleted(String path, Uri uri) {
		Debug2.d("scanned complete, path=" + path);
		if (uri == null) {
			Debug2.d("scanned is failed, path=" + path);
		} else {
			Debug2.d("scanned is success, uri=" + uri.getEncodedPath());
		}
		// 스캔이 완료되었으니 스캐너와의 연결을 해제
		mConnection.disconnect();
	}
}
