/*
 * Binds each question into a row of item_qa_layout, in one of two layouts chosen by type. Type 0
 * shows the author, or a fixed anonymous label, with the like count and a like button. It
 * highlights rows whose play flag is 1 with the color from PreferencesNorralix at reduced alpha.
 * Any other type hides the likes and shows a state icon instead. Row taps go to onItemClick and
 * like taps go to likeMessage of the listener passed in.
 */
package com.norralix.innova2019.qas;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.innova2019.R;
import com.norralix.innova2019.api.PreferencesNorralix;

import java.util.ArrayList;

public class NativeQAAdapter extends RecyclerView.Adapter<NativeQAAdapter.QAViewHolder> {

    /**
     * The caller's list is kept by reference, not copied; getItemCount and binding read it
     * directly.
     */
    private ArrayList<QANative> datos;
    private Context context;
    final private OnItemClickListener listener;
    /**
     * 0 selects the layout with likes, and any other value the layout with a state icon; no method
     * here changes it.
     */
    private int type;

    public NativeQAAdapter(int type, ArrayList<QANative> datos, Context context, OnItemClickListener listener) {
        this.datos = datos;
        this.context = context;
        this.listener = listener;
        this.type = type;
    }


    /**
     * The adapter only forwards the tapped question; the owner decides what a tap or a like does.
     */
    public interface OnItemClickListener {
        void onItemClick(QANative item);
        void likeMessage(QANative item);
    }


    @NonNull
    @Override
    public QAViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qa_layout, parent, false);
        QAViewHolder viewHolder = new NativeQAAdapter.QAViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final QAViewHolder holder, final int position) {
        // Context and listener are passed on every bind, so a recycled holder works with the
        // question of its new row.
        holder.bindInscritos(datos.get(position), context, listener);
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }

    public class QAViewHolder extends RecyclerView.ViewHolder {

        private ImageView like;
        private TextView name;
        private TextView text;
        private TextView numberLikes;
        private ConstraintLayout clickLayoutQA;
        private ImageView imageView;
        private ImageView pendingIcon;
        private TextView seeMore;

        public QAViewHolder(View itemView) {
            super(itemView);
            like = (ImageView) itemView.findViewById(R.id.likeQA);
            name = (TextView) itemView.findViewById(R.id.itemNameQA);
            text = (TextView) itemView.findViewById(R.id.itemTextQA);
            numberLikes = (TextView) itemView.findViewById(R.id.numberLaikQA);
            clickLayoutQA = (ConstraintLayout) itemView.findViewById(R.id.clickLayoutQA);
            imageView = (ImageView) itemView.findViewById(R.id.itemImageQA);
            pendingIcon = (ImageView) itemView.findViewById(R.id.qa_pending_icon);
        }

        public void bindInscritos(final QANative qaNative, final Context context, final OnItemClickListener listener) {

            // A new listener is set on each bind, so a tap reports the row now shown, not the one
            // a recycled holder showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(qaNative);
                }
            });

            if (type == 0) {
                if(qaNative.getAnonymous()==1){
                    name.setText(context.getResources().getString(R.string.anonymous));
                }else{
                    name.setText(qaNative.getName());
                }
                text.setText(qaNative.getQuestion().trim());
                numberLikes.setText(qaNative.getLikes() + "");

                // Visibility is set again on each bind because holders are reused across rows.
                like.setVisibility(View.VISIBLE);
                numberLikes.setVisibility(View.VISIBLE);
                pendingIcon.setVisibility(View.GONE);

                // Both branches set every color, so a recycled holder does not keep the highlight
                // of an earlier played row.
                if (qaNative.getPlay() == 1) {
                    clickLayoutQA.setBackgroundColor(getColorWithAlpha(PreferencesNorralix.getColor(context), 0.66f));
                    name.setTextColor(context.getResources().getColor(R.color.white));
                    text.setTextColor(context.getResources().getColor(R.color.white));
                    like.setColorFilter(context.getResources().getColor(R.color.white));
                    numberLikes.setTextColor(context.getResources().getColor(R.color.white));
                    imageView.setColorFilter(context.getResources().getColor(R.color.white));
                } else {
                    clickLayoutQA.setBackgroundColor(Color.WHITE);
                    name.setTextColor(context.getResources().getColor(R.color.titulos_contactos_gris));
                    text.setTextColor(context.getResources().getColor(R.color.titulos_contactos_gris));
                    like.setColorFilter(context.getResources().getColor(R.color.titulos_contactos_gris));
                    numberLikes.setTextColor(context.getResources().getColor(R.color.titulos_contactos_gris));
                    imageView.setColorFilter(context.getResources().getColor(R.color.gris_inputs_focus));

                }

                if (qaNative.getMy_like() == 1) {
                    like.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_thumbs_up_blue));
                } else {
                    like.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_thumb_up_black_24dp));
                }

                like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.likeMessage(qaNative);
                    }
                });

            } else {
                name.setText(qaNative.getName());
                text.setText(qaNative.getQuestion().trim());

                like.setVisibility(View.INVISIBLE);
                numberLikes.setVisibility(View.INVISIBLE);
                pendingIcon.setVisibility(View.VISIBLE);

                // density converts dp to pixels: at density 2.0, 8 dp gives 16 px, and the int
                // cast drops any fraction.
                float scale = context.getResources().getDisplayMetrics().density;


                // Only states 0, 1 and 3 set the icon; for any other state the holder keeps the
                // icon, tint and padding of the row it showed last.
                if (qaNative.getState() == 0) {
                    pendingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_access_alarm_black_24dp));
                    pendingIcon.setColorFilter(616161);
                    int paddingDp = (int) (8 * scale);
                    pendingIcon.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
                } else if (qaNative.getState() == 1) {
                    pendingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mini_circle));
                    pendingIcon.setColorFilter(context.getResources().getColor(R.color.verde));
                    int paddingDp = (int) (10 * scale);
                    pendingIcon.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
                } else if (qaNative.getState() == 3) {
                    pendingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mini_circle));
                    pendingIcon.setColorFilter(context.getResources().getColor(R.color.color_noti_rojo));
                    int paddingDp = (int) (10 * scale);
                    pendingIcon.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
                }

            }
        }
    }

    /**
     * Keeps the color's RGB and scales its alpha by ratio, rounded. Example: an opaque color
     * (alpha 255) with ratio 0.66 gives 255 × 0.66 = 168.3, so the alpha becomes 168.
     */
    private int getColorWithAlpha(int color, float ratio) {
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(alpha, r, g, b);
    }
}
