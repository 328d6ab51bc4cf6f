/* Stand-in for ZK EE's JFreeChartEngine, which no registry serves. */
package org.zkoss.zkex.zul.impl;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Area;
import org.zkoss.zul.CategoryModel;
import org.zkoss.zul.Chart;
import org.zkoss.zul.impl.ChartEngine;

/**
 * Draws a Chart's CategoryModel as a "bar" or "stacked_bar" chart with JFreeChart, in the chart's
 * orientation, title, axis labels and colours. Each bar becomes an Area child of the chart, so a
 * click names it, with JFreeChart's tooltip "(series, category) = value" when the chart shows
 * tooltips. Subclasses adjust the JFreeChart, and the Chart, in {@link #prepareJFreeChart} before
 * it is rendered.
 */
public class JFreeChartEngine implements ChartEngine {

    @Override
    public byte[] drawChart(Object data) {
        Chart chart = (Chart) data;
        JFreeChart jfchart = createJFreeChart(chart);
        boolean drawAgain = prepareJFreeChart(jfchart, chart);
        // Size, legend and tooltips are read after prepareJFreeChart, which may change them.
        jfchart.getLegend().setVisible(chart.isShowLegend());
        ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ChartUtilities.writeChartAsPNG(png, jfchart, chart.getIntWidth(), chart.getIntHeight(), info);
        } catch (IOException e) {
            throw UiException.Aide.wrap(e);
        }
        chart.getChildren().clear();
        for (Object o : info.getEntityCollection().getEntities()) {
            if (o instanceof CategoryItemEntity) {
                ChartEntity entity = (ChartEntity) o;
                Area area = new Area();
                area.setShape(entity.getShapeType());
                area.setCoords(entity.getShapeCoords());
                if (chart.isShowTooltiptext())
                    area.setTooltiptext(entity.getToolTipText());
                chart.appendChild(area);
            }
        }
        if (drawAgain)
            Events.postEvent("onSmartDrawChart", chart, null);
        return png.toByteArray();
    }

    /**
     * Lets a subclass change the chart before it is rendered.
     *
     * @return true to have the chart drawn once more afterwards
     */
    protected boolean prepareJFreeChart(JFreeChart jfchart, Chart chart) {
        return false;
    }

    private JFreeChart createJFreeChart(Chart chart) {
        CategoryModel model = (CategoryModel) chart.getModel();
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        for (Comparable<?> series : model.getSeries())
            for (Comparable<?> category : model.getCategories())
                dataset.addValue(model.getValue(series, category), series, category);
        PlotOrientation orientation = "horizontal".equals(chart.getOrient()) ? PlotOrientation.HORIZONTAL
                : PlotOrientation.VERTICAL;
        JFreeChart jfchart;
        // Only "bar" and "stacked_bar" are drawn in this stub, and any other type throws a
        // UiException, unlike ZK's JFreeChartEngine, which also draws pie, line, area and other
        // chart types.
        if (Chart.BAR.equals(chart.getType()))
            jfchart = ChartFactory.createBarChart(chart.getTitle(), chart.getXAxis(), chart.getYAxis(), dataset,
                    orientation, true, true, false);
        else if (Chart.STACKED_BAR.equals(chart.getType()))
            jfchart = ChartFactory.createStackedBarChart(chart.getTitle(), chart.getXAxis(), chart.getYAxis(),
                    dataset, orientation, true, true, false);
        else
            throw new UiException("Unsupported chart type: " + chart.getType());
        int[] bg = chart.getBgRGB();
        jfchart.setBackgroundPaint(new Color(bg[0], bg[1], bg[2], chart.getBgAlpha()));
        int[] pane = chart.getPaneRGB();
        Plot plot = jfchart.getPlot();
        plot.setBackgroundPaint(new Color(pane[0], pane[1], pane[2], chart.getPaneAlpha()));
        plot.setForegroundAlpha(chart.getFgAlpha() / 255f);
        return jfchart;
    }
}
