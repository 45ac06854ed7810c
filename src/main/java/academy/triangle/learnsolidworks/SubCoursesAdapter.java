package academy.triangle.learnsolidworks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * RecyclerView adapter listing SubCoursesNodes rows by name. Clicks go to an optional
 * ItemClickListener.
 */
public class SubCoursesAdapter extends RecyclerView.Adapter<SubCoursesAdapter.ViewHolder> {

    private ArrayList<SubCoursesNodes> mData = null;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;

    // data is passed into the constructor
    SubCoursesAdapter(Context context, ArrayList<SubCoursesNodes> data) {
        // The list is stored directly, not copied, so the caller's later changes show up here once
        // the adapter is notified. It must not be null.
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        setContext(context);
    }

    public void setContext(Context mContext) {
        this.context = mContext;
    }
    public Context getContext() {
        return this.context;
    }
    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.sublesson_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each cell
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the title is bound. Each row shows getName().
        holder.myTextView.setText(mData.get(position).getName());
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView myTextView;
        ImageView courseImage;

        ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.course_title);
            courseImage= itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while the layout is
            // changing, and that value is passed on as is.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // receives click events on items
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
    // convenience method for getting data at click position
    String getItem(int id) {
        // Returns the topic of the entry at that position, not the name shown in the row.
        return mData.get(id).getTopic();
    }
}
