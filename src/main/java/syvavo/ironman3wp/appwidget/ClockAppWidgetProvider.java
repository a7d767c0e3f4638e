/*
 * Ties clock widget broadcasts to ClockAppWidgetService, which holds each clock widget's state.
 */
package syvavo.ironman3wp.appwidget;

import valrarix._engine30.appwidget.BaseAppWidgetProvider;
import valrarix._engine30.appwidget.BaseAppWidgetService;

public class ClockAppWidgetProvider extends BaseAppWidgetProvider
{
	@Override
	protected Class<? extends BaseAppWidgetService> getServiceClass()
	{
		return ClockAppWidgetService.class;
	}
	
}
