/*
 * Holds everything one share action needs: title, link, text, pictures, the share type, WeChat
 * mini-program settings and a JSON string of extra info. It moves between Android components as a
 * Parcelable, and the Parcel constructor must read fields in the same order that writeToParcel
 * writes them. The QQ and WeChat helpers read it only through its getters. The type field picks
 * the message layout, and picUrl or localUrl supply the pictures. parseAndGetExtraInfo turns the
 * extra JSON into an ExtraInfo on demand. It falls back to an ExtraInfo with empty-string fields
 * when the string is empty or fails to parse.
 */
package com.melrinia.share.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Implements Parcelable so an instance can travel inside an Intent or Bundle; CREATOR below
 * rebuilds it on the receiving side.
 */
public class ShareInfoBean implements Parcelable, Cloneable {

    private static final long serialVersionUID = 1L;
    /**
     * These values are compared against type by the share helpers, and TYPE_MINI_PROGRAM is also
     * compared against shareto. Any other value, including null, makes WeChat build a webpage
     * message and QQ build a link share.
     */
    public static final String TYPE_IMAGE = "imgshare";
    public static final String TYPE_WEBPAGE = "webpageshare";
    public static final String TYPE_MINI_PROGRAM = "miniprogram";

    private static final String KEY_EXT_FROM = "from";
    private static final String KEY_EXT_EVENTID = "eventId";
    private static final String KEY_EXT_UID = "uid";
    private static final String KEY_EXT_INFOID = "infoId";
    private static final String KEY_EXT_TIME = "time";
    private static final String KEY_EXT_CATEID = "cateId";

    /**
     * Chooses the message layout; the helpers call equals on the constants, so a null type behaves
     * like any value that matches none of them.
     */
    private String type;
    private String callback;
    /**
     * Sent as the title in QQ link shares and in every kind of WeChat message.
     */
    private String title;
    /**
     * Link target: sent as targetUrl to QQ and as webpageUrl in both WeChat webpage and
     * mini-program messages.
     */
    private String url;
    /**
     * Remote picture. QQ link shares use it as imageUrl, with a default when it is empty. WeChat
     * uses it as the thumbnail source, and as the image itself for image shares when localUrl is
     * empty.
     */
    private String picUrl;
    private String placeholder;
    /**
     * Sent as the QQ summary and as the WeChat description in every message type.
     */
    private String content;
    /**
     * The WeChat helper also checks this field: a value equal to TYPE_MINI_PROGRAM forces a
     * mini-program message whatever type says.
     */
    private String shareto;
    private String extshareto;
    private String pagetype;
    /**
     * Local file path of an image. For WeChat image shares it takes precedence over picUrl, and it
     * is the only image source QQ image shares send.
     */
    private String localUrl;
    private String shareReportInfo;
    private HashMap<String, String> params;
    private String sidDict;
    private String attrs;
    private String dataURL;

    private String thumburl;

    private String wxMiniAppId;     //微信分享小程序的ID
    private String wxMiniAppPath;     //微信分享小程序的页面路径
    private int wxMiniProVersionType;     //微信分享小程序版本类型
    /**
     * Passed to WeChat as the mini-program withShareTicket flag; parceled as a single byte.
     */
    private boolean withShareTicket;

    private String iconUrl;
    private String iconTitle;
    private String iconUrl_disable;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconTitle() {
        return iconTitle;
    }

    public void setIconTitle(String iconTitle) {
        this.iconTitle = iconTitle;
    }

    public String getIconUrl_disable() {
        return iconUrl_disable;
    }

    public void setIconUrl_disable(String iconUrl_disable) {
        this.iconUrl_disable = iconUrl_disable;
    }

    /**
     * JSON 格式的附加信息，可通过 parseAndGetExtraInfo 解析为 ExtraInfo
     */
    private String mExtraInfo;

    /**
     * Android looks up this static field by name to unparcel instances; it delegates to the Parcel
     * constructor and allocates typed arrays.
     */
    public static final Creator<ShareInfoBean> CREATOR = new Creator<ShareInfoBean>() {
        @Override
        public ShareInfoBean createFromParcel(Parcel in) {
            return new ShareInfoBean(in);
        }

        @Override
        public ShareInfoBean[] newArray(int size) {
            return new ShareInfoBean[size];
        }
    };

    /**
     * All strings start null, wxMiniProVersionType at 0 and withShareTicket at false until setters
     * fill them.
     */
    public ShareInfoBean() {
    }

    /**
     * Reads values strictly in the order writeToParcel wrote them. Adding, removing or reordering
     * a field on only one side shifts every value after it into the wrong field.
     */
    protected ShareInfoBean(Parcel in) {
        type = in.readString();
        callback = in.readString();
        title = in.readString();
        url = in.readString();
        picUrl = in.readString();
        placeholder = in.readString();
        content = in.readString();
        shareto = in.readString();
        extshareto = in.readString();
        pagetype = in.readString();
        localUrl = in.readString();
        sidDict = in.readString();
        attrs = in.readString();
        dataURL = in.readString();
        thumburl = in.readString();
        shareReportInfo = in.readString();
        wxMiniAppId = in.readString();
        wxMiniAppPath = in.readString();
        // The int and the byte sit between strings, so their positions count toward the shared
        // order just like the strings do.
        wxMiniProVersionType = in.readInt();
        // Any nonzero byte reads as true, which matches the 1 or 0 written in writeToParcel.
        withShareTicket = in.readByte() != 0;
        mExtraInfo = in.readString();
        params = (HashMap<String, String>) in.readSerializable();
        iconUrl = in.readString();
        iconTitle = in.readString();
        iconUrl_disable = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is ignored; each string is written with writeString, which also
        // carries null, so unset fields come back null rather than empty.
        dest.writeString(type);
        dest.writeString(callback);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(picUrl);
        dest.writeString(placeholder);
        dest.writeString(content);
        dest.writeString(shareto);
        dest.writeString(extshareto);
        dest.writeString(pagetype);
        dest.writeString(localUrl);
        dest.writeString(sidDict);
        dest.writeString(attrs);
        dest.writeString(dataURL);
        dest.writeString(thumburl);
        dest.writeString(shareReportInfo);
        dest.writeString(wxMiniAppId);
        dest.writeString(wxMiniAppPath);
        dest.writeInt(wxMiniProVersionType);
        dest.writeByte((byte) (withShareTicket ? 1 : 0));
        dest.writeString(mExtraInfo);
        dest.writeSerializable(params);
        dest.writeString(iconUrl);
        dest.writeString(iconTitle);
        dest.writeString(iconUrl_disable);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShareto() {
        return shareto;
    }

    public void setShareto(String shareto) {
        this.shareto = shareto;
    }

    public String getExtshareto() {
        return extshareto;
    }

    public void setExtshareto(String extshareto) {
        this.extshareto = extshareto;
    }

    public String getPagetype() {
        return pagetype;
    }

    public void setPagetype(String pagetype) {
        this.pagetype = pagetype;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    /**
     * Returns the stored map itself, so changes made through it affect this bean.
     */
    public HashMap<String, String> getParams() {
        return params;
    }

    /**
     * Keeps the caller's map rather than copying it; later changes by the caller show up here.
     */
    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public String getSidDict() {
        return sidDict;
    }

    public void setSidDict(String sidDict) {
        this.sidDict = sidDict;
    }

    public String getAttrs() {
        return attrs;
    }

    public void setAttrs(String attrs) {
        this.attrs = attrs;
    }

    public String getDataURL() {
        return dataURL;
    }

    public void setDataURL(String dataURL) {
        this.dataURL = dataURL;
    }

    public String getThumburl() {
        return thumburl;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public String getShareReportInfo() {
        return shareReportInfo;
    }

    public void setShareReportInfo(String shareReportInfo) {
        this.shareReportInfo = shareReportInfo;
    }

    public String getWxMiniAppId() {
        return wxMiniAppId;
    }

    public void setWxMiniAppId(String wxMiniAppId) {
        this.wxMiniAppId = wxMiniAppId;
    }

    public String getWxMiniAppPath() {
        return wxMiniAppPath;
    }

    public void setWxMiniAppPath(String wxMiniAppPath) {
        this.wxMiniAppPath = wxMiniAppPath;
    }

    public int getWxMiniProVersionType() {
        return wxMiniProVersionType;
    }

    public void setWxMiniProVersionType(int wxMiniProVersionType) {
        this.wxMiniProVersionType = wxMiniProVersionType;
    }

    public boolean isWithShareTicket() {
        return withShareTicket;
    }

    public void setWithShareTicket(boolean withShareTicket) {
        this.withShareTicket = withShareTicket;
    }

    /**
     * Returns the raw JSON text; use parseAndGetExtraInfo for the typed fields.
     */
    public String getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.mExtraInfo = extraInfo;
    }

    /**
     * Starts from a default ExtraInfo whose fields are empty strings, and keeps it when mExtraInfo
     * is null or empty. Otherwise Gson parses the JSON into a new ExtraInfo. Any exception is
     * printed and the default instance is returned, as it is for a JSON null or blank text, so
     * callers never have to catch.
     */
    public ExtraInfo parseAndGetExtraInfo(){
        ExtraInfo info = new ExtraInfo();
        if(!TextUtils.isEmpty(mExtraInfo)){
            try {
                info = new Gson().fromJson(mExtraInfo, ExtraInfo.class);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return info == null ? new ExtraInfo() : info;
    }

    /**
     * Typed view of the extra JSON. Gson maps keys to fields by field name by default, so renaming
     * a field changes which key it reads. It is a static nested class, so Gson builds it through its
     * constructor and keys missing from the JSON keep their empty strings.
     */
    public static class ExtraInfo{
        /**
         * Every field starts as an empty string so that an unparsed ExtraInfo hands out no nulls.
         */
        private String from = "";
        private String eventId = "";
        private String uid = "";
        private String infoId = "";
        private String time = "";
        private String cateId = "";

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getEventId() {
            return eventId;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getInfoId() {
            return infoId;
        }

        public void setInfoId(String infoId) {
            this.infoId = infoId;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getCateId() {
            return cateId;
        }

        public void setCateId(String cateId) {
            this.cateId = cateId;
        }

        @Override
        public String toString() {
            return "ExtraInfo{" +
                    "from='" + from + '\'' +
                    ", eventId='" + eventId + '\'' +
                    ", uid='" + uid + '\'' +
                    ", infoId='" + infoId + '\'' +
                    ", time='" + time + '\'' +
                    ", cateId='" + cateId + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Lists every field, including params through the map's own toString and the raw extra
        // JSON, for logging a whole share request.
        return "ShareInfoBean{" +
                "type='" + type + '\'' +
                ", callback='" + callback + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", placeholder='" + placeholder + '\'' +
                ", content='" + content + '\'' +
                ", shareto='" + shareto + '\'' +
                ", extshareto='" + extshareto + '\'' +
                ", pagetype='" + pagetype + '\'' +
                ", localUrl='" + localUrl + '\'' +
                ", shareReportInfo='" + shareReportInfo + '\'' +
                ", params=" + params +
                ", sidDict='" + sidDict + '\'' +
                ", attrs='" + attrs + '\'' +
                ", dataURL='" + dataURL + '\'' +
                ", thumburl='" + thumburl + '\'' +
                ", wxMiniAppId='" + wxMiniAppId + '\'' +
                ", wxMiniAppPath='" + wxMiniAppPath + '\'' +
                ", wxMiniProVersionType=" + wxMiniProVersionType +
                ", withShareTicket=" + withShareTicket +
                ", mExtraInfo='" + mExtraInfo + '\'' +
                '}';
    }
}
