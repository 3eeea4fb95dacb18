/*
 * Builds the request URLs that report three kinds of Tiara analytics events: clicks, custom tag
 * events and page views. Callers fill a builder through chained setters or one of the static
 * factories, then call build() or toString(), which picks one of three URL builders by eventType.
 * Each builder first checks its required fields and throws IllegalArgumentException on a gap, then
 * appends URL-encoded query parameters, taking device and app values from the TiaraManager
 * singleton and MobileLibrary. Failures after validation are logged and give an empty string. The
 * builder is mutable and keeps its state between builds, including the timestamp that the first
 * build fills in.
 */
package net.daum.mf.tiara;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.daum.mf.MobileLibrary;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 	Tiara 서버로 전송할 데이터 생성를 위한 클래스<br>
 * 
 */
public class TiaraEventTrackParamsBuilder {

	/**
	 * Values for eventType, which build() uses to choose the URL builder; any other value makes
	 * build() return an empty string.
	 */
	public static final int EVEN_TYPE_CLICK = 0;
	public static final int EVENT_TYPE_EVENT = 1;
	public static final int EVENT_TYPE_PAGE = 2;
	
	/**
	 * Sentinel for an unset click coordinate, so a real position of -1 cannot be reported.
	 */
	private static final int	INVALID_CLICK_POS				= -1;
	/**
	 * Sentinel meaning no timestamp was supplied, which makes the click and page builders use the
	 * current time instead.
	 */
	private static final long	INVALID_TIME_STAMPE				= -1L;
	private static final Log	log								= LogFactory.getLog(TiaraEventTrackParamsBuilder.class);
	private static final String TIARA_CLICK_EVENT_URL			= "http://click.tiara.daum.net/queen/touch";
	private static final String APP_EVENT_PAGE_URL				= "http://%s.m.app/";
	private static final String	TIARA_PAGE_VIEW_URL				= "http://track.tiara.daum.net/queen/footsteps";
	
	private String	appName;			//측정앱이름
	/**
	 * Put in front of sections in the click URL's sections parameter, so "home|list" is sent as
	 * "Android|home|list".
	 */
	private String	prefixSectionName	= "Android";//섹션 명 prefix.
	private String	pageName;			//페이지명.
	private String	sections;
	private String	dpath;
	private long	pageUniqueId;
	private String	query;
	/**
	 * Starts unset; after the first click or page build it holds that build's time, so later
	 * builds with the same instance report the same cts.
	 */
	private long	currentTimeStamp	= INVALID_TIME_STAMPE;
	
	private String	clickUrl;
	private String	imgUrl;
	
	/** 클릭 이벤트 생성 시 필요한 변수들 */
	private String	cno;
	private String	copy;
	/**
	 * The pos parameter is sent only when both coordinates differ from INVALID_CLICK_POS.
	 */
	private int		clickPosX			= INVALID_CLICK_POS;
	private int		clickPosY			= INVALID_CLICK_POS;
	private String	extra;
	
	
	/** TIARA 이벤트 저장 변수들 */
	private String	tiaraEvent1;
	/**
	 * Optional tags te2 to te5, appended only when not empty; te1 alone is required by
	 * checkEventParamsValidation.
	 */
	private String	tiaraEvent2;
	private String	tiaraEvent3;
	private String	tiaraEvent4;
	private String	tiaraEvent5;
	
	/**
	 * Defaults to the click type, so a builder made with the no-argument createBuilder() builds a
	 * click URL unless setEventType is called.
	 */
	private int		eventType			= EVEN_TYPE_CLICK;	
	
	@Deprecated
	private String	viewName;
	@Deprecated
	private String	activityName;

	public String getAppName() {
		return appName;
	}

	public String getPrefixSectionName() {
		return prefixSectionName;
	}

	/**
	 * Empty input is ignored and the current prefix is kept, so the prefix can never become empty
	 * through this setter.
	 */
	public TiaraEventTrackParamsBuilder setPrefixSectionName(String prefixSectionName) {
		if (TiaraParams.isEmptyString(prefixSectionName) == false) {
			this.prefixSectionName = prefixSectionName;
		}
		
		return this;
	}

	public TiaraEventTrackParamsBuilder setAppName(String appName) {
		this.appName = appName;
		return this;
	}

	@Deprecated
	public String getActivityName() {
		return activityName;
	}
	
	@Deprecated
	public TiaraEventTrackParamsBuilder setActivityName(String activityName) {
		this.activityName = activityName;
		return this;
	}
	
	@Deprecated
	public String getViewName() {
		return viewName;
	}
	
	@Deprecated
	public TiaraEventTrackParamsBuilder setViewName(String viewName) {
		this.viewName = viewName;
		return this;
	}
	
	public String getPageName() {
		return pageName;
	}
	
	public TiaraEventTrackParamsBuilder setPageName(String pageName) {
		this.pageName = pageName;
		return this;
	}
	
	public String getSections() {
		return sections;
	}

	public TiaraEventTrackParamsBuilder setSections(String sections) {
		this.sections = sections;
		return this;
	}

	public String getDpath() {
		return dpath;
	}

	public TiaraEventTrackParamsBuilder setDpath(String dpath) {
		this.dpath = dpath;
		return this;
	}

	public long getPageUniqueId() {
		return pageUniqueId;
	}

	public TiaraEventTrackParamsBuilder setPageUniqueId(long pageUniqueId) {
		this.pageUniqueId = pageUniqueId;
		return this;
	}

	public long getCurrentTimeStamp() {
		return currentTimeStamp;
	}

	public TiaraEventTrackParamsBuilder setCurrentTimeStamp(long currentTimeStamp) {
		this.currentTimeStamp = currentTimeStamp;
		return this;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public TiaraEventTrackParamsBuilder setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
		return this;
	}

	public String getCno() {
		return cno;
	}

	public TiaraEventTrackParamsBuilder setCno(String cno) {
		this.cno = cno;
		return this;
	}

	public String getCopy() {
		return copy;
	}

	public TiaraEventTrackParamsBuilder setCopy(String copy) {
		this.copy = copy;
		return this;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public TiaraEventTrackParamsBuilder setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
		return this;
	}

	public int getClickPosX() {
		return clickPosX;
	}

	public TiaraEventTrackParamsBuilder setClickPosX(int clickPosX) {
		this.clickPosX = clickPosX;
		return this;
	}

	public int getClickPosY() {
		return clickPosY;
	}

	/**
	 * Sets both coordinates in one call; the pos parameter needs both of them set to values other
	 * than -1.
	 */
	public TiaraEventTrackParamsBuilder setClickPos(int clickPosX, int clickPosY) {
		this.clickPosX = clickPosX;
		this.clickPosY = clickPosY;
		return this;
	}

	public TiaraEventTrackParamsBuilder setClickPosY(int clickPosY) {
		this.clickPosY = clickPosY;
		return this;
	}

	public String getExtra() {
		return extra;
	}

	public TiaraEventTrackParamsBuilder setExtra(String extra) {
		this.extra = extra;
		return this;
	}

	public String getQuery() {
		return query;
	}

	public TiaraEventTrackParamsBuilder setQuery(String query) {
		this.query = query;
		return this;
	}
	
	public int getEventType() {
		return eventType;
	}
	
	public TiaraEventTrackParamsBuilder setEventType(int eventType) {
		this.eventType = eventType;
		return this;
	}
	
	private String getUrl() {
		// split takes a regular expression, so the bar must be escaped to split on a literal "|"
		// instead of on every position; trailing empty pieces are dropped, so "home|" yields just
		// "home". A null sections throws NullPointerException, which is why both callers validate
		// sections first.
		final String[] sectionNames = sections.split("\\|");

		final StringBuilder urlBuilder = new StringBuilder(String.format(APP_EVENT_PAGE_URL, appName));
		for (int index = 0; index < sectionNames.length; index++) {
			urlBuilder.append(sectionNames[index]);
			urlBuilder.append('/');
		}

		urlBuilder.append(pageName);
		// query is appended raw here; the whole URL is encoded later when it becomes the url
		// parameter.
		if (TiaraParams.isEmptyString(query) == false) {
			urlBuilder.append("?query=");
			urlBuilder.append(query);
		}
		
		return urlBuilder.toString();
	}

	/**
	 * 데이터 생성을 위한 메소드<br>
	 * @return 생성된 URL 값<br>
	 * @throws IllegalArgumentException 잘못된 데이터 유입<br>
	 */
	public String build() throws IllegalArgumentException {
		// Stays empty when eventType matches none of the three constants.
		String url = "";
		
		if (eventType == EVEN_TYPE_CLICK) {
			url = buildAppClickUrl();
		} else if(eventType == EVENT_TYPE_EVENT) {
			url = buildEventUrl();
		} else if (eventType == EVENT_TYPE_PAGE) {
			url = buildPageEventUrl();
		}
		return url;
	}

	/**
	 * 데이터 생성을 위한 메소드<br>
	 * @return 생성된 URL 값<br>
	 * @throws IllegalArgumentException 잘못된 데이터 유입<br>
	 */
	@Override
	public String toString() {
		// Goes through build(), so printing or concatenating a builder performs the full
		// validation and can throw IllegalArgumentException.
		return build();
	}

	/**
	 * Builds the click URL: checkParamsValidation throws on missing fields, then page, section,
	 * device, screen and click parameters are appended in a fixed order.
	 */
	private String buildAppClickUrl() {
		String result = null;

		if (checkParamsValidation()) {
			// Set before the try so that any exception caught below leaves an empty string rather
			// than null; validation failures happen outside the try and reach the caller.
			result = "";
			try {
				final StringBuilder urlBuilder = new StringBuilder(TIARA_CLICK_EVENT_URL);

				urlBuilder.append("?url=");
				urlBuilder.append(URLEncoder.encode(getUrl(), "utf-8"));
				urlBuilder.append("&pname=");
				urlBuilder.append(URLEncoder.encode(pageName, "utf-8"));
				
				urlBuilder.append("&sections=");
				// Sections are sent with the prefix in front, e.g. "Android|home|list", whereas
				// getUrl uses only the given sections as path parts.
				urlBuilder.append(URLEncoder.encode(prefixSectionName + "|" + sections, "utf-8"));
				urlBuilder.append("&dpath=");
				// dpath is not among the checked fields; if it is null, encode throws
				// NullPointerException, which the catch below logs, and the method returns an
				// empty string.
				urlBuilder.append(URLEncoder.encode(dpath, "utf-8"));
				urlBuilder.append("&puid=");
				urlBuilder.append(pageUniqueId);

				TiaraManager manager = TiaraManager.getInstance();
				Context context = manager.getApplicationContext();
				
				urlBuilder.append("&ort=");
				// Needs the application context held by TiaraManager; if that is null the call
				// fails and the catch below turns the result into an empty string.
				urlBuilder.append(getOrientationParam(context));

				final DisplayMetrics metrics = new DisplayMetrics();
				WindowManager wnd = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				wnd.getDefaultDisplay().getMetrics(metrics);
				
				urlBuilder.append("&res=");
				// Screen size in pixels as "widthxheight", e.g. 720 by 1280 gives "720x1280"; this
				// uses the one-argument encode, which relies on the platform default charset,
				// unlike the "utf-8" calls around it.
				urlBuilder.append(URLEncoder.encode(String.format("%dx%d", metrics.widthPixels, metrics.heightPixels)));

				// Fills the timestamp once and stores it in the field, so it carries over to later
				// builds from this builder.
				if (currentTimeStamp == INVALID_TIME_STAMPE) {
					currentTimeStamp = System.currentTimeMillis();
				}
				
				urlBuilder.append("&cts=");
				urlBuilder.append(currentTimeStamp);

				if (TiaraParams.isEmptyString(clickUrl) == false) {
					urlBuilder.append("&curl=");
					urlBuilder.append(URLEncoder.encode(clickUrl, "utf-8"));
				}

				if (TiaraParams.isEmptyString(cno) == false) {
					urlBuilder.append("&cno=");
					urlBuilder.append(URLEncoder.encode(cno, "utf-8"));
				}

				if (TiaraParams.isEmptyString(copy) == false) {
					urlBuilder.append("&copy=");
					urlBuilder.append(URLEncoder.encode(copy, "utf-8"));
				}

				if (TiaraParams.isEmptyString(imgUrl) == false) {
					urlBuilder.append("&img=");
					urlBuilder.append(URLEncoder.encode(imgUrl, "utf-8"));
				}

				// Both coordinates are needed: (10, 20) sends "10x20" encoded, while (10, -1)
				// leaves pos out.
				if (clickPosX != INVALID_CLICK_POS && clickPosY != INVALID_CLICK_POS) {
					urlBuilder.append("&pos=");
					urlBuilder.append(URLEncoder.encode(String.format("%dx%d", clickPosX, clickPosY), "utf-8"));
				}

				if (TiaraParams.isEmptyString(extra) == false) {
					urlBuilder.append("&param_ex=");
					urlBuilder.append(URLEncoder.encode(extra, "utf-8"));
				}

				urlBuilder.append("&param1=");
				// The device id is appended as returned, without URL encoding, unlike the other
				// values.
				urlBuilder.append(manager.getDeviceId(context));

				urlBuilder.append("&param2=");
				urlBuilder.append(URLEncoder.encode("Android|" + Build.VERSION.RELEASE, "utf-8"));
				urlBuilder.append("&param3=LIVE");
				urlBuilder.append("&param4=");
				urlBuilder.append(URLEncoder.encode(manager.getAppName() + "|" + manager.getAppVersionName(), "utf-8"));
				urlBuilder.append("&param5=");
				urlBuilder.append(URLEncoder.encode(Build.MODEL, "utf-8"));
				urlBuilder.append("&version=");
				urlBuilder.append(URLEncoder.encode(MobileLibrary.getInstance().getVersion(), "utf-8"));
				
				result = urlBuilder.toString();
			} catch (UnsupportedEncodingException e) {
				log.error("Failed to build analyticsParamsBuilder url", e);
			} catch (NullPointerException e) {
				log.error("Failed to build analytics url", e);
			} catch (Exception exception) {
				log.error("Failed to build analytics url", exception);
			}
		}
		
		return result;
	}

	/**
	 * Maps the current configuration to "h" for landscape and to "v" for portrait and for any
	 * other or undefined orientation.
	 */
	private static String getOrientationParam(Context context) {
		String result = null;
		final int configOrientation = context.getResources().getConfiguration().orientation;
		if(configOrientation == Configuration.ORIENTATION_PORTRAIT) {
			result = "v";
		} else if(configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			result = "h";
		} else {
			result = "v";
		}
		
		return result;
	} 

	/**
	 * Checks the fields the click URL needs; it either returns true or throws, so the false branch
	 * in buildAppClickUrl never runs.
	 */
	@SuppressWarnings("deprecation")
	private boolean checkParamsValidation() throws IllegalArgumentException {
		boolean result = true;

		if (TiaraParams.isEmptyString(appName)) {
			throw new IllegalArgumentException("appName is empty. Please enter the appName !!");
		}

		if (TiaraParams.isEmptyString(pageName)) {
			throw new IllegalArgumentException("pageName is empty. Please enter the pageName !!");
		}

		// Copies pageName into both deprecated fields before they are checked, so values set
		// through setActivityName or setViewName are replaced, and because pageName is already
		// non-empty the next two checks always pass.
		activityName = viewName = pageName;
		if (TiaraParams.isEmptyString(activityName)) {
			throw new IllegalArgumentException("activityName is empty. Please enter the activityName !!");
		}

		if (TiaraParams.isEmptyString(viewName)) {
			throw new IllegalArgumentException("viewName is empty. Please enter the viewName !!");
		}

		if (TiaraParams.isEmptyString(sections)) {
			throw new IllegalArgumentException("sections is empty. Please enter the sections !!");
		}
		// pageUniqueId starts at 0, so it must be set explicitly to a positive value or building
		// fails.
		if (pageUniqueId <= 0) {
			throw new IllegalArgumentException("pageUniqueId is empty. Please enter the pageUniqueId !!");
		}

		return result;
	}
	
	public String getTiaraEvent1() {
		return tiaraEvent1;
	}
	
	public TiaraEventTrackParamsBuilder setTiaraEvent1(String tiaraEvent1) {
		this.tiaraEvent1 = tiaraEvent1;
		
		return this;
	}
	
	public String getTiaraEvent2() {
		return tiaraEvent2;
	}
	
	public TiaraEventTrackParamsBuilder setTiaraEvent2(String tiaraEvent2) {
		this.tiaraEvent2 = tiaraEvent2;
		return this;
	}
	
	public String getTiaraEvent3() {
		return tiaraEvent3;
	}
	
	public TiaraEventTrackParamsBuilder setTiaraEvent3(String tiaraEvent3) {
		this.tiaraEvent3 = tiaraEvent3;
		
		return this;
	}
	
	public String getTiaraEvent4() {
		return tiaraEvent4;
	}
	
	public TiaraEventTrackParamsBuilder setTiaraEvent4(String tiaraEvent4) {
		this.tiaraEvent4 = tiaraEvent4;
		return this;
	}
	
	public String getTiaraEvent5() {
		return tiaraEvent5;
	}
	
	public TiaraEventTrackParamsBuilder setTiaraEvent5(String tiaraEvent5) {
		this.tiaraEvent5 = tiaraEvent5;
		
		return this;
	}

	/**
	 * Only appName and tiaraEvent1 are required for a tag event; sections, pageName and
	 * pageUniqueId are not looked at.
	 */
	private boolean checkEventParamsValidation() throws IllegalArgumentException {
		boolean result = true;

		if (TiaraParams.isEmptyString(appName)) {
			throw new IllegalArgumentException("appName is empty. Please enter the appName !!");
		}

		if (TiaraParams.isEmptyString(tiaraEvent1)) {
			throw new IllegalArgumentException("tiaraEvent1 is empty. Please enter the tiaraEvent1 !!");
		}
		
		return result;
	}
	
	/**
	 * Builds the custom-event URL on the click endpoint; it has no page, screen, orientation or
	 * timestamp parameters, only the tags, the optional extra and the device values.
	 */
	public String buildEventUrl() throws IllegalArgumentException {
		String result = null;

		if (checkEventParamsValidation()) {
			result = "";
			try {
				final StringBuilder urlBuilder = new StringBuilder(TIARA_CLICK_EVENT_URL);

				urlBuilder.append("?url=");
				urlBuilder.append(URLEncoder.encode(String.format(APP_EVENT_PAGE_URL, appName), "utf-8"));

				/* TIARA 쿼리 추가 */
				urlBuilder.append("&te1=");
				// Always present because validation rejects an empty tiaraEvent1.
				urlBuilder.append(URLEncoder.encode(tiaraEvent1, "utf-8"));

				if (TiaraParams.isEmptyString(tiaraEvent2) == false) {
					urlBuilder.append("&te2=");
					urlBuilder.append(URLEncoder.encode(tiaraEvent2, "utf-8"));
				}
				if (TiaraParams.isEmptyString(tiaraEvent3) == false) {
					urlBuilder.append("&te3=");
					urlBuilder.append(URLEncoder.encode(tiaraEvent3, "utf-8"));
				}
				if (TiaraParams.isEmptyString(tiaraEvent4) == false) {
					urlBuilder.append("&te4=");
					urlBuilder.append(URLEncoder.encode(tiaraEvent4, "utf-8"));
				}
				if (TiaraParams.isEmptyString(tiaraEvent5) == false) {
					urlBuilder.append("&te5=");
					urlBuilder.append(URLEncoder.encode(tiaraEvent5, "utf-8"));
				}
				/*****************/
				
				/* 파라미터ex 추가 */
				if (TiaraParams.isEmptyString(extra) == false) {
					urlBuilder.append("&param_ex=");
					urlBuilder.append(URLEncoder.encode(extra, "utf-8"));
				}
				
				/* DEVICE 파라미터 값 추가 */
				TiaraManager manager = TiaraManager.getInstance();
				Context context = manager.getApplicationContext();

				urlBuilder.append("&param1=");
				urlBuilder.append(manager.getDeviceId(context));

				urlBuilder.append("&param2=");
				urlBuilder.append(URLEncoder.encode("Android|" + Build.VERSION.RELEASE, "utf-8"));
				urlBuilder.append("&param3=LIVE");
				urlBuilder.append("&param4=");
				urlBuilder.append(URLEncoder.encode(manager.getAppName() + "|" + manager.getAppVersionName(), "utf-8"));
				urlBuilder.append("&param5=");
				urlBuilder.append(URLEncoder.encode(Build.MODEL, "utf-8"));
				urlBuilder.append("&version=");
				urlBuilder.append(URLEncoder.encode(MobileLibrary.getInstance().getVersion(), "utf-8"));
				
				result = urlBuilder.toString();
			} catch (UnsupportedEncodingException e) {
				log.error("Failed to build analyticsParamsBuilder url", e);
			} catch (NullPointerException e) {
				log.error("Failed to build analytics url", e);
			} catch (Exception exception) {
				log.error("Failed to build analytics url", exception);
			}
		}

		return result;
	}	
	
	/**
	 * Returns an empty builder with the click event type; fields must be set before build() or
	 * validation throws.
	 */
	public static TiaraEventTrackParamsBuilder createBuilder() {
		TiaraEventTrackParamsBuilder builder = new TiaraEventTrackParamsBuilder();
		return builder;
	}
	
	/**
	 * A page view needs appName, sections and a positive pageUniqueId; pageName is not checked
	 * here, so a null pageName ends up as the text "null" at the end of the url parameter.
	 */
	private boolean checkPageParamsValidation() throws IllegalArgumentException {
		boolean result = true;

		if (TiaraParams.isEmptyString(appName)) {
			throw new IllegalArgumentException("appName is empty. Please enter the appName !!");
		}

		if (TiaraParams.isEmptyString(sections)) {
			throw new IllegalArgumentException("sections is empty. Please enter the sections !!");
		}

		if (pageUniqueId <= 0) {
			throw new IllegalArgumentException("pageUniqueId is empty. Please enter the pageUniqueId !!");
		}
		return result;
	}
	
	/**
	 * Builds the page-view URL on the footsteps endpoint; unlike the click URL it has no pname,
	 * sections, dpath or click fields.
	 */
	public String buildPageEventUrl() throws IllegalArgumentException {
		String result = null;

		if (checkPageParamsValidation()) {
			result = "";
			try {
				// The manager and context are fetched before any parameter is appended, because
				// orientation, screen size and device id all need the context.
				TiaraManager manager = TiaraManager.getInstance();
				Context context = manager.getApplicationContext();

				final StringBuilder urlBuilder = new StringBuilder(TIARA_PAGE_VIEW_URL);

				urlBuilder.append("?url=");
				urlBuilder.append(URLEncoder.encode(getUrl(), "utf-8"));
				urlBuilder.append("&puid=");
				urlBuilder.append(pageUniqueId);	
				
				urlBuilder.append("&ort=");
				urlBuilder.append(getOrientationParam(context));

				final DisplayMetrics metrics = new DisplayMetrics();
				WindowManager wnd = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				wnd.getDefaultDisplay().getMetrics(metrics);
				
				urlBuilder.append("&res=");
				urlBuilder.append(URLEncoder.encode(String.format("%dx%d", metrics.widthPixels, metrics.heightPixels)));
				// Same one-time timestamp fill as in the click builder, so a builder reused for
				// both kinds of URL shares one cts value.
				if (currentTimeStamp == INVALID_TIME_STAMPE) {
					currentTimeStamp = System.currentTimeMillis();
				}
				
				urlBuilder.append("&cts=");
				urlBuilder.append(currentTimeStamp);

				if (TiaraParams.isEmptyString(extra) == false) {
					urlBuilder.append("&param_ex=");
					urlBuilder.append(URLEncoder.encode(extra, "utf-8"));
				}

				urlBuilder.append("&param1=");
				urlBuilder.append(manager.getDeviceId(context));

				urlBuilder.append("&param2=");
				urlBuilder.append(URLEncoder.encode("Android|" + Build.VERSION.RELEASE, "utf-8"));
				urlBuilder.append("&param3=LIVE");
				urlBuilder.append("&param4=");
				urlBuilder.append(URLEncoder.encode(manager.getAppName() + "|" + manager.getAppVersionName(), "utf-8"));
				urlBuilder.append("&param5=");
				urlBuilder.append(URLEncoder.encode(Build.MODEL, "utf-8"));
				urlBuilder.append("&version=");
				urlBuilder.append(URLEncoder.encode(MobileLibrary.getInstance().getVersion(), "utf-8"));

				result = urlBuilder.toString();
			} catch (UnsupportedEncodingException e) {
				log.error("Failed to build analyticsParamsBuilder url", e);
			} catch (NullPointerException e) {
				log.error("Failed to build analytics url", e);
			} catch (Exception exception) {
				log.error("Failed to build analytics url", exception);
			}
		}
		return result;
	}	
	
	/** 
	 * @deprecated 되도록이면 createBuilder(appName, sections, pageName, dpath, pageUniqueId, extra, clickPosX, clickPosY) 메소드 사용을 권장함<br>
	 * 
	 * TIARA 클릭 이벤트를 생성하기 위한 메소드<br>
	 * 
	 * @param appName 측정앱 이름 (필수 값)<br>
	 * @param sections 섹션명 (필수 값)<br>
	 * @param activityName 해당 액티비티의 이름 (필수 값)<br>
	 * @param viewName 해당 액티비티의 페이지명 (필수 값)<br>
	 * @param dpath 측정앱명 + 버젼명 (필수 값)<br>
	 * @param pageUniqueId 사용자가 발급하는 페이지 고유값 (필수 값)<br>
	 * @param extra 사용자가 구성하는 파라미터값<br>
	 * @param clickPosX 클릭 X POS<br>
	 * @param clickPosY 클릭 Y POS<br>
	 */
	@Deprecated 
	public static TiaraEventTrackParamsBuilder createBuilder(
			String appName, String sections, String activityName, String viewName, 
			String dpath, long pageUniqueId, String extra, 
			int clickPosX, int clickPosY) {
		// Made with the default constructor, so prefixSectionName stays "Android" and
		// currentTimeStamp stays unset.
		TiaraEventTrackParamsBuilder builder = new TiaraEventTrackParamsBuilder();
		builder.setAppName(appName);
		builder.setSections(sections);
		
		builder.setActivityName(activityName);
		builder.setViewName(viewName);
		
		// The page name comes from activityName; the stored viewName is replaced by pageName at
		// validation time, so the viewName argument does not reach the URL.
		builder.setPageName(activityName);
		builder.setDpath(dpath);
		builder.setPageUniqueId(pageUniqueId);
		builder.setExtra(extra);
		builder.setClickPos(clickPosX, clickPosY);
		builder.setEventType(EVEN_TYPE_CLICK);
		
		return builder;
	}
	
	/** 
	 * TIARA 클릭 이벤트를 생성하기 위한 메소드<br>
	 * 
	 * @param appName 측정앱 이름 (필수 값)<br>
	 * @param sections 섹션명 (필수 값)<br>
	 * @param pageName 해당 페이지 명 (필수 값)<br>
	 * @param dpath 측정앱명 + 버젼명 (필수 값)<br>
	 * @param pageUniqueId 사용자가 발급하는 페이지 고유값 (필수 값)<br>
	 * @param extra 사용자가 구성하는 파라미터값<br>
	 * @param clickPosX 클릭 X POS<br>
	 * @param clickPosY 클릭 Y POS<br>
	 */
	public static TiaraEventTrackParamsBuilder createBuilder(
			String appName, String sections, String pageName, 
			String dpath, long pageUniqueId, String extra, 
			int clickPosX, int clickPosY) {
		// Fills every field the click URL needs; dpath is also needed in practice, since a null
		// dpath makes build() return an empty string.
		TiaraEventTrackParamsBuilder builder = new TiaraEventTrackParamsBuilder();
		builder.setAppName(appName);
		builder.setSections(sections);
		builder.setPageName(pageName);
		
		builder.setDpath(dpath);
		builder.setPageUniqueId(pageUniqueId);
		builder.setExtra(extra);
		builder.setClickPos(clickPosX, clickPosY);
		builder.setEventType(EVEN_TYPE_CLICK);
		
		return builder;
	}
	
	/**
	 * TIARA 이벤트를 생성하기 위한 메소드<br>
	 * 
	 * @param appName 측정앱 이름 (필수 값)<br>
	 * @param tiaraEvent1 사용자 등록 이벤트 태그 (필수 값)<br>
	 * @param tiaraEvent2 사용자 등록 이벤트 태그-아이템 번호<br>
	 * @param tiaraEvent3 사용자 등록 이벤트 태그-아이템 번호<br>
	 * @param tiaraEvent4 사용자 등록 이벤트 태그-아이템 번호<br>
	 * @param tiaraEvent5 사용자 등록 이벤트 태그-아이템 번호<br>
	 * @param extra 사용자가 구성하는 파라미터값<br>
	 */	
	public static TiaraEventTrackParamsBuilder createTiaraEventBuilder(
			String appName, String tiaraEvent1, String tiaraEvent2, String tiaraEvent3, 
			String tiaraEvent4, String tiaraEvent5, String extra) {
		// Sets only the fields the event builder reads; the tags may be null or empty except
		// tiaraEvent1, which validation requires.
		TiaraEventTrackParamsBuilder builder = new TiaraEventTrackParamsBuilder();
		builder.setAppName(appName);
		
		builder.setTiaraEvent1(tiaraEvent1);
		builder.setTiaraEvent2(tiaraEvent2);
		builder.setTiaraEvent3(tiaraEvent3);
		builder.setTiaraEvent4(tiaraEvent4);
		builder.setTiaraEvent5(tiaraEvent5);
		
		builder.setExtra(extra);
		builder.setEventType(EVENT_TYPE_EVENT);
		
		return builder;
	}

	
	/**
	 * TIARA 페이지 뷰 이벤트를 생성하기 위한 메소드<br>
	 * 
	 * @param appName 측정앱 이름 (필수 값)<br>
	 * @param sections 섹션명 (필수 값)<br>
	 * @param pageName 해당 페이지 명 (필수 값)<br>
	 * @param pageUniqueId 사용자가 발급하는 페이지 고유값 (필수 값)<br>
	 * @param extra 사용자가 구성하는 파라미터값<br>
	 */
	public static TiaraEventTrackParamsBuilder createPageParamBuilder(
			String appName, String sections, String pageName, long pageUniqueId, String extra){
		// No dpath, query or click position is set, since the page-view builder does not use them;
		// pageUniqueId must be positive or build() throws.
		TiaraEventTrackParamsBuilder builder = new TiaraEventTrackParamsBuilder();
		builder.setAppName(appName);
		builder.setSections(sections);
		
		builder.setPageName(pageName);
		builder.setPageUniqueId(pageUniqueId);
		builder.setExtra(extra);
		builder.setEventType(EVENT_TYPE_PAGE);
		
		return builder;
	}
	
}
