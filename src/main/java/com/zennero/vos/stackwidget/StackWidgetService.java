/*
 * Creates a new StackRemoteViewsFactory for each widget request and holds the static news
 * container that each factory fills, reads and clears.
 */
package com.zennero.vos.stackwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.zennero.vos.dto.NewsFeedContainer;

/**
 * Service to provide RemoteViews for collection view.
 */
public class StackWidgetService extends RemoteViewsService {
	
	public static NewsFeedContainer newsFeedContainer = new NewsFeedContainer();
		
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new StackRemoteViewsFactory(this.getApplicationContext(), intent);
	}
}
