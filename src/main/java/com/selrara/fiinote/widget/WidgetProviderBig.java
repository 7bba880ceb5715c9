package com.selrara.fiinote.widget;

/**
 * Note widget of another size, declared with res/xml/fn_widget_big.xml; the work is
 * WidgetProvider's, and WidgetConfigure.providers tells the sizes apart by this class.
 */
public class WidgetProviderBig extends WidgetProvider {
}
