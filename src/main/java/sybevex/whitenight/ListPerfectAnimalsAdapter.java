/*
 * Turns each JSON record of a list into a row of the pattern_perfect_animal layout. getView reads
 * fields from the record by their Column keys and fills text views and icons. Two underlined text
 * views open AnimalActivity with the whole record passed as a JSON string extra. The list is
 * shared with its owner and read on each getCount and getView call, so changes appear only after
 * the owner calls notifyDataSetChanged.
 */
package sybevex.whitenight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static sybevex.whitenight.Column.COUNT_LIKE;
import static sybevex.whitenight.Column.DAYS_LAKT;
import static sybevex.whitenight.Column.GR_WIN;
import static sybevex.whitenight.Column.KLICHKA;
import static sybevex.whitenight.Column.LAKTAC;
import static sybevex.whitenight.Column.LOT;
import static sybevex.whitenight.Column.NINV;
import static sybevex.whitenight.Column.NPOR;
import static sybevex.whitenight.Column.PRICE_FIRST;
import static sybevex.whitenight.Column.VLADELEC;
import static sybevex.whitenight.Column.WIN;

public class ListPerfectAnimalsAdapter extends BaseAdapter {
    Activity ctx;
    LayoutInflater lInflater;

    /**
     * The same list object the caller passed in, not copied, so the adapter shows whatever changes
     * the caller makes to it.
     */
    List<JSONObject> animalList;

    ListPerfectAnimalsAdapter(Activity context, List<JSONObject> animalList) {
        ctx = context;
        this.animalList = animalList;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return animalList.size();
    }

    @Override
    public Object getItem(int position) {
        return animalList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever rows are added or removed.
        return position;
    }

    private JSONObject getAnimal(int position) {
        return ((JSONObject) getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView_ninv, textView_klichka, textView_vladelec, textView_countLike, textView_laktac,
                textView_lot_price_first;
        ImageView imageView_npor, imageView_gr_win, imageView_win;

        View view = convertView;
        // Inflates a new view only when there is no recycled one; a reused view still holds the
        // previous row's texts and icons until they are overwritten below.
        if (view == null) {
            view = lInflater.inflate(R.layout.pattern_perfect_animal, parent, false);
        }
        // Final so the click listeners can capture it; toString runs at click time, so the record
        // is sent as it is at that moment.
        final JSONObject animal = getAnimal(position);

        try {
            // get throws a JSONException for a missing key, which stops filling the row at that
            // field and jumps to the catch below.
            textView_ninv = view.findViewById(R.id.textView_perfect_animal_ninv);
            textView_ninv.setText(animal.get(NINV).toString());
            textView_ninv.setPaintFlags(textView_ninv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            textView_ninv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extra holds the whole record, so keys added to it after loading, such as
                    // COUNT_LIKE, are passed along too.
                    ctx.startActivity(new Intent(ctx, AnimalActivity.class)
                            .putExtra("json", animal.toString()));
                }
            });

            textView_klichka = view.findViewById(R.id.textView_perfect_animal_klichka);
            textView_klichka.setText(animal.get(KLICHKA).toString());
            textView_klichka.setPaintFlags(textView_klichka.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            textView_klichka.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ctx.startActivity(new Intent(ctx, AnimalActivity.class)
                            .putExtra("json", animal.toString()));
                }
            });

            textView_countLike = view.findViewById(R.id.textView_perfect_animal_countLike);
            textView_countLike.setText(animal.get(COUNT_LIKE).toString());
            
            textView_vladelec = view.findViewById(R.id.textView_perfect_animal_vladelec);
            textView_vladelec.setText(animal.get(VLADELEC).toString());
            
            // Joins the lactation number and the days: "3" and "120" give "Лакт. 3, дни лакт.
            // 120", only "120" gives "Дни лакт. 120", and two empty values leave the text blank.
            StringBuilder builder = new StringBuilder();
            String value = animal.get(LAKTAC).toString();
            if (!value.equals("")) {
                builder.append("Лакт. " + value);
            }
            value = animal.get(DAYS_LAKT).toString();
            if (!value.equals("")) {
                builder.append((builder.length() != 0 ? ", дни лакт. "
                        : "Дни лакт. ") + value);
            }
            textView_laktac = view.findViewById(R.id.textView_perfect_animal_laktac);
            textView_laktac.setText(builder.toString());

            // Puts lot and price on separate lines: "12" and "500" give "12\n500"; only "500"
            // gives "\n500", which keeps the price on the second line; only "12" gives "12\n".
            builder = new StringBuilder();
            value = animal.get(LOT).toString();
            if (!value.equals("")) {
                builder.append(value + "\n");
            }
            value = animal.get(PRICE_FIRST).toString();
            if (!value.equals("")) {
                builder.append((builder.length() != 0 ? "" : "\n") + value);
            }
            textView_lot_price_first = view.findViewById(R.id.textView_perfect_animal_lot_price_first);
            textView_lot_price_first.setText(builder.toString());

            imageView_npor = view.findViewById(R.id.imageView_perfect_animal_npor);
            // Compared as text, so numeric and string values match alike; any value other than the
            // three listed hides the icon.
            String npor = animal.get(NPOR).toString();
            if (npor.equals("1")) {
                imageView_npor.setBackgroundResource(R.drawable.aishir);
                imageView_npor.setVisibility(View.VISIBLE);
            } else if (npor.equals("30")) {
                imageView_npor.setBackgroundResource(R.drawable.chp);
                imageView_npor.setVisibility(View.VISIBLE);
            } else if (npor.equals("32")) {
                imageView_npor.setBackgroundResource(R.drawable.golshtin);
                imageView_npor.setVisibility(View.VISIBLE);
            } else {
                // Visibility is set in every branch because a recycled row may have shown an icon
                // before.
                imageView_npor.setBackgroundResource(R.drawable.golshtin);
                imageView_npor.setVisibility(View.INVISIBLE);
            }

            imageView_gr_win = view.findViewById(R.id.imageView_perfect_animal_gr_win);
            // Only exactly "1" shows this icon.
            if (animal.get(GR_WIN).toString().equals("1")) {
                imageView_gr_win.setVisibility(View.VISIBLE);
            } else {
                imageView_gr_win.setVisibility(View.INVISIBLE);
            }

            imageView_win = view.findViewById(R.id.imageView_perfect_animal_win);
            // "1" and "2" pick different drawables; any other value hides the icon and leaves its
            // earlier background in place.
            String win = animal.get(WIN).toString();
            if (win.equals("1")) {
                imageView_win.setBackgroundResource(R.drawable.rozetka_1);
                imageView_win.setVisibility(View.VISIBLE);
            } else if (win.equals("2")) {
                imageView_win.setBackgroundResource(R.drawable.rozetka);
                imageView_win.setVisibility(View.VISIBLE);
            } else {
                imageView_win.setVisibility(View.INVISIBLE);
            }

        } catch (JSONException e) {
            // The row is still returned, partly filled, so the list keeps one view per record.
            e.printStackTrace();
        }

        return view;
    }
}
