/*
 * Turns a server JSON response into camera EXIF details plus an ordered list of label/value rows
 * for display. createModel parses text or takes a JSONObject and reads the nested "exif" object
 * through the setters. It then calls buildList, which turns the numeric exposure-mode,
 * exposure-program and metering-mode codes into Korean labels through three lookup helpers.
 * getList builds the same rows lazily for models made another way, such as createEmptyModel, so
 * callers get rows whichever factory was used.
 */
package net.daum.android.cloud.model;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.cloud.dao.exception.InvalidResponseException;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExifInfo {
	private String size; /* Exif Image Width / Exif Image Height */
	private String timestamp; /* Date/Time Original */
	private String cameraModel; /* Model */
	private String exposureTime; /* Exposure Time */
	private String exposureMode; /* Exposure Mode */
	private String exposureProgram; /* Exposure Program */
	private String isoSpeedRatings; /* ISO Speed Ratings */
	private String lens;
	private String apertureValue; /* F-Number */
	private String focalLength; /* Focal Length */
	private String meteringMode; /* Metering Mode */
	/**
	 * Label/value rows in display order; null until buildList runs, which getList triggers on
	 * first use.
	 */
	private List<Pair<String, String>> list;
	/**
	 * Holds the whole response object passed to createModel, not only its "exif" part.
	 */
	private JSONObject jsonObject;

	public ExifInfo() {
	}

	/**
	 * Placeholder whose shown fields read "-"; exposure mode, exposure program and metering mode
	 * stay null, and the label helpers turn those nulls into "-" when getList builds the rows.
	 */
	public static ExifInfo createEmptyModel() {
		ExifInfo model = new ExifInfo();
		model.setSize("-");
		model.setTimestamp("-");
		model.setCameraModel("-");
		model.setExposureTime("-");
		model.setIsoSpeedRatings("-");
		model.setLens("-");
		model.setApertureValue("-");
		model.setFocalLength("-");
		return model;
	}

	/**
	 * Malformed JSON becomes InvalidResponseException; the result can still be null when the
	 * response has no usable "exif" object.
	 */
	public static ExifInfo createModel(String jsonStr) {
		JSONObject object;
		try {
			object = new JSONObject(jsonStr);
		} catch (JSONException e) {
			throw new InvalidResponseException();
		}
		return ExifInfo.createModel(object);
	}

	public static ExifInfo createModel(JSONObject jsonObject) {
		try {
			// toString(2) pretty-prints with a two-space indent for the debug log; a JSONException
			// here is only printed and parsing goes on.
			Debug2.d(jsonObject.toString(2));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		JSONObject exif = jsonObject.optJSONObject("exif");
		// A missing or empty "exif" object yields null rather than an empty model, so callers must
		// check the result.
		if (exif == null || exif.length() == 0) {
			return null;
		}

		ExifInfo model = new ExifInfo();
		model.setJSONObject(jsonObject);

		model.setSize(getSizeStr(exif));
		// optString gives an empty string for an absent key, so missing fields read "" here, not
		// the "-" used by createEmptyModel.
		model.setTimestamp(exif.optString("Date/Time Original"));
		model.setCameraModel(exif.optString("Model"));
		model.setExposureTime(exif.optString("Exposure Time"));
		model.setExposureMode(exif.optString("Exposure Mode"));
		model.setExposureProgram(exif.optString("Exposure Program"));
		model.setIsoSpeedRatings(exif.optString("ISO Speed Ratings"));
		model.setLens(getLensStr(exif));
		model.setApertureValue(exif.optString("F-Number"));
		model.setFocalLength(exif.optString("Focal Length"));
		model.setMeteringMode(exif.optString("Metering Mode"));
		
		// Built eagerly so the rows reflect the values just set; later setter calls do not rebuild
		// it.
		model.buildList();
		
		return model;
	}

	private List<Pair<String,String>> buildList() {
		// The new list must be stored before the adds, because getList calls buildList whenever
		// list is null; adding first would recurse without end.
		setList(new ArrayList<Pair<String, String>>());

		getList().add(new Pair<String, String>("사이즈", size));
		getList().add(new Pair<String, String>("카메라", cameraModel));
		getList().add(new Pair<String, String>("노출시간", exposureTime));
		getList().add(new Pair<String, String>("노출모드", getExposureModeStr(exposureMode)));
		getList().add(new Pair<String, String>("프로그램모드", getExposureProgramStr(exposureProgram)));
		getList().add(new Pair<String, String>("ISO감도", isoSpeedRatings));
		getList().add(new Pair<String, String>("사용렌즈", lens));
		getList().add(new Pair<String, String>("조리개값", apertureValue));
		getList().add(new Pair<String, String>("초점길이", focalLength));
		getList().add(new Pair<String, String>("측광모드", getMeteringModeStr(meteringMode)));
		
		return list;
	}

	/**
	 * Only the codes "0", "1" and "2" have labels; null, "" from optString, or any other code
	 * gives "-".
	 */
	private static String getExposureModeStr(String exposureMode) {
		if (exposureMode == null) {
			return "-";
		}
		if (exposureMode.equals("0")) {
			return "자동노출";
		} else if (exposureMode.equals("1")) {
			return "수동노출";
		} else if (exposureMode.equals("2")) {
			return "자동브라켓";
		} else {
			return "-";
		}
	}

	/**
	 * Codes "0" through "6" each have a label; anything else, including null or "", gives "-".
	 */
	private static String getMeteringModeStr(String meteringMode) {
		if (meteringMode == null) {
			return "-";
		}
		if (meteringMode.equals("0")) {
			return "알수없음";
		} else if (meteringMode.equals("1")) {
			return "평균측광";
		} else if (meteringMode.equals("2")) {
			return "중앙중점평균측광";
		} else if (meteringMode.equals("3")) {
			return "스팟측광";
		} else if (meteringMode.equals("4")) {
			return "다중스팟측광";
		} else if (meteringMode.equals("5")) {
			return "패턴측광";
		} else if (meteringMode.equals("6")) {
			return "다분할측광";
		} else {
			return "-";
		}
	}

	/**
	 * Codes "0" through "8" each have a label; for example "3" gives the aperture-priority label,
	 * and null, "" or an unlisted code gives "-".
	 */
	private static String getExposureProgramStr(String exposureProgram) {
		if (exposureProgram == null) {
			return "-";
		}
		if (exposureProgram.equals("0")) {
			return "알수없음";
		} else if (exposureProgram.equals("1")) {
			return "수동";
		} else if (exposureProgram.equals("2")) {
			return "자동";
		} else if (exposureProgram.equals("3")) {
			return "조리개우선 AE";
		} else if (exposureProgram.equals("4")) {
			return "셔터우선 AE";
		} else if (exposureProgram.equals("5")) {
			return "아웃포커스";
		} else if (exposureProgram.equals("6")) {
			return "고속셔터";
		} else if (exposureProgram.equals("7")) {
			return "인물";
		} else if (exposureProgram.equals("8")) {
			return "풍경사진";
		} else {
			return "-";
		}
	}

	private static String getLensStr(JSONObject exif) {
		return "-";
	}

	/**
	 * Keeps only the first space-separated token of each dimension, e.g. "4000 pixels" and "3000
	 * pixels" give "4000x3000"; if StringUtils.isNull rejects either token, or anything throws,
	 * the result stays "-".
	 */
	private static String getSizeStr(JSONObject exif) {
		String size = "-";
		try {
			String width = exif.optString("Exif Image Width").split(" ")[0];
			String height = exif.optString("Exif Image Height").split(" ")[0];
			if (!StringUtils.isNull(width) && !StringUtils.isNull(height)) {
				size = String.format("%sx%s", width, height);
			}
		} catch (Exception e) {
			/* Skip */
		}
		
		return size;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getCameraModel() {
		return cameraModel;
	}

	public void setCameraModel(String cameraModel) {
		this.cameraModel = cameraModel;
	}

	public String getExposureTime() {
		return exposureTime;
	}

	public void setExposureTime(String exposureTime) {
		this.exposureTime = exposureTime;
	}

	public String getExposureMode() {
		return exposureMode;
	}

	public void setExposureMode(String exposureMode) {
		this.exposureMode = exposureMode;
	}

	public String getExposureProgram() {
		return exposureProgram;
	}

	public void setExposureProgram(String exposureProgram) {
		this.exposureProgram = exposureProgram;
	}

	public String getIsoSpeedRatings() {
		return isoSpeedRatings;
	}

	public void setIsoSpeedRatings(String isoSpeedRatings) {
		this.isoSpeedRatings = isoSpeedRatings;
	}

	public String getLens() {
		return lens;
	}

	public void setLens(String lens) {
		this.lens = lens;
	}

	public String getApertureValue() {
		return apertureValue;
	}

	public void setApertureValue(String apertureValue) {
		this.apertureValue = apertureValue;
	}

	public String getFocalLength() {
		return focalLength;
	}

	public void setFocalLength(String focalLength) {
		this.focalLength = focalLength;
	}

	public String getMeteringMode() {
		return meteringMode;
	}

	public void setMeteringMode(String meteringMode) {
		this.meteringMode = meteringMode;
	}
	
	/**
	 * Builds the rows on first call when no factory has done so, e.g. for a model from
	 * createEmptyModel.
	 */
	public List<Pair<String, String>> getList() {
		if (this.list == null) {
			buildList();
		}
		return list;
	}

	public void setList(List<Pair<String, String>> list) {
		this.list = list;
	}

	private void setJSONObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}
	
}
