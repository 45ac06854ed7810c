/*
 * Binds a list of CardsNodes to card_item rows in a RecyclerView and reports taps on a row's
 * set-default button to a ClickListener. onCreateViewHolder inflates a row and wraps it in a
 * NumberViewHolder. The holder's bind fills brand, last four, expiry and a check or dot icon from
 * the node at that position. Item count comes from the list size, and item ids and view types both
 * equal the position. The static buttonSetDefault is shared by all holders and is overwritten by
 * each holder as it is built.
 */
package academy.triangle.learnsolidworks;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Shows one row per card in arrayList. Row text is written when a holder is bound to its position.
 */
public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.NumberViewHolder> {
    private static final String TAG = "tuca";
    /**
     * Stays this empty list when the three-argument constructor is used, so getItemCount returns 0
     * until the list is replaced.
     */
    ArrayList<CardsNodes>arrayList=new ArrayList<CardsNodes>();
    /**
     * This is static, so every adapter instance shares it and each constructor resets it. It goes
     * up by one for each holder created and is only logged.
     */
    private static int viewHolderCount;
    private int mNumberItems;
    private ListItemClickListener mOnClickListener;
    private static Button buttonSetDefault;
    /**
     * This is static and only the four-argument constructor sets it. The clickListener field keeps
     * the same object strongly reachable for as long as this adapter lives. Rows report their
     * clicks to their own adapter's clickListener.
     */
    private static WeakReference<ClickListener> listenerRef;
    private final ClickListener clickListener;
    /**
     * Leaves arrayList as the empty initial list and listenerRef as it was, so only clickListener
     * reaches the rows.
     */
    public CardsAdapter(int numberOfItems, ListItemClickListener listener, ClickListener clickListener) {
        mNumberItems = numberOfItems;
        mOnClickListener = listener;
        viewHolderCount = 0;
        this.clickListener=clickListener;
        // Stable ids have to be switched on before the adapter is attached, because RecyclerView
        // refuses the change once it observes the adapter; calling it in the constructor meets
        // that.
        setHasStableIds(true);
    }
    public CardsAdapter(int numberOfItems, ArrayList<CardsNodes> arrayList, ListItemClickListener listener, ClickListener clickListener) {
        // Keeps the caller's list object itself, so cards the caller adds to it later show up on
        // the next bind.
        this.arrayList=arrayList;
        mNumberItems = numberOfItems;
        mOnClickListener = listener;
        viewHolderCount = 0;
        this.clickListener=clickListener;
        setHasStableIds(true);
        listenerRef = new WeakReference<>(clickListener);


    }

    @Override
    public NumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        boolean shouldAttachToParentImmediately = false;

        // With attachToRoot false, the parent's layout params still apply to the row, but
        // RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.card_item, parent, shouldAttachToParentImmediately);
        NumberViewHolder viewHolder = new NumberViewHolder(view);
        viewHolderCount++;
        Log.d(TAG, "onCreateViewHolder: number of ViewHolders created: "
                + viewHolderCount);
        return viewHolder;
    }
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.keyT.setText(arrayList.get(position).getLast4());
    }

    @Override
    public void onBindViewHolder(NumberViewHolder holder, int position) {


        Log.d(TAG, "NUMERO#" + position);
        //Here you can fill your row view
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // Counts from the live list, not from mNumberItems.
        return arrayList.size();
    }
    @Override
    public long getItemId(int position) {
        // With stable ids on, a row's id is its index, so the third card has id 2; ids follow the
        // position rather than the card if the list order changes.
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        // Each position has its own type, so RecyclerView never moves a holder to a different
        // position.
        return position;
    }


    class NumberViewHolder extends RecyclerView.ViewHolder
             implements View.OnClickListener, View.OnLongClickListener {
        TextView listItemNumberView, viewHolderlast4,viewHolderBrand,viewHolderexpiration;
        CardView viewHolderCard;
        ImageView viewHolderstatusI;
        Button vieHolderButtonSetDefault;
         public NumberViewHolder(View itemView) {
            super(itemView);
            viewHolderlast4 = itemView.findViewById(R.id.last4);
            viewHolderCard=itemView.findViewById(R.id.card);
            viewHolderstatusI=itemView.findViewById(R.id.statusI);
            viewHolderBrand=itemView.findViewById(R.id.brand);
            vieHolderButtonSetDefault=itemView.findViewById(R.id.setDefault);
            viewHolderexpiration=itemView.findViewById(R.id.expiration);

            // Also writes the static field, so after any holder is built it points at that
            // holder's button.
            buttonSetDefault=itemView.findViewById(R.id.setDefault);

            itemView.setOnClickListener(this);
            // Taps on the whole row and on its button both arrive in onClick, which acts only for
            // the button.
            buttonSetDefault.setOnClickListener(this);
        }

        void bind(int listIndex) {
            viewHolderBrand.setText(arrayList.get(listIndex).getBrand());
            viewHolderlast4.setText(arrayList.get(listIndex).getLast4()+"");
            // The month is not padded: exp_month 7 and exp_year 29 show as 7/29.
            viewHolderexpiration.setText(arrayList.get(listIndex).getExp_month()+"/"+arrayList.get(listIndex).getExp_year());

            // getDefault_source returns a Boolean that is unboxed here, so the node's value must
            // not be null.
            if(arrayList.get(listIndex).getDefault_source()){
                viewHolderstatusI.setImageResource(R.drawable.ic_check);
            }else{
                viewHolderstatusI.setImageResource(R.drawable.ic_dot);
            }
        }
         @Override
         public boolean onLongClick(View view) {
             return false;
         }


         @Override
         public void onClick(View view) {
            getAdapterPosition();
            // Compares ids rather than views: every row inflates the same layout, so any row's
            // setDefault button has the id held by the static field.
            if(view.getId() == buttonSetDefault.getId()){
               // Reports to this adapter's own clickListener; getAdapterPosition gives -1
               // (NO_POSITION) while the row's position is not yet known after a data change.
               clickListener.onPositionClicked(getAdapterPosition());
            }


            }
         /**
          * Copies listNodes into a new list, so later changes to listNodes are not seen, then
          * redraws every row.
          */
         public void setFilter(ArrayList<CardsNodes> listNodes){
            arrayList=new ArrayList<CardsNodes>();
            arrayList.addAll(listNodes);
            notifyDataSetChanged();
        }
    }


    /**
     * Being static, it cannot reach an adapter's fields, so clicks go through the static
     * listenerRef.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder

            implements View.OnClickListener, View.OnLongClickListener {




        TextView keyT, valueT, quantity;
        public MyViewHolder(View itemView) {

            super(itemView);
            keyT = itemView.findViewById(R.id.name);
            // Overwrites the static buttonSetDefault as well.
            buttonSetDefault=itemView.findViewById(R.id.setDefault);
        }

        @Override
        public void onClick(View view) {

            getAdapterPosition();
            view.getId();
            buttonSetDefault.getId();
            // Needs listenerRef set by the four-argument constructor and its listener still
            // reachable, or get() returns null.
            listenerRef.get().onPositionClicked(getAdapterPosition());


        }
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    public interface ListItemClickListener {
        void onListItemClick(int clickedItemIndex);
    }
}
