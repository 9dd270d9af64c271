/*
 * Plain holder for one contact card: a logo drawable id, site, role, name, two phones, fax, email
 * and address, all set by the constructor without checks.
 */
package sybevex.whitenight;

/*
клас формирует список для контактных данных
*/
public class Contact {
	int    image; // логотип
	String site; // веб-сайт
    String role; // роль (заказчик, организатор, ...)
    String name;
    String phone;
    String phone_1;
    String fax;
    String email;
    String adress;

    Contact(int p_image, String p_site, String p_role, String p_name, String p_phone, String p_phone_1, String p_fax, String p_email, String p_adress) {
        image = p_image;
        site = p_site;
        role = p_role;
        name = p_name;
		phone = p_phone;
		phone_1 = p_phone_1;
        fax = p_fax;
        email = p_email ;
        adress = p_adress;
    }
}
