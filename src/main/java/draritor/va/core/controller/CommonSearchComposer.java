/*
 * Declares the result grids, div and list model that search screens share, plus the two methods
 * each subclass supplies: running the search and building its grid row renderer.
 */
package draritor.va.core.controller;

import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;

/** A screen with a search that fills gridSearchResult, shown inside divSearchResult. */
public abstract class CommonSearchComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;

	protected Grid gridSearchResult;
	protected Grid gridSearchResult2;
	protected Div divSearchResult;
	@SuppressWarnings("rawtypes")
	protected ListModelList modelList;

	protected abstract void search();

	protected abstract SerializableRowRenderer createGridRowRenderer();
}
