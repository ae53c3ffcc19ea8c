// Stand-in for the outside library interface com.zero.ta.common.adapter.data.IDataInterface (no member is used).
package com.zero.ta.common.adapter.data;

public interface IDataInterface {
}
