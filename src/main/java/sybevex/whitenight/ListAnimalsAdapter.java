/*
 * Turns each animal JSON object into a list row. Each row shows a number and a name as underlined
 * links that open AnimalActivity, an owner, a lactation line, a lot and price text, several icons
 * chosen by field values, and a like heart. The adapter reads the same two lists the activity
 * holds; replaceData refills them, and the caller then calls notifyDataSetChanged. A tap on the
 * heart goes to Utility.setLikeAnimal, after a yes or no dialog when Utility.checkUserLike returns
 * a different animal's label.
 */
package sybevex.whitenight;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListAnimalsAdapter extends BaseAdapter {
    /**
     * Kept as an Activity because rows start AnimalActivity and build dialogs with it.
     */
    Activity ctx;
    LayoutInflater lInflater;
    List<JSONObject> animalList;
    /**
     * nanimal values that get a filled heart; the same list object the activity passes in.
     */
    List<String> likeList;

    /**
     * Both lists are stored by reference, so refilling them changes what the adapter shows.
     */
    ListAnimalsAdapter(Activity context, List<JSONObject> animalList, List<String> likeList) {
        ctx = context;
        this.animalList = animalList;
        this.likeList = likeList;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // refills both lists in place, since the activity holds the same two lists
    void replaceData(List<JSONObject> animals, List<String> liked) {
        // This does not notify the list; the caller must call notifyDataSetChanged afterwards.
        animalList.clear();
        animalList.addAll(animals);
        likeList.clear();
        likeList.addAll(liked);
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
        // The row id is just the position, so ids shift whenever the list is refilled.
        return position;
    }

    // пункт списка
    private JSONObject getAnimal(int position) {
        return ((JSONObject) getItem(position));
    }

    /**
     * A recycled row is reused, and every field, icon visibility and listener is set again on each
     * call, so values from the row that used the view before do not stay.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // используем созданные, но не используемые view
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.pattern_all_animal, parent, false);
        }

        final JSONObject animal = getAnimal(position);
        // Each field is read with JSONObject.get, which throws on a missing key; the catch at the
        // end then stops filling this row, and later fields keep what the recycled view showed.
        try {
            TextView tv_ninv = view.findViewById(R.id.textView_all_animal_ninv);
            // toString renders JSONObject.NULL as "null", so a null field shows that text rather
            // than an empty one.
            final String ninv = animal.get(Column.NINV).toString();
            tv_ninv.setText(ninv);
            tv_ninv.setPaintFlags(tv_ninv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            tv_ninv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ctx.startActivity(new Intent(ctx, AnimalActivity.class)
                            .putExtra("json", animal.toString()));
                }
            });

            TextView tv_klichka = view.findViewById(R.id.textView_all_animal_klichka);
            final String klichka = animal.get(Column.KLICHKA).toString();
            tv_klichka.setText(klichka);
            tv_klichka.setPaintFlags(tv_klichka.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            tv_klichka.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ctx.startActivity(new Intent(ctx, AnimalActivity.class)
                    .putExtra("json", animal.toString()));
                }
            });

            TextView tv_vladelec = view.findViewById(R.id.textView_all_animal_vladelec);
            tv_vladelec.setText(animal.get(Column.VLADELEC).toString());

            TextView tv_laktac = view.findViewById(R.id.textView_all_animal_laktac);
            // Example: laktac "2" and days_lakt "120" give "Лакт. 2, дни лакт. 120"; only
            // days_lakt "120" gives "Дни лакт. 120"; two empty fields give an empty line.
            StringBuilder str_laktac = new StringBuilder();

            String laktac = animal.get(Column.LAKTAC).toString();
            if (!laktac.equals("")) {
                str_laktac.append("Лакт. " + laktac);
            }
            String days_lakt = animal.get(Column.DAYS_LAKT).toString();
            if (!days_lakt.equals("")) {
                str_laktac.append((str_laktac.length()==0 ? "Дни лакт. " : ", дни лакт. ") + days_lakt);
            }

            tv_laktac.setText(str_laktac.toString());

            TextView tv_lot = view.findViewById(R.id.textView_all_animal_lot_price_first);
            final StringBuilder str_lot = new StringBuilder();

            String lot = animal.get(Column.LOT).toString();
            if (!lot.equals("")) {
                str_lot.append(lot+"\n");
            }
            String price_first = animal.get(Column.PRICE_FIRST).toString();
            if (!price_first.equals("")) {
                str_lot.append((str_lot.length()==0 ? "\n" : "") + price_first);
            }

            tv_lot.setText(str_lot.toString());

            ImageView imageView_npor = view.findViewById(R.id.imageView_all_animal_npor);
            final String npor = animal.get(Column.NPOR).toString();
            // Only the npor values "1", "30" and "32" get a visible icon, each with its own
            // drawable; any other value hides the icon, and INVISIBLE keeps its space in the row.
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
                imageView_npor.setBackgroundResource(R.drawable.golshtin);
                imageView_npor.setVisibility(View.INVISIBLE);
            }

            ImageView imageView_gr_win = view.findViewById(R.id.imageView_all_animal_gr_win);
            String gr_win = animal.get(Column.GR_WIN).toString();
            // The gr_win icon is shown only for "1".
            if (gr_win.equals("1")) {
                imageView_gr_win.setVisibility(View.VISIBLE);
            } else {
                imageView_gr_win.setVisibility(View.INVISIBLE);
            }

            ImageView imageView_win = view.findViewById(R.id.imageView_all_animal_win);
            String win = animal.get(Column.WIN).toString();
            // win "1" and "2" choose between two drawables; any other value hides the icon and
            // leaves its drawable unchanged.
            if (win.equals("1")) {
                imageView_win.setBackgroundResource(R.drawable.rozetka_1);
                imageView_win.setVisibility(View.VISIBLE);
            } else if (win.equals("2")) {
                imageView_win.setBackgroundResource(R.drawable.rozetka);
                imageView_win.setVisibility(View.VISIBLE);
            } else {
                imageView_win.setVisibility(View.INVISIBLE);
            }

            final String nanimal = animal.get(Column.NANIMAL).toString();
            ImageView likeImageView = view.findViewById(R.id.imageView_all_animal_like);
            View.OnClickListener likeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // checkUserLike gets npor and returns a label, "ninv klichka" judging by the
                    // comparison; a non-empty label naming another animal asks for confirmation
                    // first, and an empty label or this row's own label goes straight to the
                    // change.
                    String likeUser = Utility.checkUserLike(ctx, npor);
                    if (!likeUser.equals("") && !likeUser.equals(ninv+" "+klichka)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setMessage(ctx.getString(R.string.dialog_like_part1) + " " +
                                likeUser + " " + ctx.getString(R.string.dialog_like_part2))
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();

                                        // The tag set below records the heart's current state at
                                        // click time: a filled heart sends the unlike request and
                                        // an outlined one sends the like request.
                                        if (likeImageView.getTag().equals(ctx.getString(R.string.like_favorite))) {
                                            Utility.setLikeAnimal(ctx, ListAnimalsAdapter.this, likeList, null,
                                                    Column.RESPONSE_SET_UNLIKE_UPDATE_ALL, nanimal, npor, ninv, klichka);
                                        } else if (likeImageView.getTag().equals(ctx.getString(R.string.like_favorite_border))) {
                                            Utility.setLikeAnimal(ctx, ListAnimalsAdapter.this, likeList, null,
                                                    Column.RESPONSE_SET_LIKE_UPDATE_ALL, nanimal, npor, ninv, klichka);
                                        }
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        if (likeImageView.getTag().equals(ctx.getString(R.string.like_favorite))) {
                            Utility.setLikeAnimal(ctx, ListAnimalsAdapter.this, likeList, null,
                                    Column.RESPONSE_SET_UNLIKE_UPDATE_ALL, nanimal, npor, ninv, klichka);
                        } else if (likeImageView.getTag().equals(ctx.getString(R.string.like_favorite_border))) {
                            Utility.setLikeAnimal(ctx, ListAnimalsAdapter.this, likeList, null,
                                    Column.RESPONSE_SET_LIKE_UPDATE_ALL, nanimal, npor, ninv, klichka);
                        }
                    }
                }
            };
            likeImageView.setOnClickListener(likeClickListener);

            // The heart state and its tag come from whether this row's nanimal is in likeList; the
            // tag holds the string resource that the click listener compares against.
            if (likeList.size()>0 && likeList.contains(nanimal)) {
                likeImageView.setBackgroundResource(R.drawable.ic_favorite);
                likeImageView.setTag(ctx.getString(R.string.like_favorite));
            } else {
                likeImageView.setBackgroundResource(R.drawable.ic_favorite_border);
                likeImageView.setTag(ctx.getString(R.string.like_favorite_border));
            }
        } catch (JSONException e) { e.printStackTrace(); }

        return view;
    }
}
