/*
 * Ties sticker widget broadcasts to StickerAppWidgetService, which holds each sticker widget's
 * state.
 */
package syvavo.ironman3wp.appwidget;

import valrarix._engine30.appwidget.BaseAppWidgetProvider;
import valrarix._engine30.appwidget.BaseAppWidgetService;

public class StickerAppWidgetProvider extends BaseAppWidgetProvider
{
	@Override
	protected Class<? extends BaseAppWidgetService> getServiceClass()
	{
		return StickerAppWidgetService.class;
	}
	
}
