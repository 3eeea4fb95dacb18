package net.daum.mf.common;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 모듈 라이브러리 사용에 필요한 순수 퍼미션 체크 유틸
 * 
 */
public final class PermissionUtils {
	
    private static Log log = LogFactory.getLog(PermissionUtils.class);
	
	private PermissionUtils() {
		// empty
	}
	
    /**
     * 지정된 권한여부를 판단하여 없는 경우 디버그 상태이면 토스트 또는 다이얼로그 표시, 그 외에는 로그만 남깁니다.
     * @param context
     * @param permission Ex:android.Manifest.permission.INTERNET
     * @return 권한이 있는 경우 true, 없는 경우 false
     */
    public static boolean checkMandatoryPermission(Context context, String permission) {
        boolean isValid = true;
        if (hasPermission(context, permission) == false) {
            boolean debug = BuildSettings.getInstance().isDebug();
            String errorMessage = "Library requires permission " + permission + "\nPlease add a \"uses-permission\" element in the \"AndroidManifest.xml\" />";
            if (debug) {
                if (context instanceof Application) {
                    Toast.makeText(context , errorMessage, Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder( context );
                    alert.setTitle("Error");
                    alert.setMessage( errorMessage );
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                }
            } else {
                log.error( errorMessage );
            }
            isValid = false;
        }
        
        return isValid;
    }
    
    /**
     * 권한의 여부를 판단하는 메소드
     * @param context
     * @param permission Ex:android.Manifest.permission.INTERNET
     * @return 권한여부
     */
    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
    
}
