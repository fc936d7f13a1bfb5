/*
 * Builds list rows for EventItemListView entries. Each row shows the unit name, the service, the
 * doctor or else the resource, a horizontal strip of schedule time labels, and a circular image
 * downloaded by DownloadCircleImageTask. getView removes entries that repeat a time, then calls
 * the static assembleTimesList. That method compares each time's local day with
 * EventListActivity.currentDate and adds one clickable label per chosen time through
 * buildTimeItem. The Context must be an EventListActivity: a click on a label casts it and calls
 * onTimeItemClick with a schedule id for same-day labels, or onPastOrFutureTimeItemClick with a
 * time in milliseconds for other-day labels. Each row's holder keeps its running image task, so
 * the next bind of that row can flag it.
 */
package br.com.mv.checkin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.EventItemListView;
import br.com.mv.checkin.activities.components.ItemListView;
import br.com.mv.checkin.activities.screens.EventListActivity;
import br.com.mv.checkin.model.schedule.ScheduleTime;
import br.com.mv.checkin.util.DownloadCircleImageTask;
import br.com.mv.checkin.util.IDownloadImageTaskListener;
import br.com.mv.checkin.util.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class AdapterEventItemListView extends BaseAdapter implements IDownloadImageTaskListener  {
    private List<ItemListView> items;

    private LayoutInflater mInflater;
    /**
     * This field is read only when a label is clicked, by the anonymous listeners created in
     * getView.
     */
    Context context;

    public AdapterEventItemListView(Context context, List<ItemListView> itens) {
        this.items = itens;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemListView getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AdapterEventItemListView.ItemSupport itemHolder;

        if (view == null) {
            view = mInflater.inflate(R.layout.event_item_list, null);
            itemHolder = new AdapterEventItemListView.ItemSupport();
            itemHolder.item_unitName = (TextView) view.findViewById(R.id.item_unitName);
            itemHolder.item_doctor = (TextView) view.findViewById(R.id.item_doctor);
            itemHolder.item_service = (TextView) view.findViewById(R.id.item_service);
            itemHolder.item_image = (CircleImageView) view.findViewById(R.id.img_listview_units);
            itemHolder.item_time = (HorizontalScrollView) view.findViewById(R.id.item_time_options);
            view.setTag(itemHolder);
        } else {
            itemHolder = (AdapterEventItemListView.ItemSupport) view.getTag();
        }

        // Every entry must be an EventItemListView, or this cast throws.
        EventItemListView item = (EventItemListView) items.get(position);
        itemHolder.item_unitName.setText(item.getUnitName());
        itemHolder.item_service.setText(item.getService());

        // When the doctor is null, the resource text is shown in the same view.
        if (item.getDoctor() == null) {
            itemHolder.item_doctor.setText(item.getResource());
        } else {
            itemHolder.item_doctor.setText(item.getDoctor());
        }

        List<ScheduleTime> times = item.getScheduleTimeList();

        // Duplicates are removed before the strip is built, so two entries at the same millisecond
        // give one label.
        times = removeDuplicateHours(times);

        // Both listeners are created anew on each bind. Each reads the clicked label's tag as a
        // Long, which works because buildTimeItem stores a long tag that is autoboxed.
        LinearLayout timeLinearLayout = assembleTimesList(times, context,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This cast throws if the adapter was built with a context that is not an
                        // EventListActivity.
                        EventListActivity activity = (EventListActivity) context;

                        activity.onTimeItemClick((Long) view.getTag());
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventListActivity activity = (EventListActivity) context;

                        activity.onPastOrFutureTimeItemClick((Long) view.getTag());
                    }
                });

        // The old strip is removed first because a HorizontalScrollView accepts only one direct
        // child.
        itemHolder.item_time.removeAllViews();
        itemHolder.item_time.addView(timeLinearLayout);

        // The picture of the item this row showed before is cleared, and a download still running
        // for it is told not to land here.
        if (itemHolder.item_image_task != null) {
            itemHolder.item_image_task.setCleanedTask(true);
        }
        itemHolder.item_image.setImageDrawable(null);
        if (item.getImage() != null  &&  !item.getImage().isEmpty()) {
            // A new task is started on each bind that has an image URL. It is kept in the holder
            // so the next bind of this row can flag it.
            itemHolder.item_image_task = new DownloadCircleImageTask(this,itemHolder.item_image);
            itemHolder.item_image_task.execute(new String[]{item.getImage()});
        }

        return view;
    }

    /**
     * Keeps the first entry for each distinct getHora value, in input order. For example, entries
     * at 9:00, 9:00 and 10:00 become 9:00 and 10:00. Long.equals compares the boxed values, so
     * equal milliseconds count as duplicates.
     */
    private List<ScheduleTime> removeDuplicateHours(List<ScheduleTime> times) {
        List<ScheduleTime> newTimes = new ArrayList<ScheduleTime>();

        ArrayList<Long> usedTimes = new ArrayList();

        for (ScheduleTime currentTime : times) {
            if (!usedTimes.contains(currentTime.getHora())) {
                newTimes.add(currentTime);
                usedTimes.add(currentTime.getHora());
            }
        }

        return newTimes;
    }

    /**
     * Every entry on the current day gets a time label. Only when the current day has none, the
     * strip is one "next date" label for the first entry after the current day or, without one,
     * one "first date" label for the first entry. An empty list returns an empty layout.
     */
    public static LinearLayout assembleTimesList(List<ScheduleTime> times, Context context,
                                                 View.OnClickListener todayListener,
                                                 View.OnClickListener otherDayListener) {
        LinearLayout timeLinearLayout = new LinearLayout(context);
        timeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater inf = LayoutInflater.from(context);

        // The device's time zone offset is added to the epoch milliseconds before the integer
        // division, so the day count since 1970 changes at local midnight, as the shown times do.
        // For example, at UTC, 90000000 / 86400000 = 1. The count fits easily in an int.
        TimeZone zone = TimeZone.getDefault();
        // The reference instant is EventListActivity.currentDate, read on each call, not taken
        // from a clock here.
        long now = EventListActivity.currentDate.getTime();
        int currentDay = (int) ((now + zone.getOffset(now)) / DateUtils.DAY_IN_MILLIS);

        for (ScheduleTime scheduleTime : times) {
            // Each entry's offset is taken at that entry's own instant, so a daylight-saving
            // change between now and the entry still gives the right local day.
            int itemScheduleDay = (int) ((scheduleTime.getHora() + zone.getOffset(scheduleTime.getHora())) / DateUtils.DAY_IN_MILLIS);

            if (itemScheduleDay == currentDay) {
                String timeStr = Util.formatTime(scheduleTime.getHora());

                buildTimeItem(scheduleTime.getIdHorario(), timeStr, inf, timeLinearLayout, todayListener);
            }
        }

        // Later-day and earlier-day fallbacks are used only when no same-day label was added.
        boolean noTimeToday = timeLinearLayout.getChildCount() == 0;

        // Entries are scanned in list order, so the "next date" label goes to the first later-day
        // entry in the list, not necessarily the earliest one.
        for (ScheduleTime scheduleTime : times) {
            int itemScheduleDay = (int) ((scheduleTime.getHora() + zone.getOffset(scheduleTime.getHora())) / DateUtils.DAY_IN_MILLIS);

            if (noTimeToday) {
                if (itemScheduleDay > currentDay) {
                    String timeStr = Util.formatTime(scheduleTime.getHora(), "dd/MM/yyyy");
                    String content = context.getString(R.string.next_date_enabled) + timeStr;

                    // This branch passes otherDayListener and the raw time, while same-day labels
                    // pass todayListener and the schedule id.
                    buildTimeItem(scheduleTime.getHora(), content, inf, timeLinearLayout, otherDayListener);

                    // Returns right after one label, so the strip holds at most one other-day
                    // entry.
                    return timeLinearLayout;
                }
            }
        }

        // This is reached with noTimeToday only when no entry falls on a later day. The list's
        // first entry is labeled as the first date. For example, with today at day 19000 and
        // entries on days 18998 then 18999, the single label is for the 18998 entry.
        if (noTimeToday && !times.isEmpty()) {
            ScheduleTime scheduleTime = times.get(0);
            String timeStr = Util.formatTime(scheduleTime.getHora(), "dd/MM/yyyy");
            String content = context.getString(R.string.first_date_enabled) + timeStr;

            buildTimeItem(scheduleTime.getHora(), content, inf, timeLinearLayout, otherDayListener);
        }

        return timeLinearLayout;
    }

    /**
     * Inflates schedule_time_item, whose root must be a TextView. It stores the tag that the click
     * listeners read back and appends the label to the strip.
     */
    private static void buildTimeItem(long tag, String content, LayoutInflater inflater,
                                      LinearLayout timeLinearLayout,
                                      View.OnClickListener listener) {
        final int marginRight = 10;
        TextView textView = (TextView) inflater.inflate(R.layout.schedule_time_item, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // setMargins takes raw pixels, so the 10 gives the same pixel gap between labels on every
        // screen density.
        params.setMargins(0, 0, marginRight, 0);

        textView.setTag(tag);
        textView.setText(content);

        timeLinearLayout.addView(textView, params);

        textView.setOnClickListener(listener);
    }

    @Override
    public void downloadBitmapSuccess(Bitmap bitmap) {

    }

    @Override
    public void downloadBitmapSuccess(String url, Bitmap bitmap) {

    }

    @Override
    public void downloadSuccess() {

    }

    @Override
    public void downloadError() {

    }

    /**
     * Per-row cache of child views plus the image task last started for that row.
     */
    private class ItemSupport {
        TextView item_unitName;
        TextView item_doctor;
        TextView item_service;
        CircleImageView item_image;
        DownloadCircleImageTask item_image_task;
        HorizontalScrollView item_time;
    }
}
