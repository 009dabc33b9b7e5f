/*
 * Holds the latest heartbeat reply's result object. Each parse overwrites the interval, token,
 * remaining time, two integer fields and both config lists, while the offline config is replaced
 * only when the reply contains one. Pop configs and countdown configs share one entry shape and
 * are read by identical loops. Nested tips, link, buttons, final action and close button are each
 * read by a small parser that returns null when its key is absent.
 */
package com.m3839.sdk.paid.internal.fcm.bean;

import com.m3839.sdk.paid.internal.c.HykbLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FcmResponse {

    private int interval;
    private String token;
    private int timeRemaining;
    private int idcardStatus;
    private int playtime;
    private List<PopConfigBean> popConfigs;
    private List<PopConfigBean> countdownConfigs;
    private PopConfigBean offlineConfig;

    /**
     * Missing numbers become 0 and missing strings become empty, following org.json's opt
     * defaults.
     */
    public void parse(JSONObject result) {
        interval = result.optInt("interval");
        token = result.optString("token");
        timeRemaining = result.optInt("time_remaining");
        idcardStatus = result.optInt("idcard_status");
        playtime = result.optInt("playtime");
        parsePopConfigs(result.optJSONArray("pop_config"));
        parseCountdown(result.optJSONArray("countdown"));
        parseOffline(result.optJSONObject("offline"));
    }

    private void parsePopConfigs(JSONArray jsonArray) {
        // Rebuilt on every parse, so the list is never null afterwards and is empty when the array
        // is missing.
        popConfigs = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                PopConfigBean popConfigBean = new PopConfigBean();
                popConfigBean.type = jsonObject.optInt("type");
                popConfigBean.onlyFirst = jsonObject.optInt("only_first");
                // moment is the key FcmManager sorts countdown entries by, highest first.
                popConfigBean.moment = jsonObject.optInt("moment");
                popConfigBean.title = jsonObject.optString("title");
                popConfigBean.content = jsonObject.optString("content");
                popConfigBean.tips = parseTips(jsonObject.optJSONArray("tips"));
                popConfigBean.linkBean = parseLink(jsonObject.optJSONObject("link"));
                popConfigBean.buttonBeans = parseButtons(jsonObject.optJSONArray("buttons"));
                popConfigBean.finalBean = parseFinal(jsonObject.optJSONObject("final"));
                popConfigBean.closeButtonBean = parseCloseButton(jsonObject.optJSONObject("close_button"));
                HykbLog.info("PaidSdk", popConfigBean.toString());
                popConfigs.add(popConfigBean);
            }
        }
    }

    private void parseCountdown(JSONArray jsonArray) {
        // Same per-entry parsing as the pop configs; FcmManager hands this list, sorted, to
        // CountdownManager.
        countdownConfigs = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                PopConfigBean popConfigBean = new PopConfigBean();
                popConfigBean.type = jsonObject.optInt("type");
                popConfigBean.onlyFirst = jsonObject.optInt("only_first");
                popConfigBean.moment = jsonObject.optInt("moment");
                popConfigBean.title = jsonObject.optString("title");
                popConfigBean.content = jsonObject.optString("content");
                popConfigBean.tips = parseTips(jsonObject.optJSONArray("tips"));
                popConfigBean.linkBean = parseLink(jsonObject.optJSONObject("link"));
                popConfigBean.buttonBeans = parseButtons(jsonObject.optJSONArray("buttons"));
                popConfigBean.finalBean = parseFinal(jsonObject.optJSONObject("final"));
                popConfigBean.closeButtonBean = parseCloseButton(jsonObject.optJSONObject("close_button"));
                HykbLog.info("PaidSdk", popConfigBean.toString());
                countdownConfigs.add(popConfigBean);
            }
        }
    }

    /**
     * Returns null rather than an empty list when tips are absent, and PopConfigBean parcels that
     * null through unchanged.
     */
    private List<String> parseTips(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0, length = jsonArray.length(); i < length; i++) {
            list.add(jsonArray.optString(i));
        }
        return list;
    }

    private LinkBean parseLink(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // The JSON name becomes the link text, which the floating tip shows as its detail text.
        String text = jsonObject.optString("name");

        JSONObject jsonObjectUrlInfo = jsonObject.optJSONObject("url_info");
        if (jsonObjectUrlInfo != null) {
            String url = jsonObjectUrlInfo.optString("url");
            String target = jsonObjectUrlInfo.optString("target");
            return new LinkBean(text, url, target);
        }
        // Without url_info the url and target are empty strings, so a detail click opens nothing.
        return new LinkBean(text, "", "");
    }

    private List<ButtonBean> parseButtons(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<ButtonBean> list = new ArrayList<>();
        for (int i = 0, length = jsonArray.length(); i < length; i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            String text = jsonObject.optString("name");
            String func = jsonObject.optString("func");

            // Buttons without url_info use the two-argument constructor, leaving url and target to
            // ButtonBean.
            JSONObject jsonObjectUrlInfo = jsonObject.optJSONObject("url_info");
            if (jsonObjectUrlInfo != null) {
                String url = jsonObjectUrlInfo.optString("url");
                String target = jsonObjectUrlInfo.optString("target");
                list.add(new ButtonBean(text, func, url, target));
            } else {
                list.add(new ButtonBean(text, func));
            }
        }
        return list;
    }

    private CloseButtonBean parseCloseButton(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // A missing show key reads as false.
        boolean show = jsonObject.optBoolean("show");
        String func = jsonObject.optString("func");
        return new CloseButtonBean(show, func);
    }

    private FinalBean parseFinal(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        int time = jsonObject.optInt("time");
        String func = jsonObject.optString("func");

        JSONObject jsonObjectUrlInfo = jsonObject.optJSONObject("url_info");
        if (jsonObjectUrlInfo != null) {
            String url = jsonObjectUrlInfo.optString("url");
            String target = jsonObjectUrlInfo.optString("target");
            return new FinalBean(time, func, url, target);
        }
        return new FinalBean(time, func);
    }

    /**
     * Unlike the lists, offlineConfig keeps its previous value when a reply has no offline object,
     * and moment is not read, so it stays 0.
     */
    private void parseOffline(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        offlineConfig = new PopConfigBean();
        offlineConfig.type = jsonObject.optInt("type");
        offlineConfig.onlyFirst = jsonObject.optInt("only_first");
        offlineConfig.title = jsonObject.optString("title");
        offlineConfig.content = jsonObject.optString("content");
        offlineConfig.tips = parseTips(jsonObject.optJSONArray("tips"));
        offlineConfig.linkBean = parseLink(jsonObject.optJSONObject("link"));
        offlineConfig.buttonBeans = parseButtons(jsonObject.optJSONArray("buttons"));
        offlineConfig.finalBean = parseFinal(jsonObject.optJSONObject("final"));
        offlineConfig.closeButtonBean = parseCloseButton(jsonObject.optJSONObject("close_button"));
    }

    public int getInterval() {
        return interval;
    }

    public String getToken() {
        return token;
    }

    public int getTimeRemaining() {
        return timeRemaining;
    }

    public List<PopConfigBean> getPopConfigs() {
        return popConfigs;
    }

    /**
     * Returns the list itself, so sortByMoment reorders this response's copy in place.
     */
    public List<PopConfigBean> getCountdownConfigs() {
        return countdownConfigs;
    }

    /**
     * Null until some reply has carried an offline object.
     */
    public PopConfigBean getOffline() {
        return offlineConfig;
    }
}
