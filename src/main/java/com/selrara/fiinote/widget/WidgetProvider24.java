package com.selrara.fiinote.widget;

/**
 * Note widget of another size, declared with res/xml/fn_widget_24.xml; the work is
 * WidgetProvider's, and WidgetConfigure.providers tells the sizes apart by this class.
 */
public class WidgetProvider24 extends WidgetProvider {
}
