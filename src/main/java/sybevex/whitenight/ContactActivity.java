/*
 * Builds a fixed list of six organisation contacts in code and shows them in a ListView through
 * ContactAdapter; no data is loaded from elsewhere. The order in which entries are added is the
 * order of the rows, top first.
 */
package sybevex.whitenight;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class ContactActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // заполняем список контактов
        ArrayList<Contact> contact = new ArrayList<>();

        // Address strings contain "\n", so each address spans several lines when shown as text.
        contact.add(new Contact(
                R.drawable.logo_veterenarya,
                "http://customer.example/",
                "ЗАКАЗЧИК",
                "Ведомство «Альфа»",
                "8 (000) 000-00-01",
                "8 (000) 000-00-02",
                "8 (000) 000-00-03",
                "office@customer.example",
                "100001, Страна,\nГород,\nул. Примерная, д.1"));

        // Empty strings mark fields an entry lacks, here the second phone, rather than null. This
        // entry reuses the first entry's logo drawable.
        contact.add(new Contact(
                R.drawable.logo_veterenarya,
                "http://support.example/",
                "СОПРОВОЖДЕНИЕ",
                "Ведомство «Бета»",
                "8 (000) 000-00-04",
                "",
                "8 (000) 000-00-05",
                 "office@support.example",
                "100001, Страна,\nГород,\nул. Примерная, д.1"));

        contact.add(new Contact(
                R.drawable.logo_derbi,
                "http://venue.example/",
                "МЕСТО ПРОВЕДЕНИЯ",
                "Клуб «Гамма»",
                "",
                "",
                "",
                 "info@venue.example",
                "100002,  Страна,\nОбласть,\nРайон, д. Примерное,\nул. Полевая, д.2"));

        // This entry has no logo drawable and passes -1 in its place, with empty strings for site,
        // phones, fax and email.
        contact.add(new Contact(
                -1,
                "",
                "ОРГАНИЗАТОР",
                "Компания «Дельта»",
                "",
                "",
                "",
                "",
                "100003, Страна,\nОбласть,\nРайон, п. Примерный,\nул. Полевая, д.3"));

        contact.add(new Contact(
                R.drawable.logo_trans,
                "http://operator.example/",
                "ОПЕРАТОР",
                "Объединение «Эпсилон»",
                "8 (000) 000-00-06",
                "",
                "8 (000) 000-00-07",
                "info@operator.example",
                "100003, Страна,\nГород,\nп. Примерный\nпр. Примерный, д.4"));

        // The second phone may hold text beyond a number, as this entry's extension suffix shows.
        contact.add(new Contact(
                R.drawable.logo_sybevex,
                "http://maker.example/",
                "ИНФОРМАЦИОННАЯ ПОДДЕРЖКА",
                "Компания «Дзета»",
                "8 (000) 000-00-08",
                "8 (000) 000-00-09 доб 100",
                "8 (000) 000-00-10",
                "info@maker.example",
                "100004, Страна,\nГород,\nп. Примерный,\nпр. Примерный, д.5"));
        // The adapter is built only after all six entries are added, so it receives the complete
        // list.
        ContactAdapter contactAdapter = new ContactAdapter(ContactActivity.this, contact);

        // настраиваем список
        ListView lvMain = findViewById(R.id.myListViewContact);
        lvMain.setAdapter(contactAdapter);

    }

}
