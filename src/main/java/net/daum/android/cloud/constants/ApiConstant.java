package net.daum.android.cloud.constants;

import net.daum.android.cloud.util.NetworkStatus;
import net.daum.android.cloud.util.StringUtils;

public class ApiConstant {
	public static final String SUBDOMAIN = "";
	public static final String SCHEME_HTTP = "http://";
	public static final String SCHEME_HTTPS = "https://";
	public static final String API_ACCOUNT = SUBDOMAIN + "cloud.daum.net/disk/api/0/account/get";
	public static final String API_LOGIN = "https://logins.daum.net/accounts/mobile.do?url=(*)DaumCloud";
	public static final String API_SEARCH = SUBDOMAIN + "cloud.daum.net/disk/api/1/search/";
	public static final String API_UPLOAD_PATH = SUBDOMAIN + "cloud.daum.net/file/c";
	/**
	 * This entry carries two {#} markers and the thumbnail entry below carries three; the values
	 * for them come from the arguments given to getURL.
	 */
	public static final String API_DOWNLOAD = SUBDOMAIN + "download.cloud.daum.net/file/d/{#}/{#}";
	public static final String API_DOWNLOAD_THUMBNAIL = SUBDOMAIN + "image.cloud.daum.net/file/i/{#}/{#}/{#}";
	public static final String API_DOWNLOAD_MUSIC_COVER = SUBDOMAIN + "image.cloud.daum.net/file/i/{#}/{#}/W2";
	/**
	 * API_UPLOAD begins with a marker rather than a host, so the upload host comes from the
	 * caller; if the filled-in text already begins with http, getURL adds no scheme.
	 */
	public static final String API_UPLOAD = SUBDOMAIN + "{#}/file/u.json";
	public static final String API_DELETE = SUBDOMAIN + "cloud.daum.net/disk/api/0/fileops/delete";
	public static final String API_EMPTY = SUBDOMAIN + "cloud.daum.net/disk/api/0/recycleBin/empty";
	public static final String API_MOVE = SUBDOMAIN + "cloud.daum.net/disk/api/0/fileops/move";
	public static final String API_FOLDER_INFO = SUBDOMAIN + "cloud.daum.net/disk/api/0/folder/size";
	public static final String API_MEMOLIST = SUBDOMAIN + "cloud.daum.net/disk/api/0/note/{#}";
	public static final String API_METADATA = SUBDOMAIN + "cloud.daum.net/disk/api/0/metadata/{#}/";
	public static final String API_RENAME_FOLDER = SUBDOMAIN + "cloud.daum.net/disk/api/0/folder/rename";
	public static final String API_RENAME_FILE = SUBDOMAIN + "cloud.daum.net/disk/api/0/file/rename";
	public static final String API_CHECK_CC = SUBDOMAIN + "cloud.daum.net/disk/api/0/folder/checkcc";
	public static final String API_CHECK_FOLDER = SUBDOMAIN + "cloud.daum.net/disk/api/0/fileops/check_folder";
	public static final String API_PUBLIC_LINK = SUBDOMAIN + "cloud.daum.net/file/api/0/retransmit.json";
	public static final String API_FILE_DETAIL = SUBDOMAIN + "cloud.daum.net/disk/file/meta.json";
	public static final String API_FOLDER_DETAIL = SUBDOMAIN + "cloud.daum.net/disk/folder/metainfo.json";
	public static final String API_EXPORT_MAIL = SUBDOMAIN + "cloud.daum.net/file/api/0/startmailtransmit.json";
	public static final String API_DOCUMENT_ANY = SUBDOMAIN + "cloud.daum.net/disk/viewer/officeconv.json";
	public static final String API_DOCUMENT_PDF = SUBDOMAIN + "cloud.daum.net/disk/viewer/pdfview.daum";
	/**
	 * The two markers sit inside the FILEID and FOLDERID query parameters of the template itself,
	 * and the music and zip-list entries below follow the same pattern.
	 */
	public static final String API_VIDEO_INFO = SUBDOMAIN + "image.cloud.daum.net/file/video.json?FILEID={#}&FOLDERID={#}";
	public static final String API_MUSIC_INFO = SUBDOMAIN + "image.cloud.daum.net/file/id3.json?FILEID={#}&FOLDERID={#}";
	public static final String API_ZIPLIST = SUBDOMAIN + "cloud.daum.net/file/ziplist.json?FILEID={#}&FOLDERID={#}";
	public static final String API_REGISTER_PUSH_TOKEN = SUBDOMAIN + "cloud.daum.net/disk/api/0/device/token";
	// SNS
	public static final String API_SNS_POSTING = SUBDOMAIN + "cloud.daum.net/file/api/0/WriteToShare.json";
	public static final String API_SNS_JOIN = SUBDOMAIN + "m.profile.daum.net/api/popup/JoinProfile.daum";
	public static final String API_SNS_DISJOIN = SUBDOMAIN + "m.profile.daum.net/sns/RequestDisconnect.daum";
	public static final String API_SNS_INFO = SUBDOMAIN + "cloud.daum.net/file/api/0/GetSnsUserInfo.json";
	// IMAGE
	public static final String API_IMAGEDATA = SUBDOMAIN + "cloud.daum.net/disk/api/0/image/";
	public static final String API_EXIF = SUBDOMAIN + "image.cloud.daum.net/file/exif.json";
	public static final String API_VERSION = SUBDOMAIN + "cloud.daum.net/disk/api/android/version";
	public static final String API_IMAGE_ALBUM_LIST = SUBDOMAIN + "cloud.daum.net/disk/api/1/album/list";
	public static final String API_IMAGE_ALBUM_TOTAL_CNT = SUBDOMAIN + "cloud.daum.net/disk/api/0/album/list/cnt";
	public static final String API_IMAGE_ALBUM_CNT = SUBDOMAIN + "cloud.daum.net/disk/api/0/album/cnt";
	public static final String API_IMAGE_ALBUM_THUMBNAIL = SUBDOMAIN + "cloud.daum.net/disk/api/0/album/image";
	public static final String API_STAR = SUBDOMAIN + "cloud.daum.net/disk/api/0/fileops/flag";
	
	/**
	 * The cafe endpoints are written without the SUBDOMAIN prefix used by the cloud endpoints, and
	 * API_CAFE_WRITE carries _method=PUT in its query string.
	 */
	public static final String API_CAFE_LIST = "m.cafe.daum.net/_daumCloud/favoriteCafes.json?mycafe_if_empty=true";
	public static final String API_CAFE_BOARD_LIST = "m.cafe.daum.net/{#}.json?filter=writable";
	public static final String API_CAFE_GET_WRITE_TOKEN = "m.cafe.daum.net/{#}/{#}/_token.json?svc=daumcloud";
	public static final String API_CAFE_WRITE = "m.cafe.daum.net/{#}/{#}?_method=PUT";
	public static final String API_SHARE_AUTH = SUBDOMAIN + "cloud.daum.net/disk/api/0/shareauth"; //-- retrieve authorization
	public static final String API_SHARE_INVITE = SUBDOMAIN + "cloud.daum.net/disk/api/0/invite"; //-- invite
	public static final String API_SHARE_FELLOW = SUBDOMAIN +"cloud.daum.net/disk/api/0/fellow"; //-- list fellow
	public static final String API_SHARE_DROP = SUBDOMAIN +"cloud.daum.net/disk/api/0/drop"; // -- drop out 
	public static final String API_SHARE_SEVER = SUBDOMAIN + "cloud.daum.net/disk/api/0/sever"; //-- expel fellow
	public static final String API_SHARE_WITHDRAW = SUBDOMAIN + "cloud.daum.net/disk/api/0/withdraw"; //-- cancel
	
	public static final String getURL(String source, String... args) {
		// The template result is converted with toString() so the prefix check and concatenation
		// below work on a plain String.
		String url = StringUtils.getTemplateMessage(source, args).toString();
		
		// Only HTTPS is ever prepended here; getURL never uses SCHEME_HTTP.
		String scheme = SCHEME_HTTPS;
		NetworkStatus.is3GConnected();
		
		// This is a plain prefix test on "http", which also matches "https", so a URL already
		// carrying either scheme is left untouched.
		if(!url.startsWith("http")) {
			url = scheme + url;
		}
		
		return url;
	}
}
