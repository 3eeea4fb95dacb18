/*
 * Turns server error codes into exception objects that callers then throw or report; nothing here
 * throws them. The WAS family accepts a JSON body, an HTTP response or a bare code, and the FS
 * family accepts a JSON body or a bare code, all funnelling into an int switch. Code 550 is
 * checked before that switch and becomes a MaintenanceException carrying start and end times. An
 * unmapped code yields a fresh instance of the caller's type, or NetworkErrorException when that
 * type is null or cannot be built. The same number can map differently per family, e.g. 508.
 */
package net.daum.android.cloud.dao.exception;

import net.daum.android.cloud.util.Debug2;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class ExceptionHandler {
    /**
     * A null type means any code without a case ends as NetworkErrorException.
     */
    public static Exception getExceptionFromWAS(JSONObject response) {
        return getExceptionFromWAS(response, null);
    }

    public static <T> Exception getExceptionFromWAS(JSONObject response,
                                                    Class<T> type) {
        // optInt yields 0 for a missing or non-numeric code, which lands in the default branch;
        // 550 gets no maintenance handling on this path, unlike the HTTP variant.
        return getExceptionFromWAS(response.optInt("code"), type);
    }

    public static Exception getExceptionFromWAS(HttpResponse response) {
        return getExceptionFromWAS(response, null);
    }

    public static <T> Exception getExceptionFromWAS(HttpResponse response,
                                                    Class<T> type) {
        // Reads the HTTP status line, not a JSON body.
        int code = response.getStatusLine().getStatusCode();

        Debug2.d(String.valueOf(code));

        switch (code) {
            case 550: // 점검 중
                Header starttime = response.getFirstHeader("X-STARTTIME");
                Header endtime = response.getFirstHeader("X-ENDTIME");
                // Both headers are needed to carry the maintenance window; otherwise the exception
                // keeps its empty start and end times.
                if (starttime != null && endtime != null)
                    return new MaintenanceException(starttime.getValue(), endtime.getValue());
                else
                    return new MaintenanceException();

            default:
                return getExceptionFromWAS(code, type);
        }
    }

    /**
     * type 원하는 exception 이 없는 경우, error type에 대한 exception
     */
    public static <T> Exception getExceptionFromWAS(int code,
                                                    Class<T> type) {
        Debug2.d(String.valueOf(code));
        // Only the codes listed below get a dedicated type; 404 and 702 share a result, and 508
        // here means a duplicate name.
        switch (code) {
            // 로그인 실패
            case 402:
                return new UnauthorizedUserException();

            // 구성원 초대 실패
            case 607:
                return new ShareFailedSubDirectoryException();
            case 614:
                return new ShareFailedSameAccountException();
            case 616:
                return new ShareFailedSomeException();

            // 계정 종류 관련
            case 426:
                return new CorpAccountException();
            case 407:
                return new OtherAccountExistException();

            // 폴더 관련
            case 404:
            case 702:
                return new FileNotFoundException();
            case 508:
                return new DuplicateNameException();
            case 412:
                return new HaveShareSubDirectoryException();

            default:
                try {
                    // The type needs an accessible no-argument constructor and must be an
                    // Exception subtype, e.g. getExceptionFromWAS(999, ShareFailedException.class)
                    // returns a new ShareFailedException.
                    return (Exception) type.newInstance();
                } catch (Exception ex) {
                    // Also catches the NullPointerException from a null type and the
                    // ClassCastException from a non-Exception type, so the method never fails.
                    return new NetworkErrorException();
                }
        }
    }

    /**
     * With a null type, e.g. code 999 returns NetworkErrorException.
     */
    public static Exception getExceptionFromFS(int code) {
        return getExceptionFromFS(code, null);
    }

    public static Exception getExceptionFromFS(JSONObject response) {
        return getExceptionFromFS(response, null);
    }

    public static <T> Exception getExceptionFromFS(JSONObject response,
                                                   Class<T> type) {
        // A missing code reads as 0 and goes to the default branch.
        int code = response.optInt("code");

        Debug2.d(String.valueOf(code));

        switch (code) {
            case 550: // 점검 중
                // Unlike the HTTP path, the maintenance times come from the JSON body.
                String starttime = response.optString("starttime");
                String endtime = response.optString("endtime");
                if (starttime != null && endtime != null)
                    return new MaintenanceException(starttime, endtime);
                else
                    return new MaintenanceException();

            default:
                return getExceptionFromFS(code, type);
        }

    }

    /**
     * type 원하는 exception 이 없는 경우, error type에 대한 exception
     */
    public static <T> Exception getExceptionFromFS(int code,
                                                   Class<T> type) {
        Debug2.d(String.valueOf(code));
        // File and zip codes; 508 here means an invalid download rather than a duplicate name as
        // on the WAS side.
        switch (code) {
            // 파일 관련
            case 404:
            case 702:
                return new FileNotFoundException();
            case 508:
                return new DownloadFailedInvalidFileException();
            case 421:
                return new QuotaOverException();
            case 403:
                return new ForbiddenException();

            // 압축 파일 관련
            case 570:
                return new ZipListOverException();
            case 571:
                return new ZipListException();
            case 572:
                return new NotSupportedZipFileException();

            default:
                try {
                    // Same fallback as the WAS switch: a null or unbuildable type gives
                    // NetworkErrorException.
                    return (Exception) type.newInstance();
                } catch (Exception ex) {
                    return new NetworkErrorException();
                }
        }
    }
}
