/*
 * Checks whether one more file may be added to a set of already checked files, against limits and
 * filters held in one shared instance. Callers configure the instance through setData, then call
 * validate for each candidate file. validate runs every check, and each failing check overwrites
 * the result's message, so the message shown is from the last failing check. Each check is
 * disabled by a non-positive limit or by a null or empty list.
 */
package net.daum.android.cloud.link;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import net.daum.android.cloud.R;
import net.daum.android.cloud.model.FileModel;
import net.daum.android.cloud.util.StringUtils;

public class CloudLinkValidator {
	
	/**
	 * Created lazily by getInstance, so every caller shares the same limits until setData is
	 * called again.
	 */
	private static CloudLinkValidator singletonInstance = null;
	
	/**
	 * A value of zero or below turns off the matching count or size check.
	 */
	private int totalCountLimit = 0;
	private long totalSizeLimit = 0;
	private long sizeLimitPerFile = 0;
	private boolean rejectMedia = false;
	/**
	 * A null or empty list turns off the matching filter; setData stores the given list references
	 * as they are.
	 */
	private ArrayList<String> extensionsOnlyAllowed = null;
	private ArrayList<String> extensionsNotAllowed = null;
	private ArrayList<String> filetypesOnlyAllowed = null;
	private ArrayList<String> filetypesNotAllowed = null;
	
	private CloudLinkValidator(){}
	
	public static CloudLinkValidator getInstance(){
		if(singletonInstance == null){
			singletonInstance = new CloudLinkValidator();
		}
		return singletonInstance;
	}
	
	public void setData(int totalCountLimit, long totalSizeLimit, long sizeLimitPerFile,
			boolean rejectMedia, ArrayList<String> extensionsOnlyAllowed, ArrayList<String> extensionsNotAllowed,
			ArrayList<String> filetypesOnlyAllowed, ArrayList<String> filetypesNotAllowed){
		this.totalCountLimit = totalCountLimit;
		this.totalSizeLimit = totalSizeLimit;
		this.sizeLimitPerFile = sizeLimitPerFile;
		this.rejectMedia = rejectMedia;
		this.extensionsOnlyAllowed = extensionsOnlyAllowed;
		this.extensionsNotAllowed = extensionsNotAllowed;
		this.filetypesOnlyAllowed = filetypesOnlyAllowed;
		this.filetypesNotAllowed = filetypesNotAllowed;
	}

	/**
	 * The count check uses checkedItems.size() + 1 to include the candidate: with a limit of 3 and
	 * 3 items already checked, 4 > 3 fails. Checks never stop early, so with both a size and an
	 * extension failure the message is the extension one.
	 */
	public ValidateResult validate(Context context, ArrayList<FileModel> checkedItems, FileModel file){
		ValidateResult result = new ValidateResult(true, null);
		
		if(!validateTotalCountLimit(checkedItems.size() + 1)){
			result.setSuccess(false);
			result.setMessage(getTotalCountLimitMsg(context));
		}
		if(!validateTotalSizeLimit(checkedItems, file)){
			result.setSuccess(false);
			result.setMessage(getTotalSizeLimitMsg(context));
		}
		if(!validateSizeLimitPerFile(file)){
			result.setSuccess(false);
			result.setMessage(getSizeLimitPerFileMsg(context));
		}
		if(!validateRejectMedia(file)){
			result.setSuccess(false);
			result.setMessage(getRejectMediaMsg(context));
		}
		if(!validateExtensionsOnlyAllowed(file)){
			result.setSuccess(false);
			result.setMessage(getExtensionsOnlyAllowedMsg(context));
		}
		if(!validateExtensionsNotAllowed(file)){
			result.setSuccess(false);
			result.setMessage(getExtensionsNotAllowedMsg(context));
		}
		if(!validateFiletypesOnlyAllowed(file)){
			result.setSuccess(false);
			result.setMessage(getFiletypesOnlyAllowedMsg(context));
		}
		if(!validateFiletypesNotAllowed(file)){
			result.setSuccess(false);
			result.setMessage(getFiletypesNotAllowedMsg(context));
		}

		return result;
	}
	
	private String getRejectMediaMsg(Context context){
		return context.getString(R.string.link_validate_reject_media);
	}
	/**
	 * Fails only when media rejection is on and the file reports isCc().
	 */
	private boolean validateRejectMedia(FileModel file){
		return !(rejectMedia && file.isCc());
	}
	/**
	 * Reached only after validateFiletypesNotAllowed failed, which needs a non-null, non-empty
	 * list. It joins the labels with ", " and no trailing separator.
	 */
	private String getFiletypesNotAllowedMsg(Context context){
		String filetypes = "";
		for(int i = 0; i < filetypesNotAllowed.size(); i++){
			filetypes += filetypeToString(filetypesNotAllowed.get(i));
			if(i < filetypesNotAllowed.size() - 1){
				filetypes += ", ";
			}
		}
		String msg = context.getString(R.string.link_validate_filetypes_not_allowed);
		return String.format(msg, filetypes);
	}
	private boolean validateFiletypesNotAllowed(FileModel file){
		boolean success = true;
		if(filetypesNotAllowed == null){
			success = true;
		} else if(filetypesNotAllowed.size() == 0){
			success = true;
		} else {
			for(String filetype : filetypesNotAllowed){
				// indexOf(...) == 0 is a case-insensitive prefix test on the icon string: filetype
				// "i" matches any icon that starts with "i" or "I".
				if(file.getIcon().toLowerCase().indexOf(filetype.toLowerCase()) == 0){
					success = false;
					break;
				}
			}
		}
		return success;
	}
	/**
	 * Maps the single-letter codes D, I, M, V and Z, in any case, to display labels. Any other
	 * code gives an empty string, which still gets a separator in the joined message.
	 */
	private String filetypeToString(String filetype){
		if(filetype.toUpperCase().equals("D")) return "문서";
		else if(filetype.toUpperCase().equals("I")) return "이미지";
		else if(filetype.toUpperCase().equals("M")) return "음악";
		else if(filetype.toUpperCase().equals("V")) return "동영상";
		else if(filetype.toUpperCase().equals("Z")) return "압축파일";
		else return "";
	}
	private String getFiletypesOnlyAllowedMsg(Context context){
		String filetypes = "";
		for(int i = 0; i < filetypesOnlyAllowed.size(); i++){
			filetypes += filetypeToString(filetypesOnlyAllowed.get(i));
			if(i < filetypesOnlyAllowed.size() - 1){
				filetypes += ", ";
			}
		}
		String msg = context.getString(R.string.link_validate_filetypes_only_allowed);
		return String.format(msg, filetypes);
	}
	/**
	 * Starts false, unlike the not-allowed check, so a configured list passes only if some entry
	 * is a prefix of the icon.
	 */
	private boolean validateFiletypesOnlyAllowed(FileModel file){
		boolean success = false;
		if(filetypesOnlyAllowed == null){
			success = true;
		} else if(filetypesOnlyAllowed.size() == 0){
			success = true;
		} else {
			for(String filetype : filetypesOnlyAllowed){
				if(file.getIcon().toLowerCase().indexOf(filetype.toLowerCase()) == 0){
					success = true;
					break;
				}
			}
		}
		return success;
	}
	private String getExtensionsNotAllowedMsg(Context context){
		String extensions = "";
		for(int i = 0; i < extensionsNotAllowed.size(); i++){
			extensions += extensionsNotAllowed.get(i);
			if(i < extensionsNotAllowed.size() - 1){
				extensions += ", ";
			}
		}
		// The whole joined list is wrapped in one pair of quotes, for example "exe, bat", not each
		// entry.
		extensions = "\"" + extensions + "\"";
		String msg = context.getString(R.string.link_validate_extensions_not_allowed);
		return String.format(msg, extensions);
	}
	private boolean validateExtensionsNotAllowed(FileModel file){
		boolean success = true;
		if(extensionsNotAllowed == null){
			success = true;
		} else if(extensionsNotAllowed.size() == 0){
			success = true;
		} else {
			for(String extension : extensionsNotAllowed){
				// Compares the full extension ignoring case, so "EXE" and "exe" match, but there
				// is no prefix or wildcard matching.
				if(extension.toLowerCase().equals(file.getExtension().toLowerCase())){
					success = false;
					break;
				}
			}
		}
		return success;
	}
	private String getExtensionsOnlyAllowedMsg(Context context){
		String extensions = "";
		for(int i = 0; i < extensionsOnlyAllowed.size(); i++){
			extensions += extensionsOnlyAllowed.get(i);
			if(i < extensionsOnlyAllowed.size() - 1){
				extensions += ", ";
			}
		}
		extensions = "\"" + extensions + "\"";
		String msg = context.getString(R.string.link_validate_extensions_only_allowed);
		return String.format(msg, extensions);
	}
	/**
	 * Whitelist version of the extension check: with a non-empty list, a file whose extension
	 * equals no entry fails.
	 */
	private boolean validateExtensionsOnlyAllowed(FileModel file){
		boolean success = false;
		if(extensionsOnlyAllowed == null){
			success = true;
		} else if(extensionsOnlyAllowed.size() == 0){
			success = true;
		} else {
			for(String extension : extensionsOnlyAllowed){
				if(extension.toLowerCase().equals(file.getExtension().toLowerCase())){
					success = true;
					break;
				}
			}
		}
		return success;
	}
	
	private String getSizeLimitPerFileMsg(Context context){
		String msg = context.getString(R.string.link_validate_size_limit_per_file);
		return String.format(msg, StringUtils.getAbbrFilesize(sizeLimitPerFile));
	}
	private boolean validateSizeLimitPerFile(FileModel file){
		// The file size is kept as a string and parsed here; a non-numeric value throws
		// NumberFormatException. A file exactly at the limit passes.
		return sizeLimitPerFile <= 0 || Long.parseLong(file.getBytes()) <= sizeLimitPerFile;
	}
	
	private String getTotalSizeLimitMsg(Context context){
		String msg = context.getString(R.string.link_validate_total_size_limit);
		return String.format(msg, StringUtils.getAbbrFilesize(totalSizeLimit));
	}
	/**
	 * Adds the parsed sizes of all checked items plus the candidate and compares the sum. For
	 * example, with a limit of 100, items of 40 and 50 and a candidate of 20, the sum of 110
	 * fails.
	 */
	private boolean validateTotalSizeLimit(ArrayList<FileModel> checkedItems, FileModel file){
		boolean success = true;
		if(totalSizeLimit <= 0){
			return true;
		} else {
			long totalSize = 0;
			for(FileModel item : checkedItems){
				totalSize += Long.parseLong(item.getBytes());
			}
			totalSize += Long.parseLong(file.getBytes());
			success = !(totalSize > totalSizeLimit);
		}
		return success;
	}
	
	private String getTotalCountLimitMsg(Context context){
		String msg = context.getString(R.string.link_validate_total_count_limit);
		return String.format(msg, totalCountLimit);
	}
	/**
	 * The argument already includes the candidate; a total equal to the limit passes.
	 */
	private boolean validateTotalCountLimit(int countOfCheckedItems){
		return totalCountLimit <= 0 || countOfCheckedItems <= totalCountLimit;
	}
	
	/**
	 * A mutable outcome that validate creates as success with no message and downgrades on each
	 * failure.
	 */
	public static class ValidateResult {
		
		private boolean success;
		private String message;
		
		public ValidateResult(boolean success, String message){
			this.success = success;
			this.message = message;
		}
		
		public boolean isSuccess(){
			return success;
		}
		public void setSuccess(boolean success){
			this.success = success;
		}
		public String getMessage(){
			return message;
		}
		public void setMessage(String message){
			this.message = message;
		}
	}
}
