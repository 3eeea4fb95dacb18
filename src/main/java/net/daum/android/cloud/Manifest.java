/*
 * Holds the permission string for cloud-to-device messages.
 */
package net.daum.android.cloud;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="net.daum.android.cloud.permission.C2D_MESSAGE";
    }
}
