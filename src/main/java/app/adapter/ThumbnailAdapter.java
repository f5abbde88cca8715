/*
 * Shows home menu entries as tiles with an icon and a title, and reports the tapped entry's id to
 * an OnThumbnailClickListener. The list is held by reference and read with casts to HomeMenuItem,
 * and the listener, set through setListener, must exist before any tap.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.HomeMenuItem;

import java.util.ArrayList;

import calrador.photog.future.ir.visualizer.R;

public class ThumbnailAdapter extends RecyclerView.Adapter {


    public static class ThumbnailViewHolder extends RecyclerView.ViewHolder{

        ImageView imageView;
        TextView titleView;


        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.imgItemThumbnail);
            titleView=itemView.findViewById(R.id.item_title);


        }
    }



    /**
     * Raw list of HomeMenuItem; each element is cast on use.
     */
    ArrayList items;
    OnThumbnailClickListener listener;





    public ThumbnailAdapter(ArrayList items){
        this.items=items;


    }
    /**
     * Everything is read at the holder's adapter position; the click handler reads it again at tap
     * time, so it follows the item if it has moved.
     */
    public void bindItem(ThumbnailViewHolder mvh,int position){
        mvh.imageView.setImageResource(((HomeMenuItem) items.get(mvh.getAdapterPosition())).iconRes);
        mvh.titleView.setText(((HomeMenuItem) items.get(mvh.getAdapterPosition())).title);
        mvh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap before setListener has been called throws NullPointerException here.
                listener.onItemSelected(((HomeMenuItem) items.get(mvh.getAdapterPosition())).id);

            }
        });

    }



    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumbnail,parent,false);
        return new ThumbnailViewHolder(itemView);
    }

    public void setListener(OnThumbnailClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    public interface OnThumbnailClickListener{
        /**
         * Receives the entry's id field, not its list position.
         */
        public void onItemSelected(int index);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindItem((ThumbnailViewHolder) holder,position);
    }



}
