/*
 * Binds a list of Contact records to rows inflated from the pattern_contact layout for a list
 * view. getView reuses a recycled row when one is given, fills each field from the contact at that
 * position, and sets the visibility of every optional block both ways, so a recycled row never
 * shows the previous contact's data. When a contact has a site, the image and the role both open
 * it through onBrowseClick. Otherwise their click listeners are cleared.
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

public class ContactAdapter extends BaseAdapter {
    Context ctx;
    LayoutInflater lInflater;
    ArrayList<Contact> objects;

    /**
     * The list is stored as given, not copied, so later changes to it reach the rows once the
     * caller notifies the adapter.
     */
    ContactAdapter(Context context, ArrayList<Contact> contacts) {
        ctx = context;
        objects = contacts;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return objects.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id does not stay with a contact if the list is
        // reordered.
        return position;
    }

    // пункт списка
    private Contact getContact(int position) {
        return (Contact) getItem(position);
    }

    // заполняем элементы списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A null convertView means no row is available for reuse. A recycled row keeps the earlier
        // contact's text, visibility and listeners until they are overwritten below.
        if (view == null) {
            view = lInflater.inflate(R.layout.pattern_contact, parent, false);
        }
        Contact cont = getContact(position);                // пункт списка

        // image
        if (cont.image == -1) {
            view.findViewById(R.id.imageView).setVisibility(View.GONE);
        } else {
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(cont.image);
            view.findViewById(R.id.imageView).setVisibility(View.VISIBLE);
        }
        // role
        TextView textView_Role = view.findViewById(R.id.textView_Role);
        // The underline flag is OR-ed into the existing flags, so applying it again to a recycled
        // row changes nothing.
        textView_Role.setPaintFlags(textView_Role.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView_Role.setText(cont.role.trim());
        // name
        ((TextView) view.findViewById(R.id.textView_Name)).setText(cont.name.trim());

        // phones
        if (cont.phone.trim().equals("") && cont.phone_1.trim().equals("")) {
            view.findViewById(R.id.layoutPhone).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.layoutPhone).setVisibility(View.VISIBLE);
            // Case example: phone empty and phone_1 "123" puts 123 in the first field and hides
            // the second. Both filled shows both. Only phone filled sets the second field empty
            // and hides it through the check further down.
            if (cont.phone.trim().equals("") && !cont.phone_1.trim().equals("")) {
                ((TextView) view.findViewById(R.id.textView_Phone)).setText(cont.phone_1.trim());
                view.findViewById(R.id.textView_Phone_1).setVisibility(View.GONE);
            } else {
                ((TextView) view.findViewById(R.id.textView_Phone)).setText(cont.phone.trim());
                ((TextView) view.findViewById(R.id.textView_Phone_1)).setText(cont.phone_1.trim());
                view.findViewById(R.id.textView_Phone_1).setVisibility(cont.phone_1.trim().equals("") ? View.GONE : View.VISIBLE);
            }
        }

        // fax
        ((TextView) view.findViewById(R.id.textView_Fax)).setText("Факс: " + cont.fax.trim());
        // The fax text is set even when the value is empty and then hidden, so the label prefix
        // never shows on its own.
        view.findViewById(R.id.textView_Fax).setVisibility(cont.fax.trim().equals("") ? View.GONE : View.VISIBLE);

        // email
        ((TextView) view.findViewById(R.id.textView_Email)).setText(cont.email.trim());
        view.findViewById(R.id.layoutEmail).setVisibility(cont.email.trim().equals("") ? View.GONE : View.VISIBLE);

        // address
        ((TextView) view.findViewById(R.id.textView_Adress)).setText(cont.adress.trim());
        view.findViewById(R.id.layoutAdress).setVisibility(cont.adress.trim().equals("") ? View.GONE : View.VISIBLE);

        // site: opened by clicking the image or the role
        if (!cont.site.trim().equals("")) {
            final String uri = ((cont.site.startsWith("https://") || cont.site.startsWith("http://")) ? "" : "http://") + cont.site.trim();
            if (view.findViewById(R.id.imageView) != null) {
                view.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBrowseClick(uri);
                    }
                });
            }
            if (view.findViewById(R.id.textView_Role) != null) {
                view.findViewById(R.id.textView_Role).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBrowseClick(uri);
                    }
                });
            }
        } else {
            // a recycled row must not keep the previous contact's site
            view.findViewById(R.id.imageView).setOnClickListener(null);
            view.findViewById(R.id.textView_Role).setOnClickListener(null);
        }

        return view;
    }

    private void onBrowseClick(String uri) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // The intent starts only when some installed activity can handle it. Otherwise the click
        // does nothing.
        if (browserIntent.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(browserIntent);
        }
    }

}
