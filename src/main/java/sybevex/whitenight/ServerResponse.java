/*
 * Pairs a parsed JSON reply with an error text; callers treat non-empty msgError as failure.
 */
package sybevex.whitenight;

import org.json.JSONObject;

/**
 * Объект содержит данные ответа сервера
 */
public class ServerResponse {
    String msgError;
    JSONObject jsonObj;

    ServerResponse(JSONObject p_jsonObj, String p_msgError){
        jsonObj = p_jsonObj;
        msgError = p_msgError;
    }

}
