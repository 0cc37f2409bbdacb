package com.norralix.innova2019.boards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;
import com.norralix.innova2019.model.Board;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the board list: the board picture or its colour, name, description, whether it is
 * private, and a badge with the unread messages while the board is marked unread.
 */
public class NewBoardRecyclerAdapter extends RecyclerView.Adapter<NewBoardRecyclerAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Board> boardArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Board board);
    }

    public NewBoardRecyclerAdapter(Context mContext, ArrayList<Board> boardArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.boardArrayList = boardArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image, privacy;
        public TextView name, desc, news;

        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.board_item_image);
            privacy = view.findViewById(R.id.board_item_private);
            name = view.findViewById(R.id.board_item_name);
            desc = view.findViewById(R.id.board_item_desc);
            news = view.findViewById(R.id.board_item_news);
        }

        public void bind(final Board board, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(board);
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_board_screens, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Board board = boardArrayList.get(position);
        holder.bind(board, listener);

        holder.name.setText(board.getName());
        holder.desc.setText(board.getDesc());

        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(16);
        shape.setColor(parseColor(board.getColor()));
        holder.image.setBackground(shape);
        if (board.getImage() != null && !board.getImage().equals("")) {
            Picasso.get().load(board.getImage()).into(holder.image);
        } else {
            holder.image.setImageDrawable(null);
        }

        holder.privacy.setImageResource(board.getPrivate() == 1 ? R.drawable.ic_board_private : R.drawable.ic_board_public);

        // The badge shows while the board has messages not read yet; readed is set back to 0 when
        // the board is opened.
        if (board.getReaded() == 1 && board.getN_news() > 0) {
            holder.news.setVisibility(View.VISIBLE);
            holder.news.setText(String.valueOf(board.getN_news()));
            GradientDrawable badge = new GradientDrawable();
            badge.setCornerRadius(100);
            badge.setColor(mContext.getResources().getColor(R.color.color_noti_rojo));
            holder.news.setBackground(badge);
        } else {
            holder.news.setVisibility(View.GONE);
        }
    }

    /**
     * Board colours come without "#" ("1E6FB8"); an empty or bad one takes the event colour.
     */
    private int parseColor(String color) {
        if (color != null && !color.equals("")) {
            try {
                return Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return PreferencesNorralix.getColor(mContext);
    }

    @Override
    public int getItemCount() {
        return boardArrayList.size();
    }
}
