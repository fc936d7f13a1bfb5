/*
 * Binds attendance entries to list rows: a title or an urgency label, a status text and color,
 * optional lines that collapse when absent, a cancellation line and a circular picture. getView
 * reuses rows through an ItemSupport holder kept in the view tag, so each bind must overwrite what
 * the previous item set in that row. Pictures are looked up in the shared ImageManager map by URL.
 * On a miss a DownloadCircleImageTask loads the picture into the row, and this adapter, as the
 * task's listener, stores the result in that map through downloadBitmapSuccess(url, bitmap).
 * getMessageAndColor turns each status into a label and a color, and setStatusField applies both.
 */
package br.com.mv.checkin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.AttendanceItemListView;
import br.com.mv.checkin.activities.components.ItemListView;
import br.com.mv.checkin.enumerations.StatusAttendanceEnum;
import br.com.mv.checkin.manager.ImageManager;
import br.com.mv.checkin.manager.ScheduleManager;
import br.com.mv.checkin.model.schedule.ScheduleUser;
import br.com.mv.checkin.util.DownloadCircleImageTask;
import br.com.mv.checkin.util.IDownloadImageTaskListener;
import br.com.mv.checkin.util.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AdapterAttendanceListView extends BaseAdapter implements IDownloadImageTaskListener {

    /**
     * Replaces the item's own title for urgency entries.
     */
    private static final String URGENCY_TITLE = "URGÊNCIA";

    private LayoutInflater mInflater;
    private List<AttendanceItemListView> items;

    /**
     * The cache lives in the ImageManager singleton, so bitmaps stored here stay available to
     * later binds and to other users of that map.
     */
    private ImageManager imageManager = ImageManager.getInstance();


    public AdapterAttendanceListView(Context context, List<AttendanceItemListView> items) {
        this.items = items;
        mInflater = LayoutInflater.from(context);
    }

    @SuppressLint("WrongViewCast")
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemSupport itemHolder;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.attendance_item_list, null);

            itemHolder = new ItemSupport();
            itemHolder.item_image = (CircleImageView) convertView.findViewById(R.id.img_listview_attendance);
            itemHolder.item_title = getTextView(convertView, R.id.item_title_attendance);
            itemHolder.item_att_central = getTextView(convertView,R.id.item_subtitle_attendance);
            itemHolder.item_unit = getTextView(convertView,R.id.item_attendance_unit);
            itemHolder.item_service = getTextView(convertView, R.id.item_service);
            itemHolder.item_operation = getTextView(convertView, R.id.item_operation);
            itemHolder.item_date = getTextView(convertView, R.id.item_description_attendance);
            itemHolder.item_status = getTextView(convertView, R.id.item_status_attendance);
            itemHolder.item_information = getTextView(convertView, R.id.item_information_attendance);
            itemHolder.item_doctor = getTextView(convertView, R.id.item_doctor);
            itemHolder.item_status_checkin = getTextView(convertView, R.id.status_checkin);

            // The holder is kept in the tag, so a recycled row skips the findViewById lookups.
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemSupport) convertView.getTag();
        }

        AttendanceItemListView item = items.get(position);

        String title = (item.isUrgency() ? URGENCY_TITLE : item.getTitle());

        itemHolder.item_title.setText(title);

        // Set on every bind, so a reused row never keeps the previous item's check-in text.
        itemHolder.item_status_checkin.setText(item.getStatusMessage());

        // toggleTextView hides a line only for null; an empty string still shows it as an empty,
        // visible line.
        toggleTextView(itemHolder.item_att_central, item.getAttendanceCentral());

        toggleTextView(itemHolder.item_unit, item.getUnitName());

        toggleTextView(itemHolder.item_service, item.getService());

        toggleTextView(itemHolder.item_doctor, item.getDoctor());

        if(!item.getDate().isEmpty()){
            itemHolder.item_date.setText(item.getDate().toString());
        }

        itemHolder.item_information.setText(item.getInformation());

        StatusAttendanceEnum status = item.getStatus();

        // A null status is accepted here: getMessageAndColor gives it the text "." with the cancel
        // color.
        setStatusField(itemHolder, status);

        // Only non-urgency cancellations get an operation line; other rows hide it. getDtOperacao
        // must be a numeric epoch value, or parseLong throws NumberFormatException. The text reads
        // "Desmarcado em <dd/MM/yyyy> por <who>".
        if(!item.isUrgency() && status == StatusAttendanceEnum.CANCELED){

            String operation_information = "Desmarcado em " + Util.formatTime(Long.parseLong(item.getDtOperacao()), "dd/MM/yyyy")+" por "+item.getAutorOperacao();

            // For USUARIO, <who> is the loaded schedule user's name, or the literal USUARIO if
            // none is loaded. For HOSPITAL it is the unit name, or HOSPITAL when that is null or
            // empty.
            // Any other author is shown as is.
            if(item.getAutorOperacao().equals("USUARIO")){

                // Comes from the ScheduleManager singleton, so the name shown is whichever
                // schedule user is loaded when the row binds, not one stored with the item.
                ScheduleUser scheduleUser = ScheduleManager.getInstance().scheduleUser;

                if(scheduleUser != null){

                    operation_information = "Desmarcado em " + Util.formatTime(Long.parseLong(item.getDtOperacao()), "dd/MM/yyyy")+" por "+scheduleUser.nome;

                }
            }else if(item.getAutorOperacao().equals("HOSPITAL")){

                String unitName = item.getUnitName();

                if(unitName == null || unitName.isEmpty()){

                    operation_information = "Desmarcado em " + Util.formatTime(Long.parseLong(item.getDtOperacao()), "dd/MM/yyyy")+" por "+item.getAutorOperacao();

                }else{

                    operation_information = "Desmarcado em " + Util.formatTime(Long.parseLong(item.getDtOperacao()), "dd/MM/yyyy")+" por "+unitName;
                }
            }

            toggleTextView(itemHolder.item_operation,operation_information);
        }else{
            // Passing null hides the line, so a recycled row that showed a cancellation does not
            // keep it for another item.
            toggleTextView(itemHolder.item_operation, null);
        }


        // The picture of the item this row showed before is cleared, and a download still running
        // for it is told not to land here. On a cache miss, a download is started into this
        // row's image view; downloadBitmapSuccess(url, bitmap) then fills the cache, so the next
        // bind uses it directly.
        if (itemHolder.item_image_task != null) {
            itemHolder.item_image_task.setCleanedTask(true);
        }
        itemHolder.item_image.setImageDrawable(null);
        // With no image URL the view stays cleared from the step above. With a URL the cache is
        // checked first, so each URL is downloaded only until its bitmap is stored.
        if (item.getImage() != null && !item.getImage().isEmpty()) {
            Bitmap bitmap = imageManager.getResourcesMap().get(item.getImage());
            if (bitmap == null) {
                //atualiza imageview com download de imagem
                itemHolder.item_image_task = new DownloadCircleImageTask(this, itemHolder.item_image);
                itemHolder.item_image_task.execute(item.getImage());
            } else {
                itemHolder.item_image.setImageBitmap(bitmap);
            }
        }

        return convertView;
    }

    /**
     * getItemId returns the position, so ids are not tied to the entries and change if the list is
     * reordered.
     */
    public int getCount() { return items.size(); }

    public ItemListView getItem(int position) {return items.get(position);}

    public long getItemId(int position) {return position;}

    /**
     * Only null hides the field; any other value, empty included, makes it visible and sets its
     * text.
     */
    private void toggleTextView(TextView field, String value){
        if(value != null){
            field.setVisibility(View.VISIBLE);
            field.setText(value);
        }else{
            field.setVisibility(View.GONE);
        }
    }

    /**
     * RESCHEDULE reuses the realized label and FINISHED reuses the not_attend label. The four
     * capitalized constants show their own toString with a fixed color. A constant not handled by
     * the switch would keep the empty message and color 0, which as an ARGB value is fully
     * transparent.
     */
    private Pair<String, Integer> getMessageAndColor(StatusAttendanceEnum status) {
        String message = "";
        Integer color = 0;
        Context ctx = mInflater.getContext();

        if(status == null) {
            message = ".";
            color = ContextCompat.getColor(ctx, R.color.statusCancel);
        } else {
            switch (status) {
                case CANCELED:
                    message = ctx.getString(R.string.canceled);
                    color  = ContextCompat.getColor(ctx, R.color.statusCancel);
                    break;
                case SCHEDULED:
                    message = ctx.getString(R.string.scheduled);
                    color = ContextCompat.getColor(ctx, R.color.statusRealized);
                    break;
                case REALIZED:
                    message = ctx.getString(R.string.realized);
                    color = ContextCompat.getColor(ctx, R.color.statusRealized);
                    break;
                case RESCHEDULE:
                    message = ctx.getString(R.string.realized);
                    color = ContextCompat.getColor(ctx, R.color.statusRealized);
                    break;
                case NOT_ATTEND:
                    message = ctx.getString(R.string.not_attend);
                    color = ContextCompat.getColor(ctx, R.color.statusMissed);
                    break;
                case FINISHED:
                    message = ctx.getString(R.string.not_attend);
                    color =  ContextCompat.getColor(ctx, R.color.statusMissed);
                    break;
                case Agendado:
                    message = status.toString();
                    color = ContextCompat.getColor(ctx, R.color.statusRealized);
                    break;
                case Solicitado:
                    message = status.toString();
                    color = ContextCompat.getColor(ctx, R.color.statusMissed);
                    break;
                case Realizado:
                    message = status.toString();
                    color = ContextCompat.getColor(ctx, R.color.statusRealized);
                    break;
                case Cancelado:
                    message = status.toString();
                    color = ContextCompat.getColor(ctx, R.color.statusCancel);
                    break;
            }
        }
         return new Pair<>(message, color);
        }

    private void setStatusField(ItemSupport itemHolder, StatusAttendanceEnum status) {
        Pair<String, Integer> messageAndColor = getMessageAndColor(status);
        itemHolder.item_status.setText(messageAndColor.first);
        itemHolder.item_status.setTextColor(messageAndColor.second);
    }

    private TextView getTextView(View view, int id) {
        return (TextView) view.findViewById(id);
    }

    /**
     * One holder per inflated row. item_image_task keeps the last download started for that row,
     * so the next bind can mark it cleaned before the row shows another item.
     */
    private class ItemSupport {
        CircleImageView item_image;
        DownloadCircleImageTask item_image_task;
        TextView item_att_central;
        TextView item_title;
        TextView item_unit;
        TextView item_service;
        TextView item_operation;
        TextView item_date;
        TextView item_status;
        TextView item_information;
        TextView item_doctor;
        TextView item_status_checkin;
    }

    @Override
    public void downloadBitmapSuccess(Bitmap bitmap) {
        //tratado em downloadBitmapSuccess(String url, Bitmap bitmap)
    }

    @Override
    public void downloadBitmapSuccess(String url, Bitmap bitmap) {
        //atualiza cache global com url da imagem e bitmap
        imageManager.getResourcesMap().put(url, bitmap);
    }

    /**
     * Nothing is cached on failure, so the next bind of the same URL starts a new download.
     */
    @Override
    public void downloadSuccess() {

    }

    @Override
    public void downloadError() {

    }
}
