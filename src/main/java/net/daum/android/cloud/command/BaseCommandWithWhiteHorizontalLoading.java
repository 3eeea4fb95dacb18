/*
 * Base for commands whose loading dialog shows a message: subclasses return a string resource id,
 * which createAndShowLoadingDialog passes to LoadingDialog.show when the task starts.
 */
package net.daum.android.cloud.command;

import android.content.Context;

import net.daum.android.cloud.widget.LoadingDialog;

public abstract class BaseCommandWithWhiteHorizontalLoading<Param, Result> extends BaseCommand<Param, Result> {

	public BaseCommandWithWhiteHorizontalLoading(Context context) {
		super(context);
	}
	
	@Override
	protected LoadingDialog createAndShowLoadingDialog() {
		return LoadingDialog.show(context, 0, getLoadingDialogMessageResId(), 0);
	}
	
	protected abstract int getLoadingDialogMessageResId();
}
