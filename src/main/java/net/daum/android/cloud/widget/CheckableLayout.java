/*
 * Checkable view that exposes its check control and can show or hide it.
 */
package net.daum.android.cloud.widget;

import android.view.View;
import android.widget.Checkable;

public interface CheckableLayout extends Checkable {
    View getCheckable();

    void showCheckable();

    void hideCheckable();
}
