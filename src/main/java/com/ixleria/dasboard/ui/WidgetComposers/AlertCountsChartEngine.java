/*
 * Styles a ZK bar chart of alert counts with hidden axes, a centred bold value label on each bar,
 * and the same red, yellow, green, blue series order as AlertChartEngine, skipping zero counts.
 * When all four counts are zero the chart is flagged as empty: tooltips and the legend are turned
 * off, each bar label shows the no-current-alerts text, and series 0 is painted green.
 */
package com.ixleria.dasboard.ui.WidgetComposers;

import com.ixleria.cwf.model.AlertCounts;
import com.ixleria.server.web.ELFunctions;

import java.awt.Font;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.CategoryItemLabelGenerator;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.CategoryDataset;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;
import org.zkoss.zkex.zul.impl.JFreeChartEngine;
import org.zkoss.zul.Chart;
import org.zkoss.zul.SimpleCategoryModel;

public class AlertCountsChartEngine extends JFreeChartEngine {

	/**
	 * Set to true when the counts sum to zero and read later by the label generator as labels are
	 * drawn; nothing in this class sets it back to false.
	 */
	private boolean isEmpty = false;
	private AlertCounts alertCounts;
	
	public AlertCountsChartEngine() {
	}
	
	public AlertCountsChartEngine(AlertCounts alertCounts) {
		this.alertCounts = alertCounts;
	}
	
	
	
	@Override
	protected boolean prepareJFreeChart(JFreeChart jfchart, Chart chart) {
		
		
		// Example: all four counts at 0 sum to 0 and mark the chart empty; any positive count
		// leaves the flag unchanged.
		if (alertCounts.getCritical() + alertCounts.getWarning() 
				+ alertCounts.getInfo() + alertCounts.getOk() == 0) 
			isEmpty = true;
		Plot plot = jfchart.getPlot();
		
		CategoryPlot catPlot = jfchart.getCategoryPlot();
		catPlot.setAxisOffset(RectangleInsets.ZERO_INSETS);
		
		plot.setOutlineVisible(false);
		
		CategoryAxis categoryAxis = catPlot.getDomainAxis();
		categoryAxis.setVisible(false);

		ValueAxis rangeAxis = catPlot.getRangeAxis();
		rangeAxis.setVisible(false);
		
		chart.setShowTooltiptext(!isEmpty);
		chart.setShowLegend(!isEmpty);
		
		CategoryItemRenderer renderer = catPlot.getRenderer();
		// Row and column labels are suppressed; each item label is the bar's value, or the
		// localized no-alerts text when the chart is empty.
		renderer.setBaseItemLabelGenerator(new CategoryItemLabelGenerator() {
			
			@Override
			public String generateRowLabel(CategoryDataset dataset, int row) {
				return null;
			}
			
			@Override
			public String generateColumnLabel(CategoryDataset dataset, int column) {
				return null;
			}
			
			@Override
			public String generateLabel(CategoryDataset dataset, int series, int category) {
				if (isEmpty)
					return ELFunctions.getLabel("Labels.no-current-alerts-capitalized");
				else
					return String.valueOf(dataset.getValue(series, category));
			}
		});
		renderer.setBaseItemLabelFont(new Font("OpenSans", Font.BOLD, 14));
		// Labels of positive bars are centred inside the bar.
		renderer.setBasePositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.CENTER, TextAnchor.CENTER));
		renderer.setBaseItemLabelsVisible(true);
		
		if (renderer instanceof BarRenderer) {
			BarRenderer barRenderer = (BarRenderer) renderer;
			barRenderer.setBarPainter(new StandardBarPainter());
		}
		
		SimpleCategoryModel model = (SimpleCategoryModel) chart.getModel();
		int colorOrder = 0;
		
		// An empty chart has no positive counts, so only series 0 is painted, in green.
		if (isEmpty) {
			renderer.setSeriesPaint(colorOrder++, ChartColors.GREEN);
		}
		
		// Example: critical 2, warning 0, ok 5, info 0 paints series 0 red and series 1 green.
		if (alertCounts.getCritical() > 0) {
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
