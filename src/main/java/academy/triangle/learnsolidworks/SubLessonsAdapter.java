package academy.triangle.learnsolidworks;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SubLessonsAdapter extends RecyclerView.Adapter<SubLessonsAdapter.NumberViewHolder> {
    ArrayList<SubLessonNodes> arrayList = new ArrayList<>();
    private int mNumberItems;
    private static final String TAG = "tuca";
    /**
     * A static counter, reset by each constructor. It counts the holders created and is only
     * logged.
     */
    private static int viewHolderCount;
    // Create an onclick listener as defined below
    final private ListItemClickListener mOnClickListener;
    // Create an interface for handling click events
    public interface ListItemClickListener{
        // Pass in the clicked item as a parameter
        void onListItemClick(int clickedItemIndex);
    }

    // Constructor
    public SubLessonsAdapter(int numberOfItems, ListItemClickListener listener){
        // This constructor leaves arrayList empty. getItemCount reports arrayList.size(), not
        // numberOfItems.
        mNumberItems = numberOfItems;
        mOnClickListener = listener;
        viewHolderCount = 0;
        // getItemId returns the position, so each id stays tied to a position rather than to an
        // item.
        setHasStableIds(true); // Sets stable IDs
    }

    public SubLessonsAdapter(int numberOfItems,ArrayList<SubLessonNodes> nodes , ListItemClickListener listener){
        arrayList                 = nodes;
        mNumberItems              = numberOfItems;
        mOnClickListener          = listener;
        viewHolderCount           = 0;
        setHasStableIds(true); // Sets stable IDs
    }

    @NonNull
    @Override
    public NumberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, // Creates an item with a specified layout by inflating the item view from XML
                                               int viewType) {
        // Make the item view using LayoutInflater
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_layout, parent, false);

        NumberViewHolder viewHolder = new NumberViewHolder(view);
        viewHolderCount++; // Logs the number of viewHolders created
        Log.d(TAG, "onCreateViewHolder: number of ViewHolders created: "+viewHolderCount);
        return viewHolder;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView keyT;
        TextView valueT;
        TextView quantity;
        public MyViewHolder(View view) {
            super(view);
            keyT = view.findViewById(R.id.name);

        }
    }

    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.keyT.setText(arrayList.get(position).getLesson());
    }

    @Override
    public void onBindViewHolder(@NonNull NumberViewHolder holder, // Delegates to the bind method
                                 int position) {
        Log.d(TAG, "NUMERO#"+position);
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type. RecyclerView therefore never reuses one
        // position's holder for another.
        return position;
    }

    // Inner class caching the views of a list item
    class NumberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView viewImageHolder;
        TextView viewHolderIndex;
        TextView viewHolderIndex2;
        TextView viewHolderTitle;
        CardView viewHolderCard;
        TextView viewHolderSubLesson;
        ImageView viewCrowLogo;
        TextView listItemNumberView;
        ImageView isStudied;
        public NumberViewHolder(View itemView) {
            super(itemView);
            viewCrowLogo = itemView.findViewById(R.id.crowlogo);
            viewHolderTitle = itemView.findViewById(R.id.title);
            viewHolderCard = itemView.findViewById(R.id.card);
            viewHolderSubLesson = itemView.findViewById(R.id.sublesson);
            this.isStudied = itemView.findViewById(R.id.status);
            itemView.setOnClickListener(this);
        }

        // Title, label and check mark are filled each time the holder is bound to its position.
        void bind(int listIndex) {
            viewHolderTitle.setText(arrayList.get(listIndex).getTitle());
            // Any sublesson whose name contains "code" is labelled "</>" instead of its name.
            if(arrayList.get(listIndex).getSubLesson().contains("code")){
                viewHolderSubLesson.setText("</>");
            } else {
                viewHolderSubLesson.setText(arrayList.get(listIndex).getSubLesson());
            }
            if(arrayList.get(listIndex).getStudied()){
                isStudied.setImageResource(R.drawable.ic_check);

            }
        }

        // Pass the click action to the ListItemClickListener through onListItemClick
        @Override
        public void onClick(View view) {
            // The value is RecyclerView.NO_POSITION (-1) while the item is being removed or laid
            // out, and it is passed on unchanged.
            mOnClickListener.onListItemClick(getAdapterPosition());
        }

        /**
         * The adapter's list is replaced by a copy. Later changes to the caller's list no longer
         * reach this adapter, and the reverse holds too.
         */
        public void setFilter(ArrayList<SubLessonNodes> list){
            arrayList = new ArrayList<>();
            arrayList.addAll(list);
            notifyDataSetChanged();
        }

    }
}
