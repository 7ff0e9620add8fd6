/*
 * Maps Date values onto a JavaFX chart axis by their millisecond timestamps. invalidateRange scans
 * each new data list into data bounds, autoRange hands those bounds on, and getRange swaps in
 * startDate and endDate when auto-ranging is off. setRange stores the active bounds, which the
 * position conversions, tick spacing and label pattern all read.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.scene.chart.Axis;

/**
 * Time axis of the put/call and price charts: auto-ranging it spans the data's
 * first to last date, otherwise startDate to endDate.
 */
public class DateAxis extends Axis<Date> {

    /**
     * Both default to construction time, so a manual range with neither setter called spans zero
     * milliseconds.
     */
    private Date startDate = new Date();
    private Date endDate = new Date();
    /**
     * Active bounds in epoch milliseconds; only setRange writes them.
     */
    private long lowerTime;
    private long upperTime;
    /**
     * An empty data list leaves these at their previous values.
     */
    private long dataLowerTime;
    private long dataUpperTime;

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
        // Invalidating before the layout request makes the next layout fetch the new range.
        invalidateRange();
        requestAxisLayout();
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
        invalidateRange();
        requestAxisLayout();
    }

    @Override
    public void invalidateRange(List<Date> list) {
        super.invalidateRange(list);
        if (!list.isEmpty()) {
            // The sentinels make the first date set both bounds; dates at 1000 and 5000 ms give
            // 1000 and 5000.
            dataLowerTime = Long.MAX_VALUE;
            dataUpperTime = Long.MIN_VALUE;
            for (Date date : list) {
                dataLowerTime = Math.min(dataLowerTime, date.getTime());
                dataUpperTime = Math.max(dataUpperTime, date.getTime());
            }
        }
    }

    @Override
    protected Object autoRange(double length) {
        return new long[]{dataLowerTime, dataUpperTime};
    }

    @Override
    protected void setRange(Object range, boolean animate) {
        long[] times = (long[]) range;
        lowerTime = times[0];
        upperTime = times[1];
    }

    @Override
    protected Object getRange() {
        // When not auto-ranging, every call overwrites the stored bounds from startDate and
        // endDate.
        if (!isAutoRanging()) {
            setRange(new long[]{startDate.getTime(), endDate.getTime()}, false);
        }
        return new long[]{lowerTime, upperTime};
    }

    @Override
    public double getZeroPosition() {
        return Double.NaN;
    }

    @Override
    public double getDisplayPosition(Date date) {
        double length = getSide().isHorizontal() ? getWidth() : getHeight();
        // Math.max keeps the divisor at least 1 when the bounds coincide; width 600, range 0 to
        // 6000 ms and a date at 3000 give 300. Vertical axes flip the result so later dates sit
        // higher.
        double position = (date.getTime() - lowerTime) * length / Math.max(1, upperTime - lowerTime);
        return getSide().isHorizontal() ? position : length - position;
    }

    @Override
    public Date getValueForDisplay(double displayPosition) {
        double length = getSide().isHorizontal() ? getWidth() : getHeight();
        double position = getSide().isHorizontal() ? displayPosition : length - displayPosition;
        // Inverse of getDisplayPosition, truncated to whole milliseconds.
        return new Date(lowerTime + (long) (position * Math.max(1, upperTime - lowerTime) / length));
    }

    @Override
    public boolean isValueOnAxis(Date date) {
        return date.getTime() >= lowerTime && date.getTime() <= upperTime;
    }

    @Override
    public double toNumericValue(Date date) {
        return date.getTime();
    }

    @Override
    public Date toRealValue(double value) {
        return new Date((long) value);
    }

    @Override
    protected List<Date> calculateTickValues(double length, Object range) {
        long[] times = (long[]) range;
        // One interval per 100 pixels, at least two; a length of 550 gives 5 intervals and 6
        // ticks.
        int count = Math.max(2, (int) (length / 100));
        List<Date> ticks = new ArrayList<>();
        for (int i = 0; i <= count; i++) {
            // Multiplying before dividing matters, because i / count alone would be 0 in integer
            // arithmetic.
            ticks.add(new Date(times[0] + (times[1] - times[0]) * i / count));
        }
        return ticks;
    }

    @Override
    protected String getTickMarkLabel(Date date) {
        // Ranges longer than one day are labelled with dates, shorter ones with clock times.
        String pattern = upperTime - lowerTime > 24 * 60 * 60 * 1000L ? "yyyy-MM-dd" : "HH:mm";
        return new SimpleDateFormat(pattern).format(date);
    }
}
