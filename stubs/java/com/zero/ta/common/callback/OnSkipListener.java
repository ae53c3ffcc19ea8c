// Stand-in for the outside library interface com.zero.ta.common.callback.OnSkipListener: countdown end and skip click.
package com.zero.ta.common.callback;

public interface OnSkipListener {
    void onTimeReach();

    void onClick();
}
