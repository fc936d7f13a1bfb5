// Stand-in for RobotoCalendarView: a month of day cells built in code, with marked days; day taps and month moves go to its RobotoCalendarListener.
package com.marcohc.robotocalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RobotoCalendarView extends LinearLayout {

    public interface RobotoCalendarListener {
        void onDayClick(Calendar daySelectedCalendar);

        void onDayLongClick(Calendar daySelectedCalendar);

        void onRightButtonClick();

        void onLeftButtonClick();
    }

    private static final int MARK_COLOR_1 = Color.rgb(0x65, 0xA0, 0xBE);
    private static final int MARK_COLOR_2 = Color.rgb(0x4C, 0xAF, 0x50);

    /** The month shown, on its first day. */
    private final Calendar month = Calendar.getInstance();
    /** Marked days (year-month-day) and their mark (1 or 2). */
    private final Map<String, Integer> marks = new HashMap<>();
    private final TextView[] dayViews = new TextView[32];

    private RobotoCalendarListener listener;
    private boolean shortWeekDays = true;
    private boolean showDateTitle = true;

    private Button leftButton;
    private Button rightButton;

    public RobotoCalendarView(Context context) {
        super(context);
        init();
    }

    public RobotoCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);
        leftButton = new Button(getContext());
        leftButton.setText("<");
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, -1);
                updateView();
                if (listener != null) {
                    listener.onLeftButtonClick();
                }
            }
        });
        rightButton = new Button(getContext());
        rightButton.setText(">");
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, 1);
                updateView();
                if (listener != null) {
                    listener.onRightButtonClick();
                }
            }
        });
        updateView();
    }

    public void setRobotoCalendarListener(RobotoCalendarListener listener) {
        this.listener = listener;
    }

    public void setShortWeekDays(boolean shortWeekDays) {
        this.shortWeekDays = shortWeekDays;
    }

    public void showDateTitle(boolean show) {
        this.showDateTitle = show;
    }

    public void markCircleImage1(Calendar day) {
        mark(day, 1);
    }

    public void markCircleImage2(Calendar day) {
        mark(day, 2);
    }

    /** The cell of a day of the month shown (test hook); null for a day the month lacks. */
    public View getDayView(int dayOfMonth) {
        return dayOfMonth > 0 && dayOfMonth < dayViews.length ? dayViews[dayOfMonth] : null;
    }

    /** The button that shows the previous month (test hook). */
    public View getLeftButtonView() {
        return leftButton;
    }

    /** The button that shows the next month (test hook). */
    public View getRightButtonView() {
        return rightButton;
    }

    /** Rebuilds the month shown: title, week day names and day cells. */
    public void updateView() {
        removeAllViews();
        for (int i = 0; i < dayViews.length; i++) {
            dayViews[i] = null;
        }
        Context context = getContext();

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        removeFromParent(leftButton);
        removeFromParent(rightButton);
        header.addView(leftButton);
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        title.setVisibility(showDateTitle ? VISIBLE : INVISIBLE);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(rightButton);
        addView(header);

        int firstDayOfWeek = month.getFirstDayOfWeek();
        String[] names = shortWeekDays ? DateFormatSymbols.getInstance().getShortWeekdays()
                : DateFormatSymbols.getInstance().getWeekdays();
        LinearLayout weekDays = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            TextView name = cell(context);
            name.setText(names[(firstDayOfWeek - 1 + i) % 7 + 1]);
            name.setMaxLines(1);
            weekDays.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekDays);

        int blanks = (month.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout week = null;
        for (int slot = 0; slot < blanks + days || slot % 7 != 0; slot++) {
            if (slot % 7 == 0) {
                week = new LinearLayout(context);
                addView(week);
            }
            TextView cell = cell(context);
            int day = slot - blanks + 1;
            if (day >= 1 && day <= days) {
                cell.setText(String.valueOf(day));
                dayViews[day] = cell;
                final Calendar date = (Calendar) month.clone();
                date.set(Calendar.DAY_OF_MONTH, day);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDayClick((Calendar) date.clone());
                        }
                    }
                });
                cell.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null) {
                            listener.onDayLongClick((Calendar) date.clone());
                        }
                        return true;
                    }
                });
                showMark(cell, marks.get(key(date)));
            }
            week.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void mark(Calendar day, int mode) {
        marks.put(key(day), mode);
        if (day.get(Calendar.YEAR) == month.get(Calendar.YEAR) && day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
            showMark(dayViews[day.get(Calendar.DAY_OF_MONTH)], mode);
        }
    }

    /** A marked day gets a coloured circle and is activated. */
    private static void showMark(TextView cell, Integer mode) {
        if (cell == null || mode == null) {
            return;
        }
        cell.setBackground(new CircleDrawable(mode == 1 ? MARK_COLOR_1 : MARK_COLOR_2));
        cell.setTextColor(Color.WHITE);
        cell.setActivated(true);
    }

    /** A filled circle centred in the cell. */
    private static class CircleDrawable extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CircleDrawable(int color) {
            paint.setColor(color);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                    Math.min(bounds.width(), bounds.height()) / 2f, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    private static TextView cell(Context context) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);
        return cell;
    }

    private static String key(Calendar day) {
        return day.get(Calendar.YEAR) + "-" + day.get(Calendar.MONTH) + "-" + day.get(Calendar.DAY_OF_MONTH);
    }

    private static void removeFromParent(View view) {
        if (view.getParent() != null) {
            ((LinearLayout) view.getParent()).removeView(view);
        }
    }
}
