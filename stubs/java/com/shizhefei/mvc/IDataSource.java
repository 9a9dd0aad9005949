/* Stand-in for the shizhefei MVC helper library (not served by any registry): a data source the helper loads pages from. */
package com.shizhefei.mvc;

public interface IDataSource<DATA> {
	DATA refresh() throws Exception;

	DATA loadMore() throws Exception;

	boolean hasMore();
}
