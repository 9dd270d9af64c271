/*
 * Fills a one-row list with the fields of a single animal JSON object and wires a like button on
 * that row. getView copies values by key into the row's text views and picks an icon from the NPOR
 * value. It then registers a click handler that asks Utility who already holds a like for this
 * NPOR, and toggles the like either at once or after a confirmation dialog. Each getView call also
 * sends a status query through Utility.setLikeAnimal for the button.
 */
package sybevex.whitenight;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Адаптер для формирования экранной формы
 */
public class AnimalAdapter extends BaseAdapter {
    /**
     * The activity is used to read strings and build the dialog, and it is passed to every Utility
     * call.
     */
    Activity       ctx;
    LayoutInflater lInflater;
    JSONObject objects;

    AnimalAdapter(Activity context, JSONObject animal) {
        ctx = context;
        objects = animal;
        // Obtained once here and reused for every row inflated in getView.
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
        // The whole object is one item, so the list always shows exactly one row, whatever the
        // object contains.
        return 1;
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        // Position is ignored; every position maps to the same object.
        return objects;
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        return position;
    }

    // пункт
    private JSONObject getAnimal(int position) {
        // getItem always returns the JSONObject field, so this cast always holds.
        return (JSONObject) getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // A recycled row is reused as is, so any field not reached below keeps its old text.
        if (view == null) {
            view = lInflater.inflate(R.layout.pattern_animal, parent, false);
        }

        JSONObject animal = getAnimal(position);

        // JSONObject.get throws JSONException when a key is absent. One missing key therefore
        // stops the rest of this block: the later fields, the click listener and the status query
        // are all skipped.
        try {

            ((TextView) view.findViewById(R.id.textView_lot)).setText(animal.get(Column.LOT).toString());
            ((TextView) view.findViewById(R.id.textView_price_first)).setText(animal.get(Column.PRICE_FIRST).toString());
            ((TextView) view.findViewById(R.id.textView_vladelec)).setText(animal.get(Column.VLADELEC).toString());
            ((TextView) view.findViewById(R.id.textView_npor)).setText(animal.get(Column.POR_IM).toString());

            ImageView imageView_npor = view.findViewById(R.id.imageView_npor);
            final String npor = animal.get(Column.NPOR).toString();
            // NPOR is compared as text, so each of the values 1, 30 and 32 picks its own drawable;
            // any other value, for example "2", hides the icon.
            if(npor.equals("1")){
                imageView_npor.setBackgroundResource(R.drawable.aishir);
                imageView_npor.setVisibility(View.VISIBLE);
            } else if(npor.equals("30")){
                imageView_npor.setBackgroundResource(R.drawable.chp);
                imageView_npor.setVisibility(View.VISIBLE);
            } else if(npor.equals("32")){
                imageView_npor.setBackgroundResource(R.drawable.golshtin);
                imageView_npor.setVisibility(View.VISIBLE);
            } else {
                imageView_npor.setVisibility(View.GONE);
            }

            // These values are final so the click handlers can capture them. ninv and klichka
            // together form the name matched against the current like holder.
            final String ninv = animal.get(Column.NINV).toString();
            final String klichka = animal.get(Column.KLICHKA).toString();
            final String nanimal = animal.get(Column.NANIMAL).toString();

            ((TextView) view.findViewById(R.id.textView_ninv)).setText(ninv);
            ((TextView) view.findViewById(R.id.textView_klichka)).setText(klichka);
            ((TextView) view.findViewById(R.id.textView_date_rogd)).setText(animal.get(Column.DATE_ROGD).toString());
            ((TextView) view.findViewById(R.id.textView_krovn)).setText(animal.get(Column.KROVN).toString());
            ((TextView) view.findViewById(R.id.textView_laktac)).setText(animal.get(Column.LAKTAC).toString());
            ((TextView) view.findViewById(R.id.textView_days_lakt)).setText(animal.get(Column.DAYS_LAKT).toString());
            ((TextView) view.findViewById(R.id.textView_ninv_o)).setText(animal.get(Column.NINV_O).toString());
            ((TextView) view.findViewById(R.id.textView_klichka_o)).setText(animal.get(Column.KLICHKA_O).toString());
            ((TextView) view.findViewById(R.id.textView_ninv_m)).setText(animal.get(Column.NINV_M).toString());
            ((TextView) view.findViewById(R.id.textView_klichka_m)).setText(animal.get(Column.KLICHKA_M).toString());
            ((TextView) view.findViewById(R.id.textView_max_u_m)).setText(animal.get(Column.MAX_U_M).toString());
            ((TextView) view.findViewById(R.id.textView_max_u_mm)).setText(animal.get(Column.MAX_U_MM).toString());

            // лайкирование
            final ImageView imageView_animal_like = view.findViewById(R.id.imageView_animal_like);
            // A new listener replaces any listener left on a recycled row, so clicks act on this
            // row's animal.
            imageView_animal_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // An empty result, or one equal to ninv, a space and klichka (ninv "125" and
                    // klichka "Roza" give "125 Roza"), lets the toggle run directly. Any other
                    // text is shown in a confirmation dialog first.
                    final String likeUser = Utility.checkUserLike(ctx, npor);

                    if(likeUser.equals("") || likeUser.equals(ninv+" "+klichka)) {
                        // The image tag holds the current state. The like_favorite string sends an
                        // unlike, and like_favorite_border sends a like. Any other tag does
                        // nothing.
                        if (imageView_animal_like.getTag().equals(ctx.getString(R.string.like_favorite))) {
                            Utility.setLikeAnimal(ctx, null, null, imageView_animal_like, Column.RESPONSE_SET_UNLIKE, nanimal, npor, ninv, klichka);
                        } else if (imageView_animal_like.getTag().equals(ctx.getString(R.string.like_favorite_border))) {
                            Utility.setLikeAnimal(ctx, null, null, imageView_animal_like, Column.RESPONSE_SET_LIKE, nanimal, npor, ninv, klichka);
                        }
                    } else {
                        // setCancelable(false) means the dialog closes only through its two
                        // buttons.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
                        dialog.setMessage(ctx.getString(R.string.dialog_like_part1)+" "+likeUser+" "+ctx.getString(R.string.dialog_like_part2))
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.yes,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                // The same tag check as the direct path, run only
                                                // after the user confirms.
                                                if (imageView_animal_like.getTag().equals(ctx.getString(R.string.like_favorite))) {
                                                    Utility.setLikeAnimal(ctx, null, null, imageView_animal_like, Column.RESPONSE_SET_UNLIKE, nanimal, npor, ninv, klichka);
                                                } else if (imageView_animal_like.getTag().equals(ctx.getString(R.string.like_favorite_border))) {
                                                    Utility.setLikeAnimal(ctx, null, null, imageView_animal_like, Column.RESPONSE_SET_LIKE, nanimal, npor, ninv, klichka);
                                                }
                                            }
                                        }
                                )
                                .setNegativeButton(android.R.string.no,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Declining only closes the dialog; no request is
                                                // made.
                                                dialog.dismiss();
                                            }
                                        }
                                );
                        dialog.show();
                    }

                }
            });

            // получить данные
            Utility.setLikeAnimal(ctx, null, null, imageView_animal_like, Column.RESPONSE_IS_LIKE, nanimal, "", "", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The row is returned even after a JSON error, so the list never gets a null view.
        return view;
    }

}
