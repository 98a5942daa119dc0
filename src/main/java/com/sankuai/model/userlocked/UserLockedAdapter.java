/*
 * Checks a parsed JSON response for a lock code and throws UserLockedErrorException when it finds
 * one. The ApiType given at construction decides which key the message text is read from, and
 * check dispatches to the matching per-type method.
 */
package com.sankuai.model.userlocked;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class UserLockedAdapter {

    private final ApiType apiType;

    public enum ApiType {
        PASSPORT,
        RPC,
        GENERAL
    }

    public UserLockedAdapter(ApiType apiType) {
        this.apiType = apiType;
    }

    public void check(final JsonElement json) throws UserLockedErrorException {
        switch (apiType) {
            case PASSPORT:
                checkPassport(json);
                break;
            case RPC:
                checkRpc(json);
                break;
            case GENERAL:
                checkGeneral(json);
                break;
            default:
                break;
        }
    }

    private void checkPassport(final JsonElement json) throws UserLockedErrorException {
        checkResponse(json, "code", "message");
    }

    private void checkRpc(final JsonElement json) throws UserLockedErrorException {
        // RPC responses carry the text under msg, while PASSPORT and GENERAL both read message.
        checkResponse(json, "code", "msg");
    }

    private void checkGeneral(final JsonElement json) throws UserLockedErrorException {
        checkResponse(json, "code", "message");
    }

    /**
     * Only a JSON object is inspected, so arrays, primitives and JSON null pass without a throw. A
     * missing code key leaves code at -1, which is not a lock code. For example,
     * {"code":403,"msg":"x"} under RPC throws with code 403 and message x.
     */
    private void checkResponse(final JsonElement json, final String codeKey, final String messageKey) throws UserLockedErrorException {
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            int code = -1;
            if (jsonObject.has(codeKey)) {
                code = jsonObject.get(codeKey).getAsInt();
            }
            if (isLockedCode(code)) {
                String message = "";
                if (jsonObject.has(messageKey)) {
                    message = jsonObject.get(messageKey).getAsString();
                }
                throw new UserLockedErrorException(code, message);
            }
        }
    }


    private boolean isLockedCode(int code) {
        return (code == 401 || code == 402 || code == 403 || code == 404 || code == 405);
    }
}
