/*
 * Fixed set of list modes: normal, delete, download, move, and export variants.
 */
package net.daum.android.cloud.activity.list.mode;

public enum ListMode {
	NORMAL,
	DELETE,
	DOWNLOAD,
	MOVE,
	EXPORT_MAIL,
	EXPORT_SNS_TWITTER,
	EXPORT_SNS_YOZM,
	EXPORT_SNS_FACEBOOK,
	EXPORT_MYPEOPLE
}
