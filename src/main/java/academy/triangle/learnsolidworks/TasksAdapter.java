package academy.triangle.learnsolidworks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Binds a list of CoursesNodes to course_item rows. The list is held by reference, so changes the
 * caller makes appear after the adapter is notified.
 */
public class TasksAdapter extends RecyclerView.Adapter<TasksAdapter.ViewHolder> {

    private ArrayList<CoursesNodes> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;

    TasksAdapter(Context context, ArrayList<CoursesNodes> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;

        setContext(context);
    }


    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.course_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the title and image to each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.myTextView.setText(mData.get(position).title);
        // Picasso loads into a recycled ImageView, and the newest request for that view is the one
        // that lands.
        Picasso.get().load(mData.get(position).image).into(holder.courseImage);
    }

    // total number of rows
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
            courseImage = itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION, which is -1, while a row is
            // being removed. The listener receives that value as it is.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // returns the url of the item at the given position
    String getItem(int id) {
        // Takes a row position and returns that node's URL, not the node itself.
        return mData.get(id).getUrl();
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
