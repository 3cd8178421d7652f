/*
 * Pairs a chart code with its display name as a mutable bean; both start null and are only set and
 * read through the accessors.
 */
package com.a8.data;

public class ChartInfo extends BaseData
{
	private String chartCode;
	private String chartName;

	public void setChartCode(String chart_code)
	{
		chartCode = chart_code;
	}

	public void setChartName(String chart_name)
	{
		chartName = chart_name;
	}

	public String getChartCode()
	{
		return chartCode;
	}

	public String getChartName()
	{
		return chartName;
	}
}
