/* Stand-in for the shizhefei MVC helper library (not served by any registry): an adapter the helper hands loaded pages to. */
package com.shizhefei.mvc;

public interface IDataAdapter<DATA> {
	void notifyDataChanged(DATA data, boolean isRefresh);

	DATA getData();

	boolean isEmpty();
}
