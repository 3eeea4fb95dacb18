/*
 * Receives files shared from other apps and turns each shared stream URI into a local file path.
 * It forwards the list to the app only when at least one of those paths exists on disk. A running
 * screen of this package is brought forward with the list stored in the application object.
 * Otherwise the launcher activity is started with the list as an intent extra. Every branch of
 * onCreate ends by finishing this activity.
 */
package net.daum.android.cloud.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.daum.android.cloud.DaumCloud;
import net.daum.android.cloud.R;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.util.Debug2;

public class ReceiveSendActionActivity extends Activity {
  /**
   * Extras of the launching intent, read once in onCreate and used by initIntentData.
   */
  private Bundle mBundleData;
  /**
   * Becomes true once any collected path names an existing file, and gates the forwarding step.
   */
  private boolean mDataExist;
  /**
   * Shared file paths: content URIs are resolved through the MediaStore DATA column, and file URIs
   * are used directly.
   */
  private ArrayList<String> mFilepathList = new ArrayList<String>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Intent intent = getIntent();
    if (intent == null) {
      finish();
    } else {
      mBundleData = intent.getExtras();
      if (mBundleData == null) {
        finish();
      } else {
        initIntentData();
        if (mDataExist) {
          intentToApplication();

        } else {
          // Nothing usable was shared, so only a toast is shown before finishing.
          Toast.makeText(this, R.string.br_intent_from_ext_app_no_data, Toast.LENGTH_SHORT).show();
        }
        finish();
      }
    }
  }

  private void initIntentData() {
    final ArrayList<Uri> tmp = new ArrayList<Uri>();

    // A single share puts one Uri under EXTRA_STREAM and a multiple share puts a list under the
    // same key. Both reads are tried, and Bundle returns null for the form that is not present.
    final Uri uri = (Uri) mBundleData.getParcelable(Intent.EXTRA_STREAM);
    if(uri!=null) {
      tmp.add(uri);
      Debug2.d("Upload single data : " + uri.toString());
    }

    final ArrayList<Uri> uriList = mBundleData.getParcelableArrayList(Intent.EXTRA_STREAM);
    if (uriList != null) {
      tmp.addAll(uriList);
      Debug2.d("Upload multiple data, size=" + uriList.size());
    }

    for(int i=0, size=tmp.size();i<size;i++) {
      final Uri item = tmp.get(i);
      if(item == null) {
        continue;
      } else if("content".equalsIgnoreCase(item.getScheme())) {
        // Only the first row is read. A null or empty cursor, or a null path, skips this URI, and
        // schemes other than content and file are dropped.
        final Cursor cursor = managedQuery(item, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
          final String filepath = cursor.getString(0);
          if (filepath != null) {
            mFilepathList.add(filepath);
          }
        }
      } else if("file".equalsIgnoreCase(item.getScheme())) {
        mFilepathList.add(item.getPath());
      }
    }

    mDataExist = false;
    // Any one existing file is enough. For example, two paths where only the second exists still
    // set mDataExist, and the missing path is forwarded too.
    for(int i=0, size=mFilepathList.size();i<size;i++) {
      if(new File(mFilepathList.get(i)).exists()) {
        mDataExist=true;
        break;
      }
    }
  }

  private void intentToApplication() {
    final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    final String packageName = getApplication().getPackageName();
    final String currentName = getComponentName().getClassName();

    // The first running task whose top activity is in this package, and is not this receiver, gets
    // the upload.
    final List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
    for (ActivityManager.RunningTaskInfo info : taskInfo) {
      final String className = info.topActivity.getClassName();
      if (className.startsWith(packageName) && !currentName.equals(className)) {
        intentToTopActivity(className);
        return;
      }
    }

    intentToMain();
  }

  private void intentToTopActivity(String topActivityClassName) {
    Debug2.d("resume acticity : " + topActivityClassName);
    ((DaumCloudApplication) getApplicationContext()).putPassArgument("upload_list", mFilepathList);
    Intent intent = new Intent("net.daum.android.cloud.intent.action.upload",null);
    intent.setClassName(this, topActivityClassName);
    // SINGLE_TOP lets an existing instance at the top of the task receive this intent rather than
    // a new copy being created.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
    finish();
  }

  private void intentToMain() {
    Debug2.d("start application");
    Intent intent = new Intent(Intent.ACTION_MAIN,null);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    // With no running screen found, the paths ride on the launch intent under the same upload_list
    // key.
    intent.putStringArrayListExtra("upload_list", mFilepathList);

    intent.setComponent(new ComponentName(this, DaumCloud.class));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
  }
}
