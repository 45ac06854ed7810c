/*
 * Feeds a RecyclerView from a list of FavouritesNodes. Each row is inflated from item_favourited,
 * and binding writes the entry's sub-topic title and content-unit number into two text views. A
 * tap goes from the row's holder to ListItemClickListener with the holder's adapter position, and
 * setFilter on a holder swaps the adapter's list and redraws.
 */
package academy.triangle.learnsolidworks;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Adapter for favourited rows inflated from R.layout.item_favourited. Row text is written when a
 * holder is bound to its position.
 */
public class FavouritedTopicsAdapter1 extends RecyclerView.Adapter<FavouritedTopicsAdapter1.NumberViewHolder> {
    /**
     * Starts empty, so the two-argument constructor yields no rows. The three-argument one stores
     * the caller's list itself, not a copy, so the caller's later changes show here after a notify
     * call.
     */
    ArrayList<FavouritesNodes> arrayList = new ArrayList<>();

    private int mNumberItems;
    private static final String TAG = "tuca";

    /* This is the on-click handler we defined to make it easy for an Activity to interface with
    our RecyclerView */
    private ListItemClickListener mOnClickListener;
    /**
     * Static, so one count is shared by every instance of this class; both constructors reset it
     * to 0. It is only logged.
     */
    private static int viewHolderCount;

    public interface ListItemClickListener {
        void onListItemClick(int clickedItemIndex);
    }

    public FavouritedTopicsAdapter1(int numberOfItems, ListItemClickListener listener) {
        mNumberItems = numberOfItems;
        mOnClickListener = listener;
        viewHolderCount = 0;
        // Ids come from getItemId, which returns the position, so each item's id is its current
        // index.
        setHasStableIds(true);
    }

    public FavouritedTopicsAdapter1(int numberOfItems, ArrayList<FavouritesNodes> arrayList, ListItemClickListener listener) {
        this.arrayList = arrayList;
        mNumberItems = numberOfItems;
        mOnClickListener = listener;
        viewHolderCount = 0;
        setHasStableIds(true);

    }


    @Override
    public NumberViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        int layoutIdForListItem = R.layout.item_favourited;
        LayoutInflater inflater = LayoutInflater.from(context);
        boolean shouldAttachToParentImmediately = false;
        // The parent supplies layout params while attach false leaves the attaching to
        // RecyclerView. viewType is not read, so every row uses one layout.
        View view = inflater.inflate(layoutIdForListItem, viewGroup ,shouldAttachToParentImmediately);
        NumberViewHolder viewHolder = new NumberViewHolder(view);

        viewHolderCount++;
        Log.d(TAG, "onCreateViewHolder: number of ViewHolders created: " + viewHolderCount);
        return viewHolder;
    }



    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.keyT.setText(arrayList.get(position).getSubTopicTitle());


    }


    @Override
    public void onBindViewHolder(NumberViewHolder holder, int position) {
        Log.d(TAG, "NUMERO#"+ position);
        holder.bind(position);

    }




    @Override
    public int getItemCount() {
        Log.v("arrayList", arrayList.size()+ "");
        // Counts the list, not mNumberItems, so the count follows setFilter; an empty list gives
        // no rows.
        return  arrayList.size();
    }

    /**
     * Inner class, so its methods use the enclosing adapter's arrayList and mOnClickListener.
     */
    class NumberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView listItemNumberView;
        TextView viewHolderIndex;
        TextView viewHolderIndex2;
        ImageView viewImageHolder;
        ImageView viewCrowLogo;
        TextView viewHolderTitle;
        CardView viewHolderCard;
        TextView viewHolderSubLesson;
        ImageView isStudied;


        public NumberViewHolder(View itemView) {
            super(itemView);
            viewCrowLogo = itemView.findViewById(R.id.crowlogo);
            viewHolderTitle = itemView.findViewById(R.id.title);
            viewHolderCard = itemView.findViewById(R.id.card);
            viewHolderSubLesson = itemView.findViewById(R.id.sublesson);
            isStudied = itemView.findViewById(R.id.status);


            itemView.setOnClickListener(this);

        }

        void bind(int listIndex) {
            viewHolderTitle.setText(arrayList.get(listIndex).getSubTopicTitle());
            // Concatenating with an empty string turns the content-unit value into a String for
            // setText, e.g. 3 is shown as "3".
            viewHolderSubLesson.setText(arrayList.get(listIndex).getContentUnitsI() +"");
        }



        /**
         * Called whenever a user clicks on an item in the list.
         *
         * @param v The View that was clicked
         */
        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder's position
            // is not known, and that value is passed on unchanged.
            int clickedPosition = getAdapterPosition();
            mOnClickListener.onListItemClick(clickedPosition);
        }

        /**
         * Takes a fresh copy of filterLesson, so later edits to the passed list do not reach the
         * adapter, then redraws every row.
         */
        public void setFilter(ArrayList<FavouritesNodes> filterLesson) {
            arrayList = new ArrayList<>();
            arrayList.addAll(filterLesson);
            notifyDataSetChanged();
            }


    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for a row at
        // the same position and otherwise calls onCreateViewHolder.
        return position;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView keyT;
        TextView valueT;
        TextView quantity;

        public MyViewHolder(View v) {
            super(v);
            keyT = v.findViewById(R.id.name);
        }
    }
}
