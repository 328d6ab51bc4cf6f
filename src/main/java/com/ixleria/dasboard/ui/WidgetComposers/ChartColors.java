package com.ixleria.dasboard.ui.WidgetComposers;

import java.awt.Color;

/**
 * The colours of the alert severities in the widgets' charts.
 */
public final class ChartColors {

	/**
	 * Color objects cannot be changed, so one shared instance serves every chart.
	 */
	public static final Color RED = new Color(0xD9, 0x3B, 0x3B);
	public static final Color YELLOW = new Color(0xF2, 0xB7, 0x05);
	public static final Color GREEN = new Color(0x4C, 0xAF, 0x50);
	public static final Color BLUE = new Color(0x3A, 0x87, 0xD6);

	private ChartColors() {
	}
}
