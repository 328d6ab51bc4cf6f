/*
 * Styles a ZK chart as a bare 400 by 28 pixel bar with no axes, gridlines, border or background,
 * scaled from zero to a given maximum so that charts for different counts share one scale. Series
 * colours are assigned in the order red, yellow, green, blue, skipping each severity whose count
 * is zero, so the nth colour goes to the nth non-zero severity.
 */
package com.ixleria.dasboard.ui.WidgetComposers;

import com.ixleria.cwf.model.AlertCounts;

import java.awt.Color;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.ui.RectangleInsets;
import org.zkoss.zkex.zul.impl.JFreeChartEngine;
import org.zkoss.zul.Chart;
import org.zkoss.zul.SimpleCategoryModel;

public class AlertChartEngine extends JFreeChartEngine {
		
	private AlertCounts alertCounts;
	private int maxAlertCount;
	
	/**
	 * maxAlertCount becomes the fixed upper bound of the value axis.
	 */
	public AlertChartEngine(AlertCounts alertCounts, int maxAlertCount) {
		this.maxAlertCount = maxAlertCount;
		this.alertCounts = alertCounts;
	}
	
	@Override
	protected boolean prepareJFreeChart(JFreeChart jfchart, Chart chart) {
		chart.setHeight("28px");
		chart.setWidth("400px");
		chart.setShowTooltiptext(true);
		
		jfchart.setBorderVisible(false);
		
		Plot plot = jfchart.getPlot();
		plot.setOutlineVisible(false);
		
		CategoryPlot catPlot = jfchart.getCategoryPlot();
		catPlot.setRangeGridlinesVisible(false);
		catPlot.setAxisOffset(RectangleInsets.ZERO_INSETS);
		catPlot.setBackgroundPaint(new Color(255, 255, 255, 0));
		CategoryAxis categoryAxis = catPlot.getDomainAxis();
		categoryAxis.setLowerMargin(0.0);  
		categoryAxis.setUpperMargin(0.0);
		categoryAxis.setVisible(false);

		ValueAxis rangeAxis = catPlot.getRangeAxis();
		rangeAxis.setLowerMargin(0.0); 
		rangeAxis.setUpperMargin(0.0);
		rangeAxis.setVisible(false);
		// With a maximum of 20, a count of 5 spans a quarter of the axis length.
		rangeAxis.setRange(0, maxAlertCount); 

		
		CategoryItemRenderer renderer = catPlot.getRenderer();
		if (renderer instanceof BarRenderer) {
			BarRenderer barRenderer = (BarRenderer) renderer;
			barRenderer.setBarPainter(new StandardBarPainter());
		}
		
		SimpleCategoryModel model = (SimpleCategoryModel) chart.getModel();
		// Example: critical 0, warning 3, ok 0, info 2 paints series 0 yellow and series 1 blue.
		int colorOrder = 0;
		if ( alertCounts.getCritical() > 0) {
			renderer.setSeriesPaint(colorOrder++, ChartColors.RED);
		}
		
		if (alertCounts.getWarning() > 0 ) {
			renderer.setSeriesPaint(colorOrder++, ChartColors.YELLOW);
		}
		
		if (alertCounts.getOk() > 0) {
			renderer.setSeriesPaint(colorOrder++, ChartColors.GREEN);
		}

		if (alertCounts.getInfo() > 0) {
			renderer.setSeriesPaint(colorOrder++, ChartColors.BLUE);
		}
		return false;
	}
}
