/*
 * Builds the main page for a signed-in user. Without a user in context it redirects to the login
 * page. Otherwise it shows the user's name and makes each menu item replace the content area with
 * the page named by its value.
 */
package draritor.va.core.controller;

import draritor.va.core.common.util.ContextHelper;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menubar;

/** The main page: each menu item opens its screen in the content area. */
public class MainComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;

	private Menubar menu;
	private Div content;
	private Label lblUser;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Must run first, because it wires menu, content and lblUser by id.
		super.doAfterCompose(comp);
		if (ContextHelper.getUser() == null) {
			Executions.sendRedirect("/index.zul");
			return;
		}
		lblUser.setValue(ContextHelper.getUser().getName());
		for (Component child : menu.getChildren()) {
			// Every direct child of the menu bar is cast to Menuitem, so any other child type
			// throws here.
			final Menuitem item = (Menuitem) child;
			item.addEventListener(Events.ON_CLICK, new EventListener<Event>() {
				public void onEvent(Event event) {
					content.getChildren().clear();
					Executions.createComponents(item.getValue(), content, null);
				}
			});
		}
	}

	public void onClick$btnLogout() {
		session.invalidate();
		Executions.sendRedirect("/index.zul");
	}
}
