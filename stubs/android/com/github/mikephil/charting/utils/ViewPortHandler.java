// Stand-in for MPAndroidChart's ViewPortHandler: handed to value formatters; this chart keeps no viewport state in it.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
