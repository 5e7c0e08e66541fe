package com.ralderex.dqc.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ralderex.dqc.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * 服务器错误工具类:处理服务器相关错误
 */
public class VolleyErrorHelper {

    /**
     * Returns appropriate message which is to be displayed to the user
     * against the specified error object.
     *
     * @param error   Error.
     * @param context Context object to get resources.
     * @return Appropriate error message.
     */
    public static String getMessage(Object error, Context context) {
        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.general_server_down);
        }
        else if (isServerProblem(error)) {
            return handleServerError(error, context);
        }
        else if (isNetworkProblem(error)) {
            return context.getResources().getString(R.string.general_no_internet);
        }
        return context.getResources().getString(R.string.general_error);
    }

    /**
     * Determines whether the error is related to network
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to server
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * 处理服务器错误 Handles the server error, tries to determine whether to show
     * a stock message or to show a message retrieved from the server.
     */
    private static String handleServerError(Object err, Context context) {
        VolleyError error = (VolleyError) err;

        String result = "";
        NetworkResponse response = error.networkResponse;

        if (response != null) {
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    try {
                        // Server might return error like this { "error":
                        // "Some error occured" }
                        // Use "Gson" to parse the result
                        HashMap<String, String> errorMap = new Gson()
                                .fromJson(new String(response.data),
                                        new TypeToken<HashMap<String, String>>() {
                                        }.getType());

                        if (errorMap != null && errorMap.containsKey("error")) {
                            result = errorMap.get("error");
                        } else {
                            result = context.getResources().getString(R.string.general_error);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = context.getResources().getString(R.string.general_error);
                    }
                    break;
                default:
                    result = context.getResources().getString(R.string.general_server_down);
                    break;
            }
        }
        else {
            result = context.getResources().getString(R.string.general_error);
        }
        return result;
    }
}
