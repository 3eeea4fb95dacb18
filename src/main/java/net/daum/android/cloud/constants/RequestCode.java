/*
 * Declares an empty class with no fields or methods.
 */
package net.daum.android.cloud.constants;

public class RequestCode {
}
