/*
 * Asks the server to convert a document and returns the URL from its JSON reply, with a loading
 * dialog showing the web view progress message meanwhile.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.R;
import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.DocumentDao;
import net.daum.android.cloud.dao.DocumentDaoImpl;
import net.daum.android.cloud.dao.exception.ConvertDocumentException;
import net.daum.android.cloud.dao.exception.ConvertEncryptedDocumentException;
import net.daum.android.cloud.dao.exception.ConvertNotSupportDocumentException;
import net.daum.android.cloud.model.FileModel;

import org.json.JSONObject;

public class ConvertDocumentCommand extends BaseCommandWithWhiteHorizontalLoading<FileModel, String> {

	public ConvertDocumentCommand(Context context) {
		super(context);
	}

	@Override
	public String onBackground(FileModel... params) throws Exception {
		String jsonStr = ((DocumentDao) dao).convertDocument(params[0]);

		// A reply that is not valid JSON throws here and reaches onFailed like any other
		// background failure.
		JSONObject obj = new JSONObject(jsonStr);
		String rcode = obj.optString("rcode");
		String url = obj.optString("url");
		// The reply's rcode decides the outcome: "407" raises ConvertNotSupportDocumentException,
		// "408" raises ConvertEncryptedDocumentException, and any other value except "SUCCESS"
		// raises ConvertDocumentException; each reaches onFailed with a null result.
		if (rcode == null || url == null) {
			throw new ConvertDocumentException();
		} else if ("407".equals(rcode)) {
			throw new ConvertNotSupportDocumentException();
		} else if ("408".equals(rcode)) {
			throw new ConvertEncryptedDocumentException();
		} else if (!"SUCCESS".equals(rcode)) {
			throw new ConvertDocumentException();
		}
		return url;
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new DocumentDaoImpl();
	}
	
	@Override
	protected int getLoadingDialogMessageResId() {
		return R.string.file_detail_webview_progress;
	}
}
