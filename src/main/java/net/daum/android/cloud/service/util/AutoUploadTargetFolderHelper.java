/*
 * Resolves the cloud folder an auto-uploaded media file goes into: a base folder named "자동 올리기"
 * under the preference root id, and below it a "yyyy년 MM월" folder. The month comes from the file's
 * EXIF DateTime, else from a date in its file name, else from its stored media date. If every
 * source fails, the current date is used, and if that fails too, the base folder itself.
 * makeSureBaseFolderExists fills autoUploadBaseFolder, whose id the month lookups use as parent,
 * so each public call runs it first.
 */
package net.daum.android.cloud.service.util;

import android.media.ExifInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.daum.android.cloud.dao.FileOperationDao;
import net.daum.android.cloud.dao.FileOperationDaoImpl;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.content.MediaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.util.DateUtils;
import net.daum.android.cloud.util.StringUtils;

public class AutoUploadTargetFolderHelper {

    /**
     * Every folder lookup in this helper goes through this one DAO instance.
     */
    private FileOperationDao fileDao = new FileOperationDaoImpl();
    /**
     * Set by each makeSureBaseFolderExists call; null until then or when that lookup returns null.
     */
    private FolderModel autoUploadBaseFolder = null;

    /**
     * return upload base folder
     */
    public FolderModel getUploadFolder() {
        FolderModel model = null;
        // Any failure is swallowed, so the caller gets null when the base folder lookup throws.
        try {
            makeSureBaseFolderExists();
            model = autoUploadBaseFolder;
        } catch (Exception e) {
        }
        return model;
    }

    /**
     * return target folder for mediaModel folder
     *
     * @param mediaModel
     *
     * @return target folder
     */
    public FolderModel getUploadFolder(MediaModel mediaModel) {
        FolderModel model;
        // Fallback chain: media-dated folder, then a folder for the current month, then the base
        // folder. The result can be null, for example when autoUploadBaseFolder is null: the
        // current-month branch then fails on getId and the last branch returns the null field.
        try {
            makeSureBaseFolderExists();
            model = prepareFolderFor(mediaModel);
        } catch (Exception e) {
            try {
                model = prepareFolderForToday();
            } catch (Exception e1) {
                model = autoUploadBaseFolder;
            }
        }

        return model;
    }

    /**
     * make folder for today.
     * 
     * @return target folder
     * 
     * @throws Exception
     */
    private FolderModel prepareFolderForToday() throws Exception {

        // Only the first six characters are read, as year then month; a date beginning "201008"
        // gives "2010년 08월".
        String currentDate = DateUtils.getCurrentDate();
        String year = currentDate.substring(0, 4);
        String month = currentDate.substring(4, 6);

        String folderName = formatFolderName(year, month);

        return createFolder(autoUploadBaseFolder.getId(), folderName);
    }

    /**
     * make folder for mediaModel
     * 
     * @param mediaModel
     * @return folder named (yyyy년 MM월)
     * 
     * @throws Exception
     */
    private FolderModel prepareFolderFor(MediaModel mediaModel) throws Exception {

        // Throwing here sends getUploadFolder(MediaModel) to its current-month fallback instead of
        // reading the id of a missing base folder.
        if (autoUploadBaseFolder == null) {
            throw new Exception();
        }

        String folderName = getFolderName(mediaModel);

        return createFolder(autoUploadBaseFolder.getId(), folderName);
    }

    /**
     * 
     * @param mediaModel source 파일 모델
     * 
     * @return (yyyy년 MM월)
     */
    protected String getFolderName(MediaModel mediaModel) throws Exception {

        String folderName;

        // Sources are tried in the order EXIF, file name, media date; only a failure of the last
        // one reaches the caller.
        try {
            folderName = getFolderNameFromExif(mediaModel);
        } catch (Exception e) {
            try {
                folderName = getFolderNameFromFilename(mediaModel);
            } catch (Exception e1) {
                folderName = getFolderNameFromCreationDate(mediaModel);
            }
        }

        return folderName;
    }

    /**
     * 파일 이름으로부터 추출 한다. ex) IMG_20100806_183349.jpg 일 경우
     * yyyy.MM.dd.HH.ss.jpg 일 경우
     * 
     * @param mediaModel
     * 
     * @return (yyyy년 MM월)
     * @throws Exception
     */
    private String getFolderNameFromFilename(MediaModel mediaModel) throws Exception {

        String fileName = mediaModel.getName();

        String year;
        String month;
        String date;

        // Four digits, up to two non-digits, two digits, up to two non-digits, two digits:
        // "IMG_20100806_183349.jpg" yields 2010, 08, 06 and so "2010년 08월", and
        // "2010.08.06.18.49.jpg" matches the same way.
        Pattern p = Pattern.compile("(\\d{4})\\D{0,2}(\\d{2})\\D{0,2}(\\d{2})");
        Matcher m = p.matcher(fileName);
        // Only the first match is checked; if its numbers are out of range the method throws
        // rather than searching for a later match.
        if (!m.find()) {
            throw new Exception();
        }
        year = m.group(1);

        int yearInt = Integer.parseInt(year);
        // Years 1900 through 2999 are accepted.
        if (yearInt < 1900 || yearInt >= 3000) {
            throw new Exception();
        }

        month = m.group(2);
        int monthInt = Integer.parseInt(month);
        // A day of 00 still passes its check and is kept as written.
        if (monthInt < 1 || monthInt > 12) {
            throw new Exception();
        }

        date = m.group(3);
        int dateInt = Integer.parseInt(date);
        if (dateInt < 0 || dateInt > 31) {
            throw new Exception();
        }

        String folderName = formatFolderName(year, month);

        return folderName;
    }

    /**
     * creationDateString으로 부터 추출한다.
     * 
     * @param mediaModel
     * 
     * @return (yyyy년 MM월)
     * @throws Exception
     */
    private String getFolderNameFromCreationDate(MediaModel mediaModel) throws Exception {
        // The stored date is read as epoch milliseconds and formatted as "yyyy.MM.dd aa HH:mm", so
        // characters 0–4 hold the year and 5–7 the month; for example, "2010.08.06 PM 18:33" gives
        // 2010 and 08.
        String date = DateUtils.convertToDate(
                Long.valueOf(StringUtils.parseLong(mediaModel.getDate())), "yyyy.MM.dd aa HH:mm");
        if (date == null) {
            throw new Exception();
        }

        String year = date.substring(0, 4);
        String month = date.substring(5, 7);
        if (year.length() != 4 || month.length() != 2) {
            throw new Exception();
        }

        String folderName = formatFolderName(year, month);

        return folderName;
    }

    /**
     * 이미지의 exif값으로 부터 추출한다.
     * 
     * @param mediaModel
     * @return (yyyy년 MM월)
     * @throws Exception
     */
    private String getFolderNameFromExif(MediaModel mediaModel) throws Exception {

        // DateTime : 2010:08:06 18:33:49
        
        ExifInterface exif = new ExifInterface(mediaModel.getPath());
        String dateTimeFromExif = exif.getAttribute(ExifInterface.TAG_DATETIME);
        if (dateTimeFromExif == null) {
            throw new Exception();
        }

        // "2010:08:06 18:33:49" splits into "2010", "08", "06 18", "33" and "49", so the year and
        // month are the first two parts.
        String[] strings = dateTimeFromExif.split(":");
        if (strings.length < 2) {
            throw new Exception();
        }

        String year = strings[0];
        String month = strings[1];
        if (year == null || month == null) {
            throw new Exception();
        }

        // A non-numeric part makes parseInt throw NumberFormatException, which also moves
        // getFolderName on to the file name source.
        int monthInt = Integer.parseInt(month);
        if (monthInt < 1 || monthInt > 12) {
            throw new Exception();
        }
        int yearInt = Integer.parseInt(year);
        // Unlike the file name source, no upper year limit applies here.
        if (yearInt < 1900) {
            throw new Exception();
        }

        String folderName = formatFolderName(year, month);

        return folderName;
    }

    /**
     * Joins without padding: "2010" and "08" give "2010년 08월", while "8" would give "2010년 8월".
     */
    private String formatFolderName(String year, String month) {
        return new StringBuilder(String.valueOf(year)).append("년 ").append(month).append("월").toString();
    }

    /**
     * The lookup reruns on every call. When it throws, the field keeps its earlier value;
     * otherwise it is overwritten, and true means a folder model came back.
     */
    public boolean makeSureBaseFolderExists() throws Exception {
        // 폴더 생성 or 가져오기
        autoUploadBaseFolder = createFolder(CloudPreference.getInstance().getRootID(),
                "자동 올리기");
        return (autoUploadBaseFolder != null);
    }

    private FolderModel createFolder(String rootId, String name) throws Exception {
        // Returns whatever checkFolder gives, null included; this helper always passes false as
        // the third argument.
        FolderModel folderModel = fileDao.checkFolder(rootId, name, false);
        return folderModel;
    }

}
