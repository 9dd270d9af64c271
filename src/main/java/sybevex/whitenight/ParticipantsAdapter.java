/*
 * Binds a list of Participants to list rows: getView fills each row with an underlined name link,
 * a participation line and two optional values p1 and p2, hiding the p1/p2 block when both are
 * empty. Tapping a name passes its url to onBrowseClick, which opens it in any app able to view
 * it. The adapter keeps the caller's list reference, so edits to that list appear after
 * notifyDataSetChanged.
 */
package sybevex.whitenight;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Класс для заполнения и отображения информации об участниках
 */
public class ParticipantsAdapter extends BaseAdapter {
    Context ctx;
    LayoutInflater lInflater;
    ArrayList<Participants> objects;

    ParticipantsAdapter(Context context, ArrayList<Participants> participants) {
        ctx = context;
        objects = participants;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    private Participants getParticipants(int position) {
        return ((Participants) getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row still holds the previous participant's values, which is why every text
        // and visibility below is set on both branches.
        if (view == null) {
            view = lInflater.inflate(R.layout.pattern_participants, parent, false);
        }

        final Participants participants = getParticipants(position);



        TextView participants_name = view.findViewById(R.id.textView_participants);
        participants_name.setText(participants.name);
        // OR-ing the flag keeps existing paint flags, and repeating it on a recycled row changes
        // nothing.
        participants_name.setPaintFlags(participants_name.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        participants_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBrowseClick(participants.url);
            }
        });

        TextView tv = view.findViewById(R.id.textView_part);
        String part = "Участвовали: "+participants.part;
        tv.setText(part);

        TextView tv_p1 = view.findViewById(R.id.textView_p1);
        ImageView iv_p1 = view.findViewById(R.id.imageView_p1);
        // The strings "null" and "0" both count as no value: p1 = "0" hides text and icon, while
        // p1 = "5" shows "5" with its icon; INVISIBLE keeps the space so the layout does not
        // shift.
        if (participants.p1.equals("null") || participants.p1.equals("0")){
            tv_p1.setText("");
            tv_p1.setVisibility(View.INVISIBLE);
            iv_p1.setVisibility(View.INVISIBLE);
        }
        else{
            tv_p1.setText(participants.p1);
            tv_p1.setVisibility(View.VISIBLE);
            iv_p1.setVisibility(View.VISIBLE);
        }

        TextView tv_p2 = view.findViewById(R.id.textView_p2);
        ImageView iv_p2 = view.findViewById(R.id.imageView_p2);
        if (participants.p2.equals("null") || participants.p2.equals("0")){
            tv_p2.setText("");
            tv_p2.setVisibility(View.INVISIBLE);
            iv_p2.setVisibility(View.INVISIBLE);
        }
        else{
            tv_p2.setText(participants.p2);
            tv_p2.setVisibility(View.VISIBLE);
            iv_p2.setVisibility(View.VISIBLE);
        }

        // Only when both values are empty is layoutP12 collapsed with GONE; VISIBLE is set
        // otherwise to undo a collapse left on a recycled row.
        if ((participants.p1.equals("null") || participants.p1.equals("0")) &&
                (participants.p2.equals("null") || participants.p2.equals("0")))
        {view.findViewById(R.id.layoutP12).setVisibility(View.GONE);}
        else{view.findViewById(R.id.layoutP12).setVisibility(View.VISIBLE);}



        return view;
    }
    // обработчик нажатия на ссылку участника
    private void onBrowseClick(String url){
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // With no app able to handle the url, the tap does nothing instead of startActivity
        // throwing.
        if (i.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(i);
        }
    }

}
