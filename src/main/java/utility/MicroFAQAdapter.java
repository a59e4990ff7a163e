/*
 * Shows FAQ documents as rows of a RecyclerView, each with the document name and a download icon.
 * The caller supplies the list and an EventListener. onCreateViewHolder inflates a row and finds
 * its views once, onBindViewHolder fills it for a position, and a tap on the icon passes that
 * item's name and path to the listener.
 */
package utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.misavia.aeps.utility.FaqDataModel;
import com.misavia.mobileapp.R;

import java.util.ArrayList;

public class MicroFAQAdapter extends RecyclerView.Adapter<MicroFAQAdapter.MyViewHolder> {

    private Context context;
    private Fragment fragment;
    private String public_key, private_key, api_username, api_password;
    private ArrayList<FaqDataModel> modelList = new ArrayList<>();
    private EventListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_name;
        private final ImageView img_download;

        public MyViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            img_download = view.findViewById(R.id.img_download);
        }
    }

    /**
     * The list is kept by reference, not copied, so later changes to it need a notify call before
     * the rows update; a null list fails in getItemCount.
     */
    public MicroFAQAdapter(Fragment fragment, Context context, ArrayList<FaqDataModel> modelList, String private_key, String public_key, String api_username, String api_password, EventListener listener) {
        this.fragment = fragment;
        this.context = context;
        this.modelList = modelList;
        this.private_key = private_key;
        this.public_key = public_key;
        this.api_username = api_username;
        this.api_password = api_password;
        this.listener=listener;
    }

    @Override
    public MicroFAQAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.faq_row_layout, parent, false);
        return new MicroFAQAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MicroFAQAdapter.MyViewHolder holder, final int position) {

        holder.tv_name.setText(modelList.get(position).getDocumentName());

        // The listener reads the item at the position captured in this bind, so rows must be
        // rebound whenever the list order changes.
        holder.img_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onDownloadClick(modelList.get(position).getDocumentName(),modelList.get(position).getDocumentPath());

            }
        });

    }


    @Override
    public int getItemCount() {
        return modelList.size();
    }


    public interface EventListener {
         void onDownloadClick(String filename,String fileurl);

    }

}
