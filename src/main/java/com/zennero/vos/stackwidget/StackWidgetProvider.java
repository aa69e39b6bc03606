package com.zennero.vos.stackwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.zennero.vos.R;
import com.zennero.vos.activity.LandingActivity;

/**
 * Binds each widget's stack to StackWidgetService and sets the click template that the rows'
 * fill-in intents complete with EXTRA_ITEM; each update has the stack's factory fetch again.
 */
public class StackWidgetProvider extends AppWidgetProvider {

	public static final String APP_ACTION = "com.zennero.vos.stackwidget.APP_ACTION";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			Intent intent = new Intent(context, StackWidgetService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// The data makes the intent differ per widget, so each widget gets its own factory.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			rv.setRemoteAdapter(R.id.stack_view, intent);
			rv.setEmptyView(R.id.stack_view, R.id.empty_view);

			Intent appIntent = new Intent(context, LandingActivity.class);
			appIntent.setAction(APP_ACTION);
			// Not request code 0: the alert notices' PendingIntent (code 0, same intent) would be
			// this one, and its EXTRA_ITEM would win over every row's fill-in.
			PendingIntent template = PendingIntent.getActivity(context, 1, appIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setPendingIntentTemplate(R.id.stack_view, template);
			appWidgetManager.updateAppWidget(appWidgetId, rv);
		}
		// Setting the same adapter again does not reach the factory; this makes it fetch again.
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.stack_view);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
