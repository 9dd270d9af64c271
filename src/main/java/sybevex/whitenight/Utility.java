package sybevex.whitenight;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Класс для хранения вспомогательных функций
 */
public class Utility {

    /**
     * Функция возвращает информацию об устройстве
     * @param cnt Текущий контекст
     * @return Строка с информацией об устройстве
     */
    static String getInfoDevice(Activity cnt){
        // Empty unless READ_PHONE_STATE is granted, so the IMEI: and ANDROID_ID: keys are always
        // present, possibly with no value. From Android 10 the IMEI is refused to ordinary apps
        // even then, and stays empty.
        String imei = "";
        String androidID = "";


        // Проверка на получения разрешений на чтения телефона
        if (ContextCompat.checkSelfPermission(cnt, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) cnt.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists only from API 26 (O); older devices use getDeviceId.
            try {
                imei = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? tm.getImei() : tm.getDeviceId();
            } catch (SecurityException e) {
                // refused: the IMEI stays empty
            }
            androidID = Settings.System.getString(cnt.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        cnt.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The result is a run of semicolon-terminated KEY:value pairs, for example "SDK_INT:29;".
        String inf = "";
        inf = inf + "IMEI:" + imei + ";";
        inf = inf + "ANDROID_ID:" + androidID + ";";
        inf = inf + "MANUFACTURER:" + Build.MANUFACTURER + ";";
        inf = inf + "MODEL:" + Build.MODEL + ";";
        inf = inf + "SDK_INT:" + Build.VERSION.SDK_INT + ";";

        // The mask keeps only the size bits: 1 small, 2 normal, 3 large, 4 xlarge, 0 undefined.
        int screenSize = cnt.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        inf = inf + "SCREEN_SIZE:" + screenSize + ";";
        inf = inf + "DISPLAY DENSITY_STABLE:" + DisplayMetrics.DENSITY_DEVICE_STABLE + ";";
        inf = inf + "DISPLAY density:" + displayMetrics.density + ";";
        inf = inf + "DISPLAY densityDpi:" + displayMetrics.densityDpi + ";";
        inf = inf + "DISPLAY scaledDensity:" + displayMetrics.scaledDensity + ";";
        inf = inf + "DISPLAY heightPixels:" + displayMetrics.heightPixels + ";";
        inf = inf + "DISPLAY widthPixels:" + displayMetrics.widthPixels + ";";
        inf = inf + "DISPLAY xdpi:" + displayMetrics.xdpi + ";";
        inf = inf + "DISPLAY ydpi:" + displayMetrics.ydpi + ";";

        return inf;
    }

    /**
     * Сохраняет ID пользователя
     * @param cnt Текущий контекств
     * @param userId  ID пользователя
     */
    static void setUserId(Context cnt,  String userId)
    {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = PreferenceManager.getDefaultSharedPreferences(cnt);
        editor = settings.edit();
        // commit writes synchronously, so the value is stored before this method returns.
        editor.putString(cnt.getString(R.string.userId) , userId);
        editor.commit();
    }

    /**
     * Функция возвращает ранее сохраненный ID пользователя
     * @param cnt Текущий контекст
     * @return ID пользователя
     */
    static String getUserId(Context cnt){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(cnt);
        // Returns "" when no ID has been saved yet.
        return sharedPref.getString(cnt.getString(R.string.userId) , "");
    }

    /**
     * Функция возвращает информацию, есть ли у пользователя опреденные лайки на собаку/ку
     * @param cnt Текущий контекст
     * @param npor Номер пояра смотрим лайки
     * @return ll значение, если ли лайк
     */
    static String checkUserLike(Context cnt, String npor) {
        // Only npor "1", "30" and "32" have stored keys; any other value reads as "", the same as
        // no like. npor must not be null.
        if (npor.equals("1"))
            return  PreferenceManager.getDefaultSharedPreferences(cnt).getString(cnt.getString(R.string.like_npor_1), "");
        else if (npor.equals("30"))
            return  PreferenceManager.getDefaultSharedPreferences(cnt).getString(cnt.getString(R.string.like_npor_30), "");
        else if (npor.equals("32"))
            return  PreferenceManager.getDefaultSharedPreferences(cnt).getString(cnt.getString(R.string.like_npor_32), "");
        else
            return "";
    }

    /**
     * Функция сохраняет информацию, есть ли у пользователя опреденные лайки на собаку/ку
     * @param cnt Текущий контекст
     * @param npor Номер пояра лайкаем
     * @param info Инфомация о ком, за кого поставил лайк
     *
     */
    private static void  setUserLike(Context cnt, String npor, String info)
    {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = PreferenceManager.getDefaultSharedPreferences(cnt);
        editor = settings.edit();

        // For any other npor nothing is put, and the commit below writes no change.
        if (npor.equals("1"))
            editor.putString(cnt.getString(R.string.like_npor_1) , info);
        else if (npor.equals("30"))
            editor.putString(cnt.getString(R.string.like_npor_30) , info);
        else if (npor.equals("32"))
            editor.putString(cnt.getString(R.string.like_npor_32) , info);

        editor.commit();
    }



    /**
     * Функция лайка, дизлаки, просмотра поставил ли пользователь лайк ориентируясь
     * @param activity Текущий activity
     * @param adapter Для обновления списка лайков
     * @param listLike Список жайнутых собак для обновления
     * @param imageView Значок которы меняется при лайке/дизлайке (может быть null)
     * @param like Действие - посмотреть, Like, Dislike
     * @param nanimal Уникальный номер животного
     * @param npor Уникрый номер пояса
     * @param ninv Уникалньый номер животного в пояре, для отправки за кого это лайк
     * @param klichka Кличка собаки или ку для отправки за кого это лайк
     */
    static void setLikeAnimal( final Activity activity, final ListAnimalsAdapter adapter, final List<String> listLike, final ImageView imageView,
                               final String like, final String nanimal, final String npor, final String ninv, final String klichka  ){

        // The dialog cannot be cancelled and blocks the screen until the UI runnable dismisses it
        // as its last step.
        final ProgressDialog pdSetLike = new ProgressDialog(activity);
        pdSetLike.setCancelable(false);
        pdSetLike.setMessage(activity.getString(R.string.pd_SetLike));
        pdSetLike.show();
        new Thread(new Runnable() {
            @Override
            public void run() {

                String msgDialog = "";
                String dopInfoDialog = "";
                // The _UPDATE_ALL variants act as like or unlike and also reload listLike.
                final boolean flagSetLike = (like.equals(Column.RESPONSE_SET_LIKE) || like.equals(Column.RESPONSE_SET_LIKE_UPDATE_ALL) );
                final boolean flagSetUnlike = (like.equals(Column.RESPONSE_SET_UNLIKE) || like.equals(Column.RESPONSE_SET_UNLIKE_UPDATE_ALL) );

                // One-element arrays let the UI runnable read values the worker thread sets after
                // creating it.
                final boolean[] updateView = {false};   // нужно либо изменить изображение лайка
                final boolean[] setLike = {false};      // в зависимости от значения setLike ставим лайк или снимаем лайк
                final boolean[] updateList = {false};   // нужно заменить список лайков на newListLike
                final List<String> newListLike = new ArrayList<>();


                try{
                    // If like matches no action, this default has no error and no JSON, so only
                    // the progress dialog is closed.
                    ServerResponse response = new ServerResponse(null, "");
                    if (like.equals(Column.RESPONSE_IS_LIKE)) // Просмотр поставил ли лайк пользователь
                    response = ServerRequest.isLikeAnimals(activity, nanimal);
                    else if (flagSetLike) // поставить лайк
                    response = ServerRequest.setLikeAnimals(activity, nanimal, npor);
                    else if (flagSetUnlike)
                    response = ServerRequest.setUnlikeAnimals(activity, nanimal, npor);

                    // A transport error takes precedence, and the JSON body is not examined.
                    if (!response.msgError.equals("")){
                        msgDialog = activity.getString(R.string.errUpdateData);
                        dopInfoDialog = response.msgError;
                    }
                    else if (response.jsonObj != null){
                            // Only status id "0" with "Error" shows the server message; other
                            // status pairs end silently with no change.
                            if (response.jsonObj.get(Column.RESPONSE_STATUS_ID).toString().equals("0") && response.jsonObj.get(Column.RESPONSE_STATUS).toString().equals("Error") ) {
                                msgDialog = response.jsonObj.get(Column.RESPONSE_MESSAGE).toString();
                            } else if (response.jsonObj.get(Column.RESPONSE_STATUS_ID).toString().equals("1") && response.jsonObj.get(Column.RESPONSE_STATUS).toString().equals("OK") ) {
                                // при просмотре лайка respons.jsonObj.get("result").toString=0(не лайкал) или =1(лайкал)
                                if (like.equals(Column.RESPONSE_IS_LIKE)) {
                                    updateView[0] = true;
                                    // Result "1" means liked; any other value shows the icon as
                                    // not liked.
                                    setLike[0] = response.jsonObj.get(Column.RESPONSE_RESULT).toString().equals("1");
                                } // при постановке лайка respons.jsonObj.get("result").toString=true или  =false
                                else if ((flagSetLike || flagSetUnlike) && response.jsonObj.get(Column.RESPONSE_RESULT).toString().equals("true")) {
                                    updateView[0] = true;
                                    setLike[0] = flagSetLike;

                                    // Stores ninv and klichka joined by a space, e.g. "12" and
                                    // "Rex" give "12 Rex"; an unlike stores "", which
                                    // checkUserLike reads as no like.
                                    setUserLike(activity, npor, flagSetLike ? ninv + " " + klichka : "");

                                    if ((like.equals(Column.RESPONSE_SET_LIKE_UPDATE_ALL) || like.equals(Column.RESPONSE_SET_UNLIKE_UPDATE_ALL)) && listLike != null){
                                        // The new list is fetched here; listLike is replaced and the
                                        // adapter notified on the UI thread.
                                        updateList[0] = true;
                                        newListLike.addAll(ServerRequest.getLikedListAnimal(activity)); // получаем новый список лайков
                                    }
                                }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    msgDialog = activity.getString(R.string.errUpdateData);
                    dopInfoDialog = e.getMessage();
                }

                // Copies into final locals so the inner runnable can capture them.
                final String finalMsgDialog = msgDialog;
                final String finalDopInfoDialog = dopInfoDialog;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // a closed screen shows no dialogs; its windows are already gone
                        if (activity.isDestroyed()) return;

                        // The tag mirrors the icon so its state can be read back from the view.
                        if (updateView[0] && imageView != null)
                        {
                            if (setLike[0]){
                                imageView.setBackgroundResource(R.drawable.ic_favorite);
                                imageView.setTag(activity.getString(R.string.like_favorite));
                            }
                            else {
                                imageView.setBackgroundResource(R.drawable.ic_favorite_border);
                                imageView.setTag(activity.getString(R.string.like_favorite_border));
                            }
                        }
                        if (updateList[0]) {
                            listLike.clear(); // сбрасываем имеющийся список лайков
                            listLike.addAll(newListLike);
                        }
                        // если список обновился, то запускаем, перерисовку списка
                        if( adapter != null)
                            adapter.notifyDataSetChanged();

                        if (!finalMsgDialog.equals("")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                            // This exact server text is replaced with a local message; any other
                            // text is shown as received.
                            if (finalMsgDialog.equals("The voting is disabled!")) builder.setMessage(activity.getString(R.string.stopVoting));
                            else                                                  builder.setMessage(finalMsgDialog);

                            builder.setCancelable(false)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });

                            // The details button appears only when extra text exists, from a
                            // transport error or a JSON exception.
                            if (!finalDopInfoDialog.equals(""))
                                builder.setNeutralButton(R.string.more_details, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, int id) {
                                        new AlertDialog.Builder(activity)
                                                .setMessage(finalDopInfoDialog)
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // Closing the details reopens the main dialog from
                                                        // the same builder, returning the user to it.
                                                        builder.show();
                                                    }
                                                }).show();
                                        // The main dialog closes while the details dialog is open.
                                        dialog.dismiss();
                                    }
                                });

                            builder.show();
                        }

                        pdSetLike.dismiss();
                    }
                });
            }
        }).start();
    }

}
