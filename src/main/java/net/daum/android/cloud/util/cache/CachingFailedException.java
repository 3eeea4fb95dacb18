/*
 * Checked exception CacheManager throws when an entry cannot be built or saved.
 */
package net.daum.android.cloud.util.cache;

@SuppressWarnings("serial")
public class CachingFailedException extends Exception {

}
