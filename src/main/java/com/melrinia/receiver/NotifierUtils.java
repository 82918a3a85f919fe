/*
 * Turns a JSON push payload into a system notification. notify calls parseContent, which reads an
 * "aps" object with "alert" and an optional "badge", plus the top-level "n" id and "title".
 * sendNotify then builds a notification that opens MainActivity with the id as an extra when
 * tapped. createPushJson writes that same layout, so locally generated reminders follow the same
 * path. InPush is a Parcelable holder whose fields are written and read in one fixed order.
 */
package com.melrinia.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.melrinia.MainActivity;
import com.melrinia.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifierUtils {
    
    private static final String LOGTAG = "NotifierUtils";
    
    /**
     * Seeded with the current time. It supplies a request code for each PendingIntent.
     */
    private static final Random random = new Random(System.currentTimeMillis());   
    
    public static void notify(Context context, String content) {
    	Log.d(LOGTAG, "notify()...");
    	APS aps;
		try {
			// Uses the "aps" layout, so a missing "aps" or "alert" throws JSONException. The
			// exception is logged here and no notification is posted.
			aps = NotifierUtils.parseContent(content, false);
		} catch (Exception e) {
			Log.e(LOGTAG, "parse exception", e);
			return;
		}
    	Log.d(LOGTAG, aps.toString());
    	
		NotifierUtils.sendNotify(context, aps);
	}
    
    private static void sendNotify(Context context, APS aps) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        
        try {
        	builder
        		.setSmallIcon(R.drawable.ic_launcher)
        		.setTicker(aps.alert)
        		.setDefaults(Notification.DEFAULT_LIGHTS)
        		.setAutoCancel(true);

            String title = checkNotifyTitle(aps);
            PendingIntent pendingIntent = NotifierUtils.getNotifyPendingIntent(context, aps);
        	 builder
            	.setContentTitle(title)
       		    .setContentText(aps.alert)
       		    .setContentIntent(pendingIntent);
        	 
        	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        	Notification notification = builder.build();

        	// The payload id becomes the notification id. An empty id gives 0, so every id-less
        	// notification replaces the previous one. "12" gives 12, and a later "12" replaces it.
        	// A non-numeric id throws NumberFormatException, which is caught below, and nothing is
        	// shown.
        	nm.notify(TextUtils.isEmpty(aps.id) ? 0 : Integer.valueOf(aps.id), notification);
        }catch(Exception e) {
        	Log.e(LOGTAG, "sendNotify", e);
        }
    }

    private static String checkNotifyTitle(APS aps) {
    	String title;
    	
        if(TextUtils.isEmpty(aps.title)) {
        	// Default title used when the payload has no title or an empty one.
        	title = "考验玩家";
        } else {
        	title = aps.title;
        }
        return title;
    }

    private static PendingIntent getNotifyPendingIntent(Context context, APS aps) {
    	
        // PendingIntents that differ only in extras are treated as the same. A distinct request
        // code stops FLAG_UPDATE_CURRENT from overwriting an earlier notification's "id" extra.
        int requestCode = random.nextInt();
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("id", aps.id);
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static APS parseContent(String content, boolean textMsg)
            throws JSONException {
        APS aps = new APS();
        
        JSONObject root = new JSONObject(content);
        JSONObject obj;
        // With textMsg true the fields come from the root object, and alert stays null. notify
        // always passes false.
        if (textMsg) {
            obj = root;
        } else {
            obj = root.getJSONObject("aps");
            aps.alert = obj.getString("alert");
            if(obj.has("badge")) {
                // org.json getInt also accepts numeric strings, so the "1" written by
                // createPushJson reads back as 1.
                aps.badge = obj.getInt("badge");
            }
        }

        if(root.has("n")) {
            aps.id = root.getString("n");
        }
        if(root.has("title")) {
            aps.title = root.getString("title");
        }
        
        return aps;
    }

	/**
	 * Builds the push payload that parseContent reads back.
	 */
	public static String createPushJson(String title, String alert, String id) {
		// Null or empty arguments become "", so the payload always holds every key. parseContent
		// then falls back to the default title, and an empty id gives notification id 0.
		if(TextUtils.isEmpty(title)) {
			title = "";
		}
		if(TextUtils.isEmpty(alert)) {
			alert = "";
		}
		if(TextUtils.isEmpty(id)) {
			id = "";
		}
		String result = "";
		try {
			JSONObject objAps = new JSONObject();
			objAps.put("alert", alert);
			objAps.put("badge","1");
			JSONObject objRoot = new JSONObject();
			objRoot.put("n", id);
			objRoot.put("title", title);
			objRoot.put("aps", objAps);
			// If a JSONException occurs, result stays "". Parsing "" then fails inside notify,
			// which returns without posting.
			result = objRoot.toString();
		} catch (JSONException e) {

		}
		return result;
	}


    /**
     * Parsed payload. Absent fields stay null, or 0 for badge.
     */
    private static class APS {
        public String alert;
        public int badge;
        public String title;
        public String id;

        @Override
        public String toString() {
            return "APS [ alert=" + alert + ", badge=" + badge + ", title="
                    + title + ", id=" + id + "]";
        }

    }

    /**
     * writeToParcel and the Parcel constructor must use the same order: title, desc, img, type,
     * biz, url. url comes last, not in declaration order. Changing one side without the other
     * would read the values into the wrong fields.
     */
    static final class InPush implements Parcelable {

		/**
		 * title
		 */
		public String title;

		/**
		 * desc
		 */
		public String desc;

		/**
		 * url
		 */
		public String url;

		/**
		 * image url
		 */
		public String img;

		/**
		 * type
		 */
		public String type;

		/**
		 * business type
		 */
		public int biz;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel pc, int flags) {
			pc.writeString(this.title);
			pc.writeString(this.desc);
			pc.writeString(this.img);
			pc.writeString(this.type);
			pc.writeInt(this.biz);
			pc.writeString(this.url);
		}

		public InPush() {
		}

		protected InPush(Parcel pc) {
			this.title = pc.readString();
			this.desc = pc.readString();
			this.img = pc.readString();
			this.type = pc.readString();
			this.biz = pc.readInt();
			this.url = pc.readString();
		}

		/**
		 * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
		 */
		public static final Parcelable.Creator<InPush> CREATOR = new Parcelable.Creator<InPush>() {
			public InPush createFromParcel(Parcel pc) {
				return new InPush(pc);
			}

			public InPush[] newArray(int size) {
				return new InPush[size];
			}
		};
	}
}
