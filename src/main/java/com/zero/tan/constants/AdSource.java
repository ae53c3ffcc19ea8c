/*
 * Deprecated enum of ad sources whose toString returns each constant's name unchanged.
 */
package com.zero.tan.constants;

import java.io.Serializable;

@Deprecated
public enum AdSource implements Serializable {
    AD_SELF, AD_START_APP;

    @Override public String toString() {
        return this.name();
    }
}
