package br.com.mv.checkin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.model.Question;
import br.com.mv.checkin.view.QuestionView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each question as a multi-line text field and collects the fields so answers can be read by
 * question id.
 */
public class QuestionsAdapter extends BaseAdapter {


    private List<Question> items = new ArrayList<>();
    private List<QuestionView> questionViews = new ArrayList<>();
    private Context context;

    private LayoutInflater mInflater;

    public QuestionsAdapter(Context context, List<Question> objects) {
        this.items = objects;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextItemSupport itemHolder = new TextItemSupport();

        Question item = items.get(i);

        // Rows are never recycled (see getItemViewType): a question gets back the row first made
        // for it, so its field holds its own answer alone. Field setup runs only for newly
        // inflated rows; rows given back already carry it.
        view = null;
        for (QuestionView questionView : questionViews) {
            if (questionView.getId() == item.getId()) {
                view = (View) questionView.getField().getParent();
            }
        }
        if(view == null) {
            view = mInflater.inflate(R.layout.question_paragraph, viewGroup, false);
            itemHolder.field = (EditText) view.findViewById(R.id.question_answer);
            
            view.setTag(itemHolder);
            itemHolder.field.setHint(item.getTitle());
            itemHolder.field.setSingleLine(false);
            itemHolder.field.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            // Starts at one line and grows with the text up to five lines.
            itemHolder.field.setLines(1);
            itemHolder.field.setMaxLines(5);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Added only on inflation, so each EditText is listed once, paired with the id of the
            // question it was created for.
            questionViews.add(new QuestionView(item.getId(), itemHolder.field));

        } else {
            itemHolder = (TextItemSupport) view.getTag();
        }

        // Reset on every bind, so the row shows the hint of its current question.
        itemHolder.field.setHint(item.getTitle());

        return view;
    }

    public List<QuestionView> getQuestionViews() {
        return questionViews;
    }

    /**
     * Keeps the list from recycling a question's row for another question.
     */
    @Override
    public int getItemViewType(int i) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return items.get(i).getId();
    }

    private class TextItemSupport {

        TextView title;
        EditText field;
    }

    private class RadioItemSupport {
    }
}
