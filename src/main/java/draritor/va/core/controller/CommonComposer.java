package draritor.va.core.controller;

import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.util.GenericForwardComposer;

/** Base of every screen composer: wires the page's components and event handlers by id. */
public class CommonComposer extends GenericForwardComposer<Component> {
	private static final long serialVersionUID = 1L;

	/** Opens url with args in the content area that holds window, and removes window. */
	public void navigateTo(String url, Map<?, ?> args, Component window) {
		Component area = window.getParent();
		window.detach();
		Executions.createComponents(url, area, args);
	}
}
