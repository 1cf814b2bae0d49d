/*
 * Shows a file-upload survey question as a grid. Tile 0 is an add tile; each following tile is one
 * attachment from AppState's survey attachment list. The fragment registers with AppState on
 * attach. It reloads the whole grid on TEMP_SURVEY_ATTACHMENTS and redraws only the tiles whose id
 * matches extra_id on TEMP_SURVEY_FILE_IMAGE. Tile actions (add, delete, load image) go to the
 * activity through SurveyFileListener. Next and skip both submit an "OK" status answer through
 * SurveyHost, and skip is shown only while the list holds no attachments.
 */
package app.chat.survey.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.doctor.data.AppState;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyAttachment;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyStatus;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.question.FileQuestion;
import ru.valvator.meltetra.R;

public class FileAttachmentFragment extends BaseSurveyFragment implements AppState.StateListener {

    public static final String TAG = FileAttachmentFragment.class.getName();

    public TextView titleView;
    public RecyclerView attachmentList;
    public Button nextButton, skipButton;

    /**
     * Set in onAttach from the activity and passed to the adapter for add, delete and load
     * requests.
     */
    public SurveyFileListener listener;

    /**
     * Shared by next and skip. It reads the status from AppState at click time, so it submits for
     * whatever question is current then.
     */
    public final View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            SurveyStatus status = AppState.getInstance().consultState.survey.status;
            Bundle bundle = new Bundle();
            bundle.putString("answer[question_id]", String.valueOf(status.question.id));
            bundle.putString("answer[data][status]", "OK");
            host.submitAnswer(bundle);
        }
    };

    /**
     * Lets the adapter ask the fragment to re-evaluate whether next or skip is shown.
     */
    public final AttachmentsRefreshListener refreshCallback = new AttachmentsRefreshListener() {
        @Override
        public void refresh() {

            updateNavigationButtons();
        }
    };

    /**
     * An item count of 1 means only the add tile, so with zero attachments skip replaces next;
     * with one or more attachments, next replaces skip. Does nothing before an adapter is set.
     */
    public final void updateNavigationButtons() {

        if(attachmentList.getAdapter() != null) {
            AttachmentAdapter adapter = (AttachmentAdapter) attachmentList.getAdapter();

            if(adapter.getItemCount() == 1) {
                nextButton.setVisibility(View.GONE);
                skipButton.setVisibility(View.VISIBLE);
            }

            else {
                nextButton.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.GONE);
            }
        }
    }

    public final void loadAttachments() {

        List<SurveyAttachment> attachments = AppState.getInstance().consultState.survey.attachments;

        // The column count is the tile count capped at three. For example, 0 attachments give 1
        // column, 1 gives 2, and 5 gives 3. A new layout manager is set on every load.
        attachmentList.setLayoutManager(new GridLayoutManager(
                getContext(),
                Math.min(3, attachments.size() + 1)));

        if(attachmentList.getAdapter() == null)
            attachmentList.setAdapter(new AttachmentAdapter(attachments, listener, refreshCallback));
        else {
            // Reuse the existing adapter with the new attachments
            AttachmentAdapter adapter = (AttachmentAdapter) attachmentList.getAdapter();
            // The adapter now holds the same list object that AppState returned, replacing its
            // previous list.
            adapter.attachments = attachments;

            // Updates button visibility before notifyDataSetChanged redraws the tiles.
            adapter.refreshCallback.refresh();
            adapter.notifyDataSetChanged();
        }

        updateNavigationButtons();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registered on attach and removed on detach. Events can therefore arrive before the view
        // is built or after it is gone, and onStateChanged checks for that.
        AppState.getInstance().listeners.add(this);

        // The activity must implement SurveyFileListener as well as SurveyHost.
        listener = (SurveyFileListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_survey_file, container, false);

        SurveyStatus status = AppState.getInstance().consultState.survey.status;
        // Unlike the selection screens, any status value is accepted as long as the question is
        // type 5. Otherwise the host is told and the view fields stay null.
        if(status == null ||
                !status.question.type.equals(5)) {
            host.onSurveyUnavailable();
            return view;
        }

        titleView = (TextView) view.findViewById(R.id.fragment_survey_file_title);
        attachmentList = (RecyclerView) view.findViewById(R.id.fragment_survey_file_list);
        skipButton = (Button) view.findViewById(R.id.fragment_survey_file_skip);
        nextButton = (Button) view.findViewById(R.id.fragment_survey_file_next);

        titleView.setText(((FileQuestion) status.question).question);

        // Must follow the findViewById calls, because it uses attachmentList, nextButton and
        // skipButton.
        loadAttachments();

        nextButton.setOnClickListener(nextClickListener);
        skipButton.setOnClickListener(nextClickListener);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        AppState.getInstance().listeners.remove(this);
    }

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle args) {

        // A full reload: new layout manager, new list reference and notifyDataSetChanged.
        if(event.equals(AppState.StateEvent.TEMP_SURVEY_ATTACHMENTS) && attachmentList != null)
            loadAttachments();

        // Checking the list and its adapter guards against events that arrive before the view is built.
        if(event.equals(AppState.StateEvent.TEMP_SURVEY_FILE_IMAGE) &&
                attachmentList != null && attachmentList.getAdapter() != null) {

            String id = args.getString("extra_id");
            AttachmentAdapter adapter = (AttachmentAdapter) attachmentList.getAdapter();

            // Every attachment with a matching id is redrawn, not just the first one found.
            for(int index = 0; index < adapter.attachments.size(); index++) {
                SurveyAttachment attachment = adapter.attachments.get(index);
                if(attachment != null && attachment.id.equals(id)) {
                    // List index i sits at tile i + 1 because tile 0 is the add tile; for example,
                    // a match at index 2 redraws tile 3.
                    adapter.notifyItemChanged(index + 1);
                }
            }
        }
    }

    /**
     * Implemented by the activity. Load and delete name an attachment by its id; addAttachment
     * comes from the add tile.
     */
    public interface SurveyFileListener {

        void requestFileLoad(String id);
        void deleteAttachment(String id);
        void addAttachment();
    }

    public interface AttachmentsRefreshListener {

        void refresh();
    }

    public interface AdapterHost {}

    /**
     * Tile 0 is the add tile (view type 1); tile n, for n of 1 or more, shows attachments[n - 1]
     * (view type 2). The item count is therefore one more than the list size.
     */
    public static class AttachmentAdapter extends RecyclerView.Adapter implements AdapterHost {

        public List<SurveyAttachment> attachments;

        public final SurveyFileListener listener;
        public final AttachmentsRefreshListener refreshCallback;

        public AttachmentAdapter(List<SurveyAttachment> attachments,
                          SurveyFileListener listener,
                          AttachmentsRefreshListener refresh) {
            this.attachments = attachments;
            this.listener = listener;
            this.refreshCallback = refresh;
            // On a fresh adapter this runs updateNavigationButtons before setAdapter, when
            // getAdapter still returns null, so it changes nothing. loadAttachments calls
            // updateNavigationButtons again afterwards.
            this.refreshCallback.refresh();
        }

        /**
         * Converts a tile position to a list index. Positions outside 1 to size are ignored,
         * including RecyclerView.NO_POSITION (-1) for a holder no longer in the adapter.
         */
        public void onDeleteClicked(int adapterPosition) {

            // Position 0 is the add item, attachments start at 1
            if(adapterPosition >= 1 && adapterPosition <= attachments.size()) {

                SurveyAttachment attachment = attachments.get(adapterPosition - 1);
                listener.deleteAttachment(attachment.id);
            }
        }

        @Override
        public int getItemCount() {
            return attachments.size() + 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final BaseAttachmentViewHolder viewHolder = (BaseAttachmentViewHolder) holder;
            if(viewHolder instanceof AttachmentViewHolder) {

                // position - 1 skips the add tile.
                SurveyAttachment attachment = attachments.get(position - 1);
                AttachmentViewHolder ahelp = (AttachmentViewHolder) viewHolder;

                // With a bitmap, the image and delete button are shown. Without one, a progress
                // placeholder is shown instead and deleting is unavailable.
                if(attachment.getBitmap() != null) {
                    ahelp.placeholder.setVisibility(View.GONE);
                    ahelp.image.setVisibility(View.VISIBLE);
                    ahelp.image.setImageBitmap(attachment.getBitmap());
                    ahelp.deleteButton.setVisibility(View.VISIBLE);
                }

                else {
                    ahelp.placeholder.setVisibility(View.VISIBLE);
                    ahelp.image.setVisibility(View.GONE);
                    ahelp.deleteButton.setVisibility(View.GONE);

                    // Each bind of a non-stub tile without an image repeats the request. A later
                    // TEMP_SURVEY_FILE_IMAGE event for that id rebinds the tile.
                    if(!attachment.isStub())
                        listener.requestFileLoad(attachment.id);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // View type 1 inflates the add tile, and any other type an attachment tile. Both
            // holders get this adapter as their AdapterHost.
            return viewType == 1 ?
                    new AddAttachmentViewHolder(
                            LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_survey_file_add, parent, false),
                            this) :
                    new AttachmentViewHolder(
                            LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_survey_file, parent, false),
                            this);
        }

        @Override
        public int getItemViewType(int position) {

            return position == 0 ? 1 : 2;
        }

        public static abstract class BaseAttachmentViewHolder extends RecyclerView.ViewHolder {

            public BaseAttachmentViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * A click anywhere on the tile calls addAttachment. The cast back to AttachmentAdapter
         * works only if the AdapterHost passed in is one.
         */
        public static class AddAttachmentViewHolder extends BaseAttachmentViewHolder {

            public final AdapterHost adapter;

            public AddAttachmentViewHolder(View itemView, AdapterHost adapter) {
                super(itemView);
                this.adapter = adapter;

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((AttachmentAdapter) AddAttachmentViewHolder.this.adapter).listener.addAttachment();
                    }
                });
            }
        }

        public static class AttachmentViewHolder extends BaseAttachmentViewHolder {

            public final AdapterHost adapter;
            public final ProgressBar placeholder;
            public final ImageView image;
            public final FrameLayout deleteButton;

            public AttachmentViewHolder(View itemView, AdapterHost adapter) {
                super(itemView);
                this.adapter = adapter;

                placeholder = (ProgressBar) itemView.findViewById(R.id.list_item_survey_file_placeholder);
                image = (ImageView) itemView.findViewById(R.id.list_item_survey_file_image);
                deleteButton = (FrameLayout) itemView.findViewById(R.id.list_item_survey_file_delete);

                // getAdapterPosition is read at click time, so the position reflects any moves
                // made since binding.
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((AttachmentAdapter) AttachmentViewHolder.this.adapter).onDeleteClicked(getAdapterPosition());
                    }
                });
            }
        }
    }
}
