package entity;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * One chat entry as stored in Firebase and sent through Gson. servertime is written as
 * ServerValue.TIMESTAMP (a Map), which the server replaces with a Long in milliseconds.
 */
@IgnoreExtraProperties
public class Message {
    public String userID;
    public String userName;
    public String content;
    public String card;
    public String fcmtoken;
    public String locale;
    public Object servertime;

    public Message() {
    }
}
