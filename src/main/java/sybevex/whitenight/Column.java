package sybevex.whitenight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Константы
 */
public class Column {

    // ответ от сервера
    static String RESPONSE_IS_LIKE                  = "IS_LIKE";
    /**
     * These action names are passed to Utility.setLikeAnimal to choose what it does.
     */
    static String RESPONSE_SET_LIKE                 = "SET_LIKE";
    static String RESPONSE_SET_UNLIKE               = "SET_UNLIKE";
    static String RESPONSE_SET_LIKE_UPDATE_ALL      = "RESPONSE_SET_LIKE_UPDATE_ALL";
    static String RESPONSE_SET_UNLIKE_UPDATE_ALL    = "RESPONSE_SET_UNLIKE_UPDATE_ALL";


    //-----------привязка переменных данных к строке браузера
    static String URL           = "URL";  // ссылка qrcode

    /**
     * These keys are read from records and also sent as column names in requests. They must match
     * the server's spelling exactly, case included.
     */
    static String LOT           = "LOT"; // лот
    static String PRICE_FIRST   = "PRICE_FIRST"; // цена первой перепродажи
    static String GR_WIN        = "GR_WIN"; // выигрышный/невыигрышный ноиер

    static String WIN              = "WIN"; // выигрыш
    static String NINV             = "NINV"; // Номер животного
    static String KLICHKA          = "KLICHKA"; // Кличка
    static String VLADELEC         = "VLADELEC"; // Владелец

    // храним для отобранных животных
    static String LAKTAC        = "LAKTAC"; // Номер лактации
    static String DAYS_LAKT     = "DAYS_LAKT"; // упр. на лактации
    static String NPOR          = "NPOR"; // порода
    static String COUNT_LIKE    = "COUNT_LIKE"; // количество лайков

    // для информации по животному
    static String DATE_ROGD         = "DATE_ROGD"; // дата рождения
    static String POR_IM            = "POR_IM"; // кличка породы
    static String KROVN             = "KROVN"; // кровность
    static String NINV_O            = "NINV_O"; // ninv отца
    static String KLICHKA_O         = "KLICHKA_O"; // кличка отца
    static String NINV_M            = "NINV_M"; // ninv материери
    static String KLICHKA_M         = "KLICHKA_M"; // кличка материери
    static String MAX_U_M           = "MAX_U_M";
    static String MAX_U_MM          = "MAX_U_MM";

    static String NANIMAL           = "NANIMAL"; // nanimal  животного
    static String HAS_PHOTO         = "HAS_PHOTO"; // наличие фото
    static String HAS_LIKE          = "HAS_LIKE"; // наличие лайков

    //-----------данные от сервера
    static String RESPONSE_DATA             = "data"; // поле data
    static String RESPONSE_RECORDS_FILTERED = "recordsFiltered"; // поле recordsFiltered

    static String RESPONSE_STATUS_ID = "statusId"; // поле statusId
    static String RESPONSE_STATUS    = "status"; // поле status
    static String RESPONSE_MESSAGE   = "message"; // поле message
    static String RESPONSE_RESULT    = "result"; // поле result
    static String RESPONSE_LIKES_COUNT = "likesCount"; // поле likesCount

    static String RESPONSE_VLADELCY  = "VLADELCY"; // поле VLADELCY

    static String RESPONSE_NAME      = "name"; // поле name
    static String RESPONSE_URL       = "url"; // поле url
    static String RESPONSE_PART       = "part"; // поле part

    static String RESPONSE_P1       = "p1"; // поле p1
    static String RESPONSE_P2       = "p2"; // поле p2

    static String RESPONSE_NANIMAL   = "nanimal"; // поле nanimal
    static String RESPONSE_NPOR      = "npor"; // поле npor

    static String RESPONSE_CNT       = "cnt"; // поле cnt

    static String RESPONSE_CUR_GR    = "cur_gr"; // поле cur_gr

    static String RESPONSE_TIME_SET  = "time_set"; // поле time_set

    /**
     * Наборы полей для запросов на сервер
     */
    private static List<String> getFields(){
        // List position becomes the column index in requests. The order params sort by indices 0
        // and 1, so LOT and PRICE_FIRST must stay first.
        List<String> fields = new ArrayList<>();

        fields.add(LOT);
        fields.add(PRICE_FIRST);
        fields.add(VLADELEC);
        fields.add(NINV);
        fields.add(KLICHKA);

        return fields;
    }

    private static List<String> getFieldsGroupWin(){
        List<String> fields = new ArrayList<>();

        fields.add(LOT);
        fields.add(PRICE_FIRST);
        fields.add(VLADELEC);
        fields.add(NINV);
        fields.add(KLICHKA);
        // GR_WIN is added last, so indices 0 to 4 match getFields.
        fields.add(GR_WIN);

        return fields;
    }


    /**
     * Заполнить строку поиска полями для отправки запроса на сервер
     */
    static HashMap<String, String> getFieldsList(){
        // Example: five fields give 20 column keys plus 4 order keys, 24 entries in all. Each
        // column name is sent empty.
        HashMap<String, String> params = new HashMap<>();

        List<String> listField = getFields();

        int maxSize = listField.size();
        for(int i=0; i<maxSize; i++){
            params.put("columns["+i+"][data]", listField.get(i));
            params.put("columns["+i+"][name]", "");
            params.put("columns["+i+"][searchable]", "true");
            params.put("columns["+i+"][orderable]", "true");
        }

        // Sort by LOT, then by PRICE_FIRST, both ascending.
        params.put("order[0][column]", "0");
        params.put("order[0][dir]", "asc");
        params.put("order[1][column]", "1");
        params.put("order[1][dir]", "asc");

        return params;
    }


    // "w" - запрос выигрышной группы, иначе значение для поиска по лоту
    static HashMap<String, String> getFieldsListGroup(String groupSearch){
        HashMap<String, String> params = new HashMap<>();

        List<String> listField;
        // groupSearch must not be null. Example: "12" gives columns[0][search][value]=12 on LOT.
        // "w" gives columns[5][search][value]=1 on GR_WIN and no LOT filter.
        if(groupSearch.equals("w")){
            listField = getFieldsGroupWin();
        } else {
            listField = getFields();
        }

        int maxSize = listField.size();
        for(int i=0; i<maxSize; i++){
            params.put("columns["+i+"][data]", listField.get(i));
            params.put("columns["+i+"][name]", "");
            params.put("columns["+i+"][searchable]", "true");
            params.put("columns["+i+"][orderable]", "true");

            if(listField.get(i).equals(Column.LOT) && !groupSearch.equals("w")) params.put("columns["+i+"][search][value]", groupSearch);
            if(listField.get(i).equals(Column.GR_WIN) && groupSearch.equals("w")) params.put("columns["+i+"][search][value]", "1");
        }

        params.put("order[0][column]", "0");
        params.put("order[0][dir]", "asc");
        params.put("order[1][column]", "1");
        params.put("order[1][dir]", "asc");

        return params;
    }


    // Заполнить строку поиска полями для отправки запроса на сервер выигрышннах животных
    static HashMap<String, String> getFieldsListWin(){
        // Only LOT and GR_WIN are sent. Rows are filtered to GR_WIN = "1" and sorted by LOT alone.
        HashMap<String, String> params = new HashMap<>();

        params.put("columns[0][data]", Column.LOT);
        params.put("columns[0][name]", "");
        params.put("columns[0][searchable]", "true");
        params.put("columns[0][orderable]", "true");

        params.put("columns[1][data]", Column.GR_WIN);
        params.put("columns[1][name]", "");
        params.put("columns[1][searchable]", "true");
        params.put("columns[1][orderable]", "true");
        params.put("columns[1][search][value]", "1");

        params.put("order[0][column]", "0");
        params.put("order[0][dir]", "asc");

        return params;
    }


    // Заполнить строку поиска полями для отправки запроса на сервер свой любимых животных
    static HashMap<String, String> getFieldsListPerfectAnimals(String nanimal, String npor){
        // Filters by animal number and breed code together, each passed as given.
        HashMap<String, String> params = new HashMap<>();

        params.put("columns[0][data]", Column.NANIMAL);
        params.put("columns[0][name]", "");
        params.put("columns[0][searchable]", "true");
        params.put("columns[0][orderable]", "true");
        params.put("columns[0][search][value]", nanimal);

        params.put("columns[1][data]", Column.NPOR);
        params.put("columns[1][name]", "");
        params.put("columns[1][searchable]", "true");
        params.put("columns[1][orderable]", "true");
        params.put("columns[1][search][value]", npor);

        params.put("order[0][column]", "");
        params.put("order[0][dir]", "asc");

        return params;
    }

    // Заполнить строку поиска полями для отправки запроса на сервер qrcode
    static HashMap<String, String> getFieldsListQrcode(String url){
        HashMap<String, String> params = new HashMap<>();

        // Filters on the URL column, with the given link as the search value.
        params.put("columns[0][data]", Column.URL);
        params.put("columns[0][name]", "");
        params.put("columns[0][searchable]", "true");
        params.put("columns[0][orderable]", "true");
        params.put("columns[0][search][value]", url);

        params.put("order[0][column]", "0");
        params.put("order[0][dir]", "asc");

        return params;
    }




}
