// Stand-in for the outside library class com.zero.ta.common.adapter.AbstractSplash: splash base type returned by IAdFactory.
package com.zero.ta.common.adapter;

public abstract class AbstractSplash {
}
